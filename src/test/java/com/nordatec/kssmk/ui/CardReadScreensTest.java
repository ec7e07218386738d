/*
 * Checks the balance and records screens against cards issued by StandInCard, which is installed
 * as a Robolectric shadow. The nfc helper sets hardware presence and the enabled flag before each
 * screen is built, because both screens read the NFC state during setup. A card reaches the
 * balance screen through the foreground-dispatch intent and reaches the records screen through its
 * launch intent. The row helper turns one list row into a single string that CardTopUpTest also
 * compares.
 */
package com.nordatec.kssmk.ui;

import static com.nordatec.kssmk.ui.BillQueryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.CardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class CardReadScreensTest {

    /**
     * FEATURE_NFC is declared in every case, and presence comes from setNfcHardwareExists. With no
     * hardware the default adapter can be null, so the enabled flag is set only on a real adapter
     * and the caller may get null back.
     */
    static NfcAdapter nfc(boolean present, boolean on) {
        ShadowNfcAdapter.setNfcHardwareExists(present);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        if (adapter != null) shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    @Test
    public void balanceScreenShowsTheTappedCard() {
        ShadowNfcAdapter adapter = shadowOf(nfc(true, true));
        StandInCard.Card card = StandInCard.issue("3105000012345678", "20240101", "20291231", 5025);
        ActivityController<ReadyeActivity> c = Robolectric.buildActivity(ReadyeActivity.class).setup();
        ReadyeActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());
        // Equal tech lists show that the screen turned on foreground dispatch with
        // CardManager.TECHLISTS before any tap, while the tap hint is visible.
        assertEquals(CardManager.TECHLISTS, adapter.getTechLists());

        // the tap comes back through the foreground-dispatch intent with the tag in it
        Intent tap = shadowOf(adapter.getIntent()).getSavedIntent();
        c.newIntent(tap.putExtra(NfcAdapter.EXTRA_TAG, card.tag()));
        // The issued values come back formatted: 5025 shows as 50.25元, and the two yyyyMMdd dates
        // are rewritten with dots and joined by a dash. The card panel then replaces the tap hint.
        assertEquals("3105000012345678", text(a, R.id.textView_kh));
        assertEquals("2024.01.01-2029.12.31", text(a, R.id.textView_yxq));
        assertEquals("50.25元", text(a, R.id.textView_ye));
        assertEquals("昆通卡", text(a, R.id.textView_label_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout_kxx).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());
    }

    @Test
    public void recordsScreenListsOneRowPerRecord() {
        nfc(true, true);
        // Balance 800, with a load of 1000 and a purchase of 200. Amounts are shown divided by
        // 100, as 10.00元 and 2.00元.
        StandInCard.Card card = StandInCard.issue("3105000087654321", "20240101", "20291231", 800)
                .record(StandInCard.LOAD, 1000, "20240301093015")
                .record(StandInCard.PURCHASE, 200, "20240302184500");
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), JyjlActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        JyjlActivity a = Robolectric.buildActivity(JyjlActivity.class, tap).setup().get();
        ListView list = a.findViewById(R.id.listView_jyjl);
        // Gives the list a size before its rows are read.
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getCount());
        // Rows come newest first and the timestamp is cut to minutes, so the later purchase is row
        // 0 and the load is row 1.
        assertEquals("2024-03-02 18:45 |消费|2.00元", row(list, 0));
        assertEquals("2024-03-01 09:30 |充值|10.00元", row(list, 1));
        // The card came in the launch intent, so the screen read it during setup and never shows
        // the tap hint.
        assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());
    }

    @Test
    public void withoutACardBothScreensFollowTheNfcState() {
        // Each screen goes through three NFC states. nfc is called before each build because the
        // state is read at setup.
        for (Class<? extends Activity> screen : new Class[] { ReadyeActivity.class, JyjlActivity.class }) {
            nfc(false, false);
            // With no hardware the screen shows a toast and finishes itself.
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertEquals("您的手机没有NFC功能，不支持该功能的使用！", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());

            // With hardware that is switched off, a dialog appears. Its positive button starts
            // Settings.ACTION_SETTINGS only after the main looper runs what the click posted, and
            // the tap hint stays hidden.
            nfc(true, false);
            a = Robolectric.buildActivity(screen).setup().get();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否对NFC进行设置?", shadowOf(d).getMessage());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
            assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());

            // With NFC on, the tap hint shows and the title ends with the NFC-on suffix.
            nfc(true, true);
            a = Robolectric.buildActivity(screen).setup().get();
            assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_ckt).getVisibility());
            assertTrue(a.getTitle().toString().endsWith("NFC已开启"));
        }
    }

    static String row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row, so the result does not depend
        // on what the list has drawn. The three texts are joined with | in date, type, amount
        // order.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.textView_rq)).getText() + "|"
                + ((TextView) v.findViewById(R.id.textView_jylx)).getText() + "|"
                + ((TextView) v.findViewById(R.id.textView_jyje)).getText();
    }
}
