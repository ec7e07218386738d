package com.nordatec.kssmk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.util.Constants;
import com.nordatec.kssmk.util.WeixinPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.CardHost;
import standin.StandInCard;
import wxpay.WeChatPay;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class CardTopUpTest {
    /**
     * The six amount boxes, checked against each other so that only one stays ticked.
     */
    private static final int[] BOXES = { R.id.checkBox_10, R.id.checkBox_20, R.id.checkBox_30,
            R.id.checkBox_50, R.id.checkBox_100, R.id.checkBox_200 };

    @After
    public void reset() throws Exception {
        WeChatPay.answerPaidForTest(false);
        Constants.FLAG = 0;
        ShadowPausedAsyncTask.reset();
        CardHost.stop();
    }

    @Test
    public void amountBoxesExcludeEachOther() {
        CardReadScreensTest.nfc(true, true);
        CzMoneyActivity a = Robolectric.buildActivity(CzMoneyActivity.class).setup().get();
        // Clicking each box in turn must leave only that box checked, which covers all 36 pairs of
        // boxes.
        for (int chosen : BOXES) {
            a.findViewById(chosen).performClick();
            for (int box : BOXES) {
                assertEquals(box == chosen, ((CheckBox) a.findViewById(box)).isChecked());
            }
        }
    }

    @Test
    public void payOpensTheCardTopUpOnlyWhenPaid() {
        CardReadScreensTest.nfc(true, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CzMoneyActivity a = Robolectric.buildActivity(CzMoneyActivity.class).setup().get();
        View pay = a.findViewById(R.id.RelativeLayout01);
        // While WeChatPay answers unpaid, the pay click only shows a toast: no screen starts and
        // FLAG stays 0.
        pay.performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, Constants.FLAG);

        WeChatPay.answerPaidForTest(true);
        // Once paid, the click starts CzActivity with FLAG still 0, and that screen shows the tap
        // hint once the main looper has run.
        pay.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CzActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, Constants.FLAG);
        CzActivity cz = Robolectric.buildActivity(CzActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cz.findViewById(R.id.LinearLayout_ckt).getVisibility());

        // a paid bill (FLAG not set by the top-up screen) only tells the user
        new WeixinPay(a);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tappingACardOnTheTopUpScreenLoadsItThroughTheCardHost() throws Exception {
        // Points the app at the local host, which must be listening on both ports before the
        // screen sends its load request.
        System.setProperty("kssmk.cardhost", "127.0.0.1");
        CardHost.start();
        CardReadScreensTest.nfc(true, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInCard.Card card = StandInCard.issue("3105000099990000", "20240101", "20291231", 2000);
        ActivityController<CzActivity> c = Robolectric.buildActivity(CzActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CzActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());

        // The tap arrives through onNewIntent. With the inline executor the exchange with CardHost
        // runs during the call, and idling delivers its result to the views.
        c.newIntent(new Intent(a, CzActivity.class).putExtra(NfcAdapter.EXTRA_TAG, card.tag()));
        shadowOf(Looper.getMainLooper()).idle();
        // 2000 becomes 2001, a load of one minor unit, which the records screen later lists as
        // 0.01元.
        assertEquals(2001, card.balance);
        // Only the toast's length, 8 characters, is checked, not its text.
        assertEquals(8, ShadowToast.getTextOfLatestToast().length());
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout_kxx).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());

        Intent tap = new Intent(a, JyjlActivity.class).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        ListView list = Robolectric.buildActivity(JyjlActivity.class, tap).setup().get().findViewById(R.id.listView_jyjl);
        // The row starts with today's date and a space, then the time as HH:mm. The pattern fixes
        // the date and accepts any minute.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date());
        assertTrue(CardReadScreensTest.row(list, 0).matches(today + "\\d\\d:\\d\\d \\|充值\\|0.01元"));

        // a card the top-up can't run on leaves the hint
        card.byNameOnly = true;
        // The same card is tapped again after the flag change, and its balance must stay at 2001
        // with the tap hint back.
        assertTopUpRefused(card);
    }

    @Test
    public void twoQuickTapsLoadEachCardOnce() throws Exception {
        System.setProperty("kssmk.cardhost", "127.0.0.1");
        CardHost.start();
        CardReadScreensTest.nfc(true, true);
        List<Runnable> queued = new ArrayList<>();
        // Queues the background work instead of running it, so both taps reach the screen before
        // either load starts.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        StandInCard.Card first = StandInCard.issue("3105000099990001", "20240101", "20291231", 100);
        StandInCard.Card second = StandInCard.issue("3105000099990002", "20240101", "20291231", 100);
        ActivityController<CzActivity> c = Robolectric.buildActivity(CzActivity.class).setup();
        c.newIntent(new Intent(c.get(), CzActivity.class).putExtra(NfcAdapter.EXTRA_TAG, first.tag()));
        c.newIntent(new Intent(c.get(), CzActivity.class).putExtra(NfcAdapter.EXTRA_TAG, second.tag()));
        // Runs the queued loads in tap order, then idles the looper for their results. Each card
        // must end at 101, loaded once, neither skipped nor loaded twice.
        for (Runnable task : queued) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, first.balance);
        assertEquals(101, second.balance);
    }

    @Test
    public void aTopUpTheCardOrTheHostRefusesLeavesTheBalanceAndTheHint() throws Exception {
        System.setProperty("kssmk.cardhost", "127.0.0.1");
        CardReadScreensTest.nfc(true, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInCard.Card card = StandInCard.issue("3105000099990003", "20240101", "20291231", 100);
        // the card host is not reached
        assertTopUpRefused(card);
        CardHost.start();
        // The host puts return code 1000 in its answer instead of 0000, and the balance must again
        // stay unchanged.
        CardHost.answerCodeForTest("1000");
        assertTopUpRefused(card);
        CardHost.answerCodeForTest("0000");
        // With code 0000 again, a card already at StandInCard.LIMIT must still be refused.
        card.balance = StandInCard.LIMIT;
        assertTopUpRefused(card);
    }

    private static void assertTopUpRefused(StandInCard.Card card) {
        // The balance is read before each try because the same card is reused across cases.
        int before = card.balance;
        Intent tap = new Intent().putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        // The tag rides in the launch intent, so the screen starts the top-up during setup; idling
        // the main looper lets any result reach the views.
        CzActivity a = Robolectric.buildActivity(CzActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, card.balance);
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.RelativeLayout_kxx).getVisibility());
    }
}
