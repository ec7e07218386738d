/*
 * Reads transaction records from an NFC card and lists them. A tag in the launch intent or in a
 * later intent goes to CardManager.loadjl. A non-empty result is copied into jyjlList, which backs
 * the list's SimpleAdapter. A null or empty result goes to showHint, which shows the tap-card
 * prompt, closes the screen when there is no NFC adapter, or offers the settings screen when NFC
 * is off. While the screen is resumed, foreground dispatch routes matching tags back to it, and
 * the title shows the current NFC state.
 */
package com.nordatec.kssmk.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.CardManager;
import com.nordatec.kssmk.ui.base.BaseActivity;
import com.nordatec.kssmk.util.ActivityisClose;
import com.nordatec.kssmk.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看交易记录
 */
public class JyjlActivity extends BaseActivity {
	//查卡提示
	private LinearLayout LinearLayout_ckt;
	//查卡图
	private ImageView imageView_ckt;
	private Bitmap bitmap_ckt;
	
	private ListView listView_jyjl;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private Resources res;
	
	//交易记录List
	private List<HashMap<String, String>> jyjlList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter jyjlAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jyjl);
		ActivityisClose.getInstance().addActivity(this); // 加入Activity管理，便于统一关闭
		res = getResources();
		initViews();
        // Assigned before onNewIntent below because showHint reads it to choose what to show; null
        // means the device has no NFC hardware.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a dispatched tag reach this running instance through onNewIntent
        // instead of stacking a new copy of the screen.
        pendingIntent = PendingIntent.getActivity(
            this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // The launch intent is handled like later ones. A launch from the home screen carries no
        // tag, so the hint appears; views, res and nfcAdapter must already be set by now.
        onNewIntent(getIntent());
		
	}
	@Override
    protected void onNewIntent(Intent intent) {
        Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        List<HashMap<String, String>> result = tag != null ? CardManager.loadjl(tag, res) : null;
        showDatajl(result);
    }
    private void initViews() {
    	 imageView_ckt=(ImageView) this.findViewById(R.id.imageView_ckt);
    	 bitmap_ckt=ImageUtil.readBitMap(JyjlActivity.this, R.drawable.img_chaka_bg);
    	 imageView_ckt.setImageBitmap(bitmap_ckt);
    	 
        listView_jyjl=(ListView) this.findViewById(R.id.listView_jyjl);
       
        LinearLayout_ckt=(LinearLayout) this.findViewById(R.id.LinearLayout_ckt);
        
        // 交易记录items
  	    jyjlAdapter = new SimpleAdapter(this, jyjlList,
  				R.layout.jyjl_list_item,
  				new String[] { "rq", "jylx", "jyje"},
  				new int[] { R.id.textView_rq, R.id.textView_jylx, R.id.textView_jyje });
  		listView_jyjl.setAdapter(jyjlAdapter);
    }
	private void showDatajl(List<HashMap<String, String>> datajl) {
		if (datajl == null || datajl.size() == 0) {
			showHint();
		} else {
			LinearLayout_ckt.setVisibility(View.GONE);
			listView_jyjl.setVisibility(View.VISIBLE);
			// The adapter holds a reference to jyjlList, so the contents are replaced in place
			// rather than the field being reassigned; a second card's records replace the first
			// card's instead of being appended.
			jyjlList.clear();
			jyjlList.addAll(datajl);
			jyjlAdapter.notifyDataSetChanged();

		}
	}
    private void showHint() {
        // A device without NFC cannot use this screen, so it is closed after the toast.
        if (nfcAdapter == null) {
        	LinearLayout_ckt.setVisibility(View.GONE);
            Toast.makeText(this, "您的手机没有NFC功能，不支持该功能的使用！",
					Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (nfcAdapter.isEnabled()) {
            LinearLayout_ckt.setVisibility(View.VISIBLE);
            listView_jyjl.setVisibility(View.GONE);
        } else {
            LinearLayout_ckt.setVisibility(View.GONE);
            listView_jyjl.setVisibility(View.GONE);
          
            
            // NFC is off, so both areas stay hidden. Returning from settings runs onResume, which
            // refreshes only the title, so the prompt stays hidden until a tag intent arrives.
            new AlertDialog.Builder(this)
			.setTitle("NFC未打开")
			.setMessage("是否对NFC进行设置?")
			.setPositiveButton(
					"是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 点击“是”跳转至系统设置界面
							startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						}
					})
			.setNeutralButton(
					"否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 点击“否”关闭对话框
							dialog.cancel();
						}
					}).show();

        }
        
    }
    public void func_back(View view){
    	finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Pairs with the enable call in onResume, so tags are captured only while this screen
            // is in the foreground.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(
                this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }
        refreshStatus();
    }

    private void refreshStatus() {
        // For example, with NFC switched off the title becomes the app name, then "  --  ", then
        // the disabled tip; it is rebuilt on every resume.
        String nfc = nfcAdapter == null ? res.getString(R.string.tip_nfc_notfound)
            : nfcAdapter.isEnabled() ? res.getString(R.string.tip_nfc_enabled)
            : res.getString(R.string.tip_nfc_disabled);
        StringBuilder builder = new StringBuilder(res.getString(R.string.app_name));
        builder.append("  --  ");
        builder.append(nfc);
        setTitle(builder);
        
    }
}
