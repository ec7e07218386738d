/*
 * Drives the water, gas, TV and electricity bill screens end to end under Robolectric against
 * PaymentService, started before each test and stopped after it. Each test types or speaks an
 * account, taps the query row and reads either the toast or the detail screen it opened, then
 * pays, which here ends with the 支付未完成 toast. AsyncTasks run inline and the main looper is idled
 * after each click, so each result can be checked straight after the call that caused it.
 */
package com.nordatec.kssmk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class BillQueryTest {
    static final String NO_ACCOUNT = "户号不可为空，请输入户号！";
    private PaymentService service;

    @Before
    public void start() throws Exception {
        service = PaymentService.start(0);
        // Makes AsyncTask work run at once on the calling thread, so QueryTask's result is posted
        // before query idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // Undoes the executor override so later test classes get normal AsyncTask scheduling.
        ShadowPausedAsyncTask.reset();
        service.stop();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest popup the app showed, such as the condition menu or the voice input window.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the account (null: keeps the text), taps 欠费查询; returns the screen it opened, if any. */
    static Intent query(Activity screen, String account) {
        // null keeps the text already in the field, as after speak fills it.
        if (account != null) {
            ((TextView) screen.findViewById(R.id.editText_condition_content)).setText(account);
        }
        screen.findViewById(R.id.relativeLayout_qfcx).performClick();
        idle();
        // null when the query only toasted; the detail screen's Intent when a bill was found.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Says the words through the microphone icon and the recognizer's dialog. */
    static void speak(Activity screen, String words) {
        // The microphone icon opens the voice popup, and its complete button opens the
        // recognizer's dialog, whose text field takes the words; the positive button hands them
        // back, and idling lets the screen write the digits into the account field.
        screen.findViewById(R.id.imageView_condition_content).performClick();
        popup().getContentView().findViewById(R.id.complete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the Intent targets the expected screen before building it through the full
        // lifecycle with setup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view showing the label (or the clickable view around it). */
    static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // A label is often a TextView inside a clickable row, so the walk climbs to the first
        // clickable ancestor; it relies on one existing.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void pay(Activity bill) {
        tap(bill, "微信支付");
        // WeChat Pay does not complete in this setting, so WeixinPay shows this toast.
        assertEquals("支付未完成", toast());
    }

    @Test
    public void waterVoiceUnitPickerAndTickedBillsSum() {
        SfjfActivity water = Robolectric.buildActivity(SfjfActivity.class).setup().get();
        // The water screen toasts this while being set up, before any query.
        assertEquals("failed to init", toast());
        assertNull(query(water, ""));
        assertEquals(NO_ACCOUNT, toast());
        // Spoken Chinese digits come back as numerals: 幺二三 gives 123.
        speak(water, "幺二三");
        assertEquals("123", text(water, R.id.editText_condition_content));
        assertNull(query(water, null));
        // The water screen's not-found message names the account with the 户号 prefix.
        assertEquals("户号123不存在或暂无欠费", toast());

        // Set to another bill type first, to show that opening the unit picker resets it to 20,
        // the water value.
        Constants.JFXX = 50;
        water.findViewById(R.id.relativeLayout_dep_right).performClick();
        assertEquals(20, Constants.JFXX);
        Intent pick = shadowOf(water).getNextStartedActivityForResult().intent;
        CompanyListActivity back = open(CompanyListActivity.class, pick);
        // Backing out of the picker with the back key still hands back a result, after which the
        // unit row shows the expected name.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(water).receiveResult(pick, Activity.RESULT_OK, shadowOf(back).getResultIntent());
        assertEquals("昆山市自来水有限公司", text(water, R.id.textview_dep));
        // a picker that ends without a result keeps the unit too
        shadowOf(water).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("昆山市自来水有限公司", text(water, R.id.textview_dep));
        CompanyListActivity units = open(CompanyListActivity.class, pick);
        idle();
        ListView list = units.findViewById(R.id.listView_company);
        // Three water units; item 1, the second, becomes the shown unit.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        shadowOf(water).receiveResult(pick, Activity.RESULT_OK, shadowOf(units).getResultIntent());
        assertEquals("昆山开发区自来水公司", text(water, R.id.textview_dep));

        // The found account opens the detail screen with its holder and two unpaid rows.
        SfPayDetailActivity bill = open(SfPayDetailActivity.class, query(water, "20020001"));
        assertEquals("李娜", text(bill, R.id.textView_hm));
        ListView rows = bill.findViewById(R.id.listView_paydetail);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("30.2", ((TextView) rows.getChildAt(1).findViewById(R.id.TextView_yjje)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.CheckBox01).performClick();
        rows.getChildAt(1).findViewById(R.id.CheckBox01).performClick();
        // Ticking both rows sums them to 72.0; unticking the first leaves the second row's 30.2,
        // so the first row is 41.8.
        assertEquals("72.0", text(bill, R.id.TextView_zjje));
        rows.getChildAt(0).findViewById(R.id.CheckBox01).performClick();
        assertEquals("30.2", text(bill, R.id.TextView_zjje));
        // the checked row's view, recycled for the unchecked row, shows that row's state
        View recycled = rows.getAdapter().getView(0, rows.getChildAt(1), rows);
        assertFalse(((CheckBox) recycled.findViewById(R.id.CheckBox01)).isChecked());
        pay(bill);
    }

    @Test
    public void gasConditionMenuVoiceAndPay() {
        RqfjfActivity gas = Robolectric.buildActivity(RqfjfActivity.class).setup().get();
        assertNull(query(gas, ""));
        assertEquals(NO_ACCOUNT, toast());
        gas.findViewById(R.id.relativeLayout_conditions_right).performClick();
        View menu = popup().getContentView();
        // Before any choice, the menu's textview_sj item carries this text color.
        assertEquals(0xFFB22222, ((TextView) menu.findViewById(R.id.textview_sj)).getCurrentTextColor());
        menu.findViewById(R.id.layout_menuitem_sjh).performClick();
        // Choosing the phone-number item changes the field's hint.
        assertEquals("请输入手机号", ((TextView) gas.findViewById(R.id.editText_condition_content)).getHint());
        assertNull(query(gas, "10010001"));
        // The gas screen's not-found message has no 户号 prefix, unlike the water, TV and power
        // screens.
        assertEquals("10010001不存在或暂无欠费", toast());
        // The spoken digits give an account with a bill, so the next query opens the detail
        // screen.
        speak(gas, "幺三九幺二三四零零零幺");
        RqfPayDetailActivity bill = open(RqfPayDetailActivity.class, query(gas, null));
        assertEquals("刘洋", text(bill, R.id.textView_hm));
        pay(bill);
    }

    @Test
    public void tvVoiceQueryAmountBoxesAndPay() {
        TvjfActivity tv = Robolectric.buildActivity(TvjfActivity.class).setup().get();
        assertNull(query(tv, ""));
        assertEquals(NO_ACCOUNT, toast());
        assertNull(query(tv, "50019999"));
        assertEquals("户号50019999不存在或暂无欠费", toast());
        tv.findViewById(R.id.relativeLayout_conditions_right).performClick();
        // Switches the condition to the ID-number item before speaking the number.
        popup().getContentView().findViewById(R.id.layout_menuitem_sfzh).performClick();
        speak(tv, "三二零五八三幺九九零零幺零幺幺二三四");
        TvDetailActivity bill = open(TvDetailActivity.class, query(tv, null));
        // Opening the TV bill finishes the query screen.
        assertTrue(tv.isFinishing());
        assertEquals("陈静", text(bill, R.id.textView_hm));
        CheckBox fifty = bill.findViewById(R.id.checkBox_50);
        fifty.performClick();
        bill.findViewById(R.id.CheckBox_200).performClick();
        // The amount boxes are exclusive: ticking 200 unticks 50.
        assertFalse(fifty.isChecked());
        pay(bill);
    }

    @Test
    public void electricityUnitListQueryAndPay() {
        DfjfActivity power = Robolectric.buildActivity(DfjfActivity.class).setup().get();
        assertNull(query(power, ""));
        assertEquals(NO_ACCOUNT, toast());
        assertNull(query(power, "30019999"));
        assertEquals("户号30019999不存在或暂无欠费", toast());
        // The power screen's picker comes up titled 电费缴费 with a single unit.
        power.findViewById(R.id.relativeLayout_dep_right).performClick();
        CompanyListActivity units = open(CompanyListActivity.class, shadowOf(power).getNextStartedActivity());
        idle();
        assertEquals("电费缴费", text(units, R.id.textView_main_title));
        assertEquals(1, ((ListView) units.findViewById(R.id.listView_company)).getAdapter().getCount());

        Intent found = query(power, "30010001");
        // The found bill's reply text travels as the result extra and holds the account holder's
        // name.
        assertTrue(found.getStringExtra("result").contains("王芳"));
        pay(open(DfPayDetailActivity.class, found));
        // The home button returns to MainActivity through func_home.
        tap(power, "首页");
        assertEquals(MainActivity.class.getName(), shadowOf(power).getNextStartedActivity().getComponent().getClassName());
    }
}
