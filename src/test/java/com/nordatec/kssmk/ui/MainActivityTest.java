/*
 * Checks the home screen. The carousel is sized from the display width and changes image as
 * main-looper time advances, and four buttons open their screens. Two back presses close the app,
 * including screens built earlier in the same test.
 */
package com.nordatec.kssmk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.scrollimage.ScrollImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void carouselShowsTheImagesInTurnAndButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScrollImage carousel = main.findViewById(R.id.scrollImage_main);
        int width = main.getWindowManager().getDefaultDisplay().getWidth();
        // The height is half the display width, so a 480-pixel-wide display gives 240.
        assertEquals(width / 2, carousel.getLayoutParams().height);
        int first = ((BitmapDrawable) carousel.getDrawable()).getBitmap().getPixel(0, 0);
        // Advances the main looper's clock by 3000 ms so the carousel's timed switch runs. A
        // different top-left pixel means a different image is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        int second = ((BitmapDrawable) carousel.getDrawable()).getBitmap().getPixel(0, 0);
        assertFalse(first == second);

        int[] buttons = { R.id.yecx, R.id.jlcx, R.id.yecz, R.id.jyxf };
        Class<?>[] screens = { ReadyeActivity.class, JyjlActivity.class, CzMoneyActivity.class, SpendActivity.class };
        // Buttons and screens are paired by index, and each click's started intent is consumed
        // before the next click.
        for (int i = 0; i < buttons.length; i++) {
            ((Button) main.findViewById(buttons[i])).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceClosesEveryOpenScreen() {
        // Built before MainActivity, so they are already open when back is pressed, and the second
        // press must finish them too.
        CarcxActivity registered = Robolectric.buildActivity(CarcxActivity.class).setup().get();
        CityActivity listening = Robolectric.buildActivity(CityActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first press only shows the exit hint and finishes nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || registered.isFinishing() || listening.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs what the second press posted to the main looper before checking that all three
        // screens are finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(registered.isFinishing());
        assertTrue(listening.isFinishing());
    }
}
