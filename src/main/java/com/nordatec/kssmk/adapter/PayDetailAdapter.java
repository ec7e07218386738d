/*
 * Lists the rows of a payment detail screen, each row showing five values from a map and a check
 * box whose state drives a running total. getView fills a recycled or new row view through a
 * ViewHolder and restores the row's checked state from the shared SparseBooleanArray. Ticking or
 * unticking a box updates the total text view held by the owning SfPayDetailActivity, so the
 * adapter must be built with that activity as its context.
 */
package com.nordatec.kssmk.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.ui.SfPayDetailActivity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class PayDetailAdapter extends BaseAdapter {
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each map must hold non-null values under "yl", "znj", "yjje", "ksrq" and "cbje", because
     * getView calls toString on every one of them.
     */
    private List<LinkedHashMap<String, Object>> list = null;
    /**
     * Set by casting the constructor's context, so any other kind of context makes the constructor
     * throw ClassCastException.
     */
    private SfPayDetailActivity instance = null;
    // The rows that are checked, by position, so a recycled row view shows its own row's state.
    private final SparseBooleanArray checked = new SparseBooleanArray();

    static class ViewHolder {
        CheckBox CheckBox01;
        TextView TextView_cbje;
        TextView TextView_ksrq;
        TextView TextView_yjje;
        TextView TextView_yl;
        TextView TextView_znj;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public PayDetailAdapter(Context context, List<LinkedHashMap<String, Object>> list) {
        this.mContext = context;
        this.instance = (SfPayDetailActivity) this.mContext;
        this.list = list;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Reuses convertView when given, reading its views from the tag instead of looking them up
     * again.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.activity_paydetail_item, null);
            holder = new ViewHolder();
            holder.TextView_yl = (TextView) convertView.findViewById(R.id.TextView_yl);
            holder.TextView_znj = (TextView) convertView.findViewById(R.id.TextView_znj);
            holder.TextView_yjje = (TextView) convertView.findViewById(R.id.TextView_yjje);
            holder.TextView_ksrq = (TextView) convertView.findViewById(R.id.TextView_ksrq);
            holder.TextView_cbje = (TextView) convertView.findViewById(R.id.TextView_cbje);
            holder.CheckBox01 = (CheckBox) convertView.findViewById(R.id.CheckBox01);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TextView_yl.setText(this.list.get(position).get("yl").toString());
        holder.TextView_znj.setText(this.list.get(position).get("znj").toString());
        holder.TextView_yjje.setText(this.list.get(position).get("yjje").toString());
        holder.TextView_ksrq.setText(this.list.get(position).get("ksrq").toString());
        holder.TextView_cbje.setText(this.list.get(position).get("cbje").toString());
        // The old listener is removed before the stored state is restored, so reusing a view that
        // was checked for another row does not add to or subtract from the total.
        holder.CheckBox01.setOnCheckedChangeListener(null);
        holder.CheckBox01.setChecked(this.checked.get(position));
        // Checking a row adds its amount to the activity's total, unchecking subtracts it
        holder.CheckBox01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state is stored before the total changes, so scrolling this row away and
                // back shows the box as the user left it.
                PayDetailAdapter.this.checked.put(position, isChecked);
                if (holder.CheckBox01.isChecked()) {
                    // Both texts must parse as doubles and are added in decimal; adding 12.5 to a
                    // total of "30.0" shows "42.5".
                    PayDetailAdapter.this.instance.TextView_zjje.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(holder.TextView_yjje.getText().toString())).add(BigDecimal.valueOf(Double.parseDouble(PayDetailAdapter.this.instance.TextView_zjje.getText().toString()))).doubleValue()));
                } else {
                    // Subtracts in decimal the same way, so unticking a row of 12.5 on a total of
                    // "42.5" brings it back to "30.0"; going through BigDecimal.valueOf also keeps
                    // 0.3 minus 0.1 at "0.2" instead of a binary rounding tail.
                    PayDetailAdapter.this.instance.TextView_zjje.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(PayDetailAdapter.this.instance.TextView_zjje.getText().toString())).subtract(BigDecimal.valueOf(Double.parseDouble(holder.TextView_yjje.getText().toString()))).doubleValue()));
                }
            }
        });
        return convertView;
    }
}
