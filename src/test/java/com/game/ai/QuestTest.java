package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.app.game.ComposeScreen;
import com.game.battle.Npc;
import com.game.core.BaseScreen;
import com.game.core.TypewriterDialog;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Point;
import com.game.sprite.Sprite;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 14: the quest officer (rw, right of the shop) opens the quest menu (ComposeScreen state 100)
 * when talked to; 接受任务 runs his quest script (m0 = 1) and a marker shows over him; the
 * messenger's pad takes the letter (m0 = 2); back at the officer, pc 10 pays and ends the quest.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTest {
    private static Object top() {
        try {
            Field field = com.game.core.GameScreen.class.getDeclaredField("dialogs");
            field.setAccessible(true);
            Vector dialogs = (Vector) field.get(BaseScreen.audio);
            return dialogs.isEmpty() ? null : dialogs.lastElement();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void walk(int key, int hold, BooleanSupplier there) {
        for (int i = 0; i < 80 && !there.getAsBoolean(); i++) {
            Launch.key(key, hold);
        }
        assertTrue("never got there", there.getAsBoolean());
    }

    private static void press(BooleanSupplier done) {
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            Launch.key(Launch.FIRE);
            Launch.until(done, 5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int x() {
        return BaseScreen.game.getPosition().x;
    }

    private static int y() {
        return BaseScreen.game.getPosition().y;
    }

    private static int m0() {
        return BaseScreen.session.indexOf("m0");
    }

    /** Whether the yellow of the marker (an outlined "?") shows above the officer. */
    private static boolean marked(Npc officer) {
        Bitmap frame = Launch.frame();
        Point p = officer.getWorldPosition();
        for (int px = Math.max(p.x - 20, 0); px < Math.min(p.x + 20, 480); px++) {
            for (int py = Math.max(p.y - 90, 0); py < p.y; py++) {
                int c = frame.getPixel(px, py);
                if ((c >> 16 & 0xFF) > 180 && (c >> 8 & 0xFF) > 180 && (c & 0xFF) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void acceptDeliverAndComplete() {
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 150));
        Launch.key(Launch.FIRE); // START
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -4, 30));
        Launch.key(Launch.FIRE); // slot 0
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -5, 30));
        Launch.key(Launch.FIRE); // hero 1
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 300));
        Npc officer = null;
        for (Object o : ObjectRegistry.getAll()) {
            if (((Sprite) o).getResourceName().equals("rw")) {
                officer = (Npc) o;
            }
        }

        walk(Launch.UP, 1, () -> y() <= 120);
        walk(Launch.RIGHT, 3, () -> top() != null);
        ComposeScreen menu = (ComposeScreen) top();
        assertEquals("talking opens the quest menu", 100, menu.state2);
        for (int i = 0; i < 4 && menu.listBackground.getSelectedIndex() != 2; i++) {
            Launch.key(Launch.DOWN);
        }
        Launch.key(Launch.FIRE); // 接受任务
        assertTrue(Launch.until(() -> top() instanceof TypewriterDialog, 10));
        press(() -> m0() == 1);
        press(() -> top() == null); // the hint 接受任务：送信
        Launch.frames(2);
        assertTrue("no marker over the officer", marked(officer));

        walk(Launch.LEFT, 4, () -> x() <= 40);
        walk(Launch.DOWN, 4, () -> y() >= 240);
        walk(Launch.DOWN, 1, () -> y() >= 280);
        walk(Launch.RIGHT, 1, () -> top() != null); // the messenger's pad
        press(() -> m0() == 2);
        press(() -> top() == null);

        walk(Launch.LEFT, 1, () -> x() <= 40);
        walk(Launch.UP, 4, () -> y() <= 160);
        walk(Launch.UP, 1, () -> y() <= 120);
        walk(Launch.RIGHT, 4, () -> top() != null);
        assertTrue(Launch.until(() -> m0() == 3, 10));
        assertEquals(500, BaseScreen.game.score);
        assertEquals(1000, BaseScreen.game.exp);
        press(() -> top() == null);
        Launch.frames(2);
        assertFalse("the marker stays after the quest", marked(officer));
    }
}
