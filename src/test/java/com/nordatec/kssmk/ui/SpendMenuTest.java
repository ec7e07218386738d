/*
 * Checks that each of the six rows on SpendActivity starts its own screen and that the back button
 * finishes the menu.
 */
package com.nordatec.kssmk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nordatec.kssmk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpendMenuTest {
    @Test
    public void rowsOpenTheirScreensAndBackCloses() {
        SpendActivity menu = Robolectric.buildActivity(SpendActivity.class).setup().get();
        int[] rows = { R.id.RelativeLayout_water, R.id.RelativeLayout_electric, R.id.RelativeLayout_gas,
                R.id.RelativeLayout_phone, R.id.RelativeLayout_tv, R.id.RelativeLayout_car };
        Class<?>[] screens = { SfjfActivity.class, DfjfActivity.class, RqfjfActivity.class,
                SjjfActivity.class, TvjfActivity.class, CarcxActivity.class };
        // Rows and screens are paired by index, and each started intent is consumed before the
        // next click.
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The back image button finishes the menu itself instead of starting another screen.
        menu.findViewById(R.id.imageButton_back).performClick();
        assertTrue(menu.isFinishing());
    }
}
