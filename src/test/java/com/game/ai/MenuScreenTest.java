package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.game.core.BaseScreen;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu's six items by keys 3/4 and by the background's touch boxes,
 * with balls rising; About shows the text of /sy.sy and a tap returns; Help runs /buy.s; More
 * games calls the SDK.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuScreenTest {
    /** Counts the pixels that are not black in a band of the screen. */
    private static int drawnPixels(int top, int bottom) {
        Bitmap frame = Launch.frame();
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < 480; x++) {
                // The mask drops alpha, so only colour counts; pure black is 0.
                n += (frame.getPixel(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void menuItemsByKeysAndTaps() {
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 50));
        MenuScreen menu = BaseScreen.menuScreen;
        assertTrue(Launch.until(() -> menu.risingBalls.size() > 0, 30));
        // The same array the menu updates, so a later read sees the new y.
        int[] ball = (int[]) menu.risingBalls.lastElement();
        int startY = ball[1];
        Launch.frames(2);
        assertTrue("balls rise", ball[1] < startY);

        // LEFT from item 0 wraps to item 5, the last of six.
        Launch.key(Launch.LEFT);
        assertEquals(5, menu.menuIndex);
        Launch.key(Launch.RIGHT);
        // Two RIGHTs from 5 wrap to 1.
        Launch.key(Launch.RIGHT);
        assertEquals(1, menu.menuIndex);
        Launch.key(Launch.FIRE); // ABOUT
        // -7 is the about screen.
        assertEquals(-7, BaseScreen.sceneState);
        Launch.frames(2);
        // More than 500 lit pixels in rows 25-99 counts as the text being drawn.
        assertTrue("the about text is drawn", drawnPixels(25, 100) > 500);
        Launch.tap(240, 160);
        assertEquals(-3, BaseScreen.sceneState);
        Launch.key(Launch.FIRE); // ABOUT again: a tap on the bottom-left soft key only returns
        Launch.tap(20, 300);
        assertEquals(-3, BaseScreen.sceneState);

        // The touch box selects HELP, index 2.
        Launch.tap(240, 172); // HELP
        assertEquals(2, menu.menuIndex);
        assertEquals(1, BaseScreen.session.get("temp"));
        assertTrue("buy.s opens the help text", Launch.until(() -> BaseScreen.paused, 10));
        // (470, 310) closes the help text.
        Launch.tap(470, 310);
        assertTrue(Launch.until(() -> !BaseScreen.paused, 10));

        // No GameInterface log yet, so the log after the tap proves MORE reached the SDK.
        assertTrue(ShadowLog.getLogsForTag("GameInterface").isEmpty());
        Launch.tap(240, 286); // MORE
        assertEquals(5, menu.menuIndex);
        assertFalse(ShadowLog.getLogsForTag("GameInterface").isEmpty());
        assertEquals(-3, BaseScreen.sceneState);
    }
}
