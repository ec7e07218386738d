/*
 * Drives the trip query screen end to end under Robolectric. Pickers open as started activities,
 * are built from the recorded intent, and have their result fed back by hand, so each step must
 * consume the intent it launched before the next one starts. A query with station, destination and
 * date goes through PaymentService, with AsyncTask work run inline. The JSON forwarded to the
 * result screen is checked, and then booking counts and the purchase are tried. A second test
 * backs out of both pickers and expects the form unchanged.
 */
package com.nordatec.kssmk.ui;

import static com.nordatec.kssmk.ui.BillQueryTest.idle;
import static com.nordatec.kssmk.ui.BillQueryTest.open;
import static com.nordatec.kssmk.ui.BillQueryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.nordatec.kssmk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class CarcxActivityTest {

    /**
     * Pops the latest intent started from the given screen and hands it to BillQueryTest.open with
     * the expected screen class.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    /** Clicks the n-th view whose text is label. */
    private static void click(Activity a, String label, int n) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains label, ignoring case, so "+" or
        // "-" can match several views. n picks one in the decor view's traversal order, and an n
        // past the end throws IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(n).performClick();
    }

    /** Hands the picker's answer back to the query screen as the system would. */
    private static void answer(Activity carcx, Activity picker) {
        // The picker must already be finishing. Its result code and data are read from its shadow
        // and delivered to the query screen's onActivityResult, against the intent that screen
        // started for a result.
        assertTrue(picker.isFinishing());
        Intent asked = shadowOf(carcx).getNextStartedActivityForResult().intent;
        shadowOf(carcx).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void queryShowsStationDestinationAndDateThenBookingCountsAndPay() throws Exception {
        CarcxActivity carcx = Robolectric.buildActivity(CarcxActivity.class).setup().get();
        EditText ddzd = carcx.findViewById(R.id.EditText_ddzd);
        EditText cfrq = carcx.findViewById(R.id.EditText_cfrq);
        View query = carcx.findViewById(R.id.RelativeLayout_query);
        // With no station chosen the query stops at the first toast; ticking CheckBox_kn moves the
        // refusal on to the second toast.
        query.performClick();
        assertEquals("请选择出发站点！", ShadowToast.getTextOfLatestToast());
        carcx.findViewById(R.id.CheckBox_kn).performClick();
        query.performClick();
        assertEquals("请输入到达目的地！", ShadowToast.getTextOfLatestToast());

        carcx.findViewById(R.id.relativeLayout_conditions_right).performClick();
        CityActivity city = next(carcx, CityActivity.class);
        // Picks the row by substring and fires its item click, after which answer requires the
        // city screen to be finishing.
        shadowOf((ListView) city.findViewById(R.id.ListView_city)).clickFirstItemContainingText("上海");
        answer(carcx, city);
        assertEquals("上海", ddzd.getText().toString());

        cfrq.performClick();
        CalActivity cal = next(carcx, CalActivity.class);
        ((DatePicker) cal.findViewById(R.id.Top_Date)).updateDate(2026, 11, 25);
        // DatePicker months are zero-based, so month 11 set above shows as month 12 once complete
        // is clicked and the answer is delivered.
        cal.findViewById(R.id.complete).performClick();
        answer(carcx, cal);
        assertEquals("2026-12-25  星期五", cfrq.getText().toString());

        PaymentService service = PaymentService.start(0);
        // Runs AsyncTask background work on the calling thread, so the query finishes inside
        // performClick and idle. The finally block restores the default executor and stops the
        // service even when the query throws.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            query.performClick();
            idle();
        } finally {
            ShadowPausedAsyncTask.reset();
            service.stop();
        }
        CarResultActivity result = next(carcx, CarResultActivity.class);
        // The extra holds JSON whose own "result" field is a further JSON string, so it is parsed
        // twice before the first "bc" entry is read.
        JSONObject sent = new JSONObject(result.getIntent().getStringExtra("result"));
        JSONObject bus = new JSONObject(sent.getString("result")).getJSONArray("bc").getJSONObject(0);
        assertEquals("20261225", bus.getString("driveDate"));
        assertEquals("07:30", bus.getString("fcsj"));
        assertEquals("昆山南站", text(result, R.id.TextView_cfdd));
        assertEquals("上海", text(result, R.id.TextView_ddzd2));
        assertEquals("2026-12-25", text(result, R.id.TextView_cfdd_cfrq));

        click(result, "预订", 0);
        BookActivity book = next(result, BookActivity.class);
        EditText adult = book.findViewById(R.id.EditText_adult);
        // One "+" raises the adult count to 2. Three "-" clicks from 2 still end at 0, so the
        // count does not drop below zero.
        click(book, "+", 0);
        assertEquals("2", adult.getText().toString());
        for (int i = 0; i < 3; i++) {
            click(book, "-", 0);
        }
        assertEquals("0", adult.getText().toString());
        // Index 2 is the third "-" in traversal order, and it leaves EditText_xtp at 0.
        click(book, "-", 2);
        assertEquals("0", text(book, R.id.EditText_xtp));
        // Buying ends at the same unpaid toast that CardTopUpTest gets when WeChatPay does not
        // answer paid.
        click(book, "购买", 0);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersLeftWithBackChangeNothing() {
        CarcxActivity carcx = Robolectric.buildActivity(CarcxActivity.class).setup().get();
        EditText cfrq = carcx.findViewById(R.id.EditText_cfrq);
        // The date field already holds a value when the screen opens, and backing out of the
        // calendar must leave that value as it was.
        String today = cfrq.getText().toString();
        carcx.findViewById(R.id.relativeLayout_conditions_right).performClick();
        CityActivity city = next(carcx, CityActivity.class);
        // Back finishes each picker without a chosen item, and answer still delivers whatever
        // result it set; neither field may change.
        city.onBackPressed();
        answer(carcx, city);
        cfrq.performClick();
        CalActivity cal = next(carcx, CalActivity.class);
        cal.onBackPressed();
        answer(carcx, cal);
        assertEquals("", text(carcx, R.id.EditText_ddzd));
        assertEquals(today, cfrq.getText().toString());
    }
}
