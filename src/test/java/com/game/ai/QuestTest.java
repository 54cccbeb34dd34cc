package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.app.game.ComposeScreen;
import com.app.game.Route;
import com.game.battle.Npc;
import com.game.core.BaseScreen;
import com.game.core.TypewriterDialog;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Point;
import com.game.sprite.Sprite;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The quest officer (rw, right of the shop) opens the quest menu (ComposeScreen state 100)
 * when talked to; 接受任务 runs his quest script (m0 = 1) and a marker shows over him; the
 * messenger's pad takes the letter (m0 = 2); back at the officer, cmd 10 pays and ends the quest.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTest {
    private static int m0() {
        return BaseScreen.session.get("m0");
    }

    /** Whether the yellow of the marker (an outlined "?") shows above the officer. */
    private static boolean marked(Npc officer) {
        Bitmap frame = Launch.frame();
        Point p = officer.getWorldPosition();
        // A 40-pixel-wide band up to 90 pixels above the officer, clamped to the 480-pixel width
        // and to y 0.
        for (int px = Math.max(p.x - 20, 0); px < Math.min(p.x + 20, 480); px++) {
            for (int py = Math.max(p.y - 90, 0); py < p.y; py++) {
                int c = frame.getPixel(px, py);
                // Yellow: red and green above 180, blue below 100.
                if ((c >> 16 & 0xFF) > 180 && (c >> 8 & 0xFF) > 180 && (c & 0xFF) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void acceptDeliverAndComplete() {
        Route.newGame();
        Npc officer = null;
        // Finds the officer by resource name; the last match wins, and with none marked throws on
        // null.
        for (Object o : ObjectRegistry.getAll()) {
            if (((Sprite) o).getResourceName().equals("rw")) {
                officer = (Npc) o;
            }
        }

        // hold is frames per step; walk stops at the first step where the condition holds, so a
        // longer hold can overshoot further.
        Route.walk(Launch.UP, 1, () -> Route.y() <= 120);
        Route.walk(Launch.RIGHT, 3, () -> Route.top() != null);
        ComposeScreen menu = (ComposeScreen) Route.top();
        assertEquals("talking opens the quest menu", 100, menu.mode);
        // At most 4 keys to reach index 2.
        for (int i = 0; i < 4 && menu.optionMenu.getSelectedIndex() != 2; i++) {
            Launch.key(Launch.DOWN);
        }
        Launch.key(Launch.FIRE); // 接受任务
        assertTrue(Launch.until(() -> Route.top() instanceof TypewriterDialog, 10));
        // m0 1 means the quest is accepted.
        Route.press(() -> m0() == 1);
        Route.press(() -> Route.top() == null); // the hint 接受任务：送信
        Launch.frames(2);
        // Two frames so the marker is drawn before the pixels are read.
        assertTrue("no marker over the officer", marked(officer));

        Route.walk(Launch.LEFT, 4, () -> Route.x() <= 40);
        Route.walk(Launch.DOWN, 4, () -> Route.y() >= 240);
        Route.walk(Launch.DOWN, 1, () -> Route.y() >= 280);
        Route.walk(Launch.RIGHT, 1, () -> Route.top() != null); // the messenger's pad
        // m0 2 means the letter is taken.
        Route.press(() -> m0() == 2);
        Route.press(() -> Route.top() == null);

        Route.walk(Launch.LEFT, 1, () -> Route.x() <= 40);
        Route.walk(Launch.UP, 4, () -> Route.y() <= 160);
        Route.walk(Launch.UP, 1, () -> Route.y() <= 120);
        Route.walk(Launch.RIGHT, 4, () -> Route.top() != null);
        // m0 3 means the quest is paid and over.
        assertTrue(Launch.until(() -> m0() == 3, 10));
        // No other gold was earned on this route, so 500 is the whole reward.
        assertEquals(500, BaseScreen.game.score);
        assertEquals(1000, BaseScreen.game.exp);
        Route.press(() -> Route.top() == null);
        Launch.frames(2);
        // The marker is gone once the quest ends.
        assertFalse("the marker stays after the quest", marked(officer));
    }
}
