package com.minozo.dark3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.game.core.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The application and activity start the game thread, which goes from the loading
 * screen to the main menu (the SDK's sound setting is on); the menu item 退出 ends the loop and
 * the activity is released.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startToMenuThenExitEndsTheLoop() {
        mid activity = Launch.start();
        // The limit makes a start that never reaches the menu (-3) fail instead of waiting
        // forever.
        assertTrue(Launch.until(() -> GameScreen.sceneState == -3, 50));
        Launch.frames(2);
        // the menu's background covers the cleared screen
        assertNotEquals(Color.BLACK, Launch.frame().getPixel(2, 2));

        // Four RIGHT presses move from the first item to the fifth, EXIT.
        for (int i = 0; i < 4; i++) {
            Launch.key(Launch.RIGHT); // START ABOUT HELP SOUND EXIT
        }
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> !mid.canvas.gameThread.isAlive(), 20));
        // -9 is the scene the loop is left in after EXIT.
        assertEquals(-9, GameScreen.sceneState);
        Launch.frames(1);
        assertTrue(activity.isFinishing());
        assertNull(mid.instance);
    }
}
