/*
 * Tests phone top-up against PaymentService with AsyncTask work run inline. topUp fills in the
 * number, presses pay and returns the screen that started, or null when a check refused the order.
 * The checks run in order: amount, number format, rechargeable number, and then an order screen
 * filled from the service's answer.
 */
package com.nordatec.kssmk.ui;

import static com.nordatec.kssmk.ui.BillQueryTest.idle;
import static com.nordatec.kssmk.ui.BillQueryTest.open;
import static com.nordatec.kssmk.ui.BillQueryTest.pay;
import static com.nordatec.kssmk.ui.BillQueryTest.text;
import static com.nordatec.kssmk.ui.BillQueryTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nordatec.kssmk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class PhoneTopUpTest {
    /**
     * Each call consumes the next started intent, so a refused order returns null rather than the
     * intent from an earlier call.
     */
    private static Intent topUp(SjjfActivity phone, String number) {
        ((EditText) phone.findViewById(R.id.editText_condition_content)).setText(number);
        phone.findViewById(R.id.relativeLayout_pay).performClick();
        idle();
        return shadowOf(phone).getNextStartedActivity();
    }

    @Test
    public void amountAndNumberMakeAnOrderWithCarrierAndPlace() throws Exception {
        PaymentService service = PaymentService.start(0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            SjjfActivity phone = Robolectric.buildActivity(SjjfActivity.class).setup().get();
            assertNull(topUp(phone, "13912345678"));
            assertEquals("请选择充值金额！", toast());
            CheckBox fifty = phone.findViewById(R.id.checkBox_50);
            fifty.performClick();
            // Ticking CheckBox_100 clears the 50 box, so only one amount is selected when the
            // number checks run.
            phone.findViewById(R.id.CheckBox_100).performClick();
            assertFalse(fifty.isChecked());
            assertNull(topUp(phone, ""));
            assertEquals("手机号的格式不正确，确认输入", toast());
            assertNull(topUp(phone, "13312345678"));
            assertEquals("手机号13312345678不是可充值的号码", toast());

            SjDetailActivity order = open(SjDetailActivity.class, topUp(phone, "13912345678"));
            assertEquals("13912345678", text(order, R.id.TextView_sjh));
            // The order number is 400001 followed by six digits.
            assertTrue(text(order, R.id.TextView_ddh).matches("400001\\d{6}"));
            assertEquals("中国移动", text(order, R.id.TextView_yys));
            assertEquals("江苏苏州", text(order, R.id.TextView_gsd));
            // a second order screen opened after it leaves the first one paying for itself
            open(SjDetailActivity.class, topUp(phone, "13912345678"));
            pay(order);
            // The latest toast's context is read by reflection and must be the first order screen,
            // not the second.
            assertSame(order, ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mContext"));
        } finally {
            // Restores the executor and stops the service even when an assertion fails.
            ShadowPausedAsyncTask.reset();
            service.stop();
        }
    }
}
