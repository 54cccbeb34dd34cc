package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.game.Inventory;
import com.game.core.BaseScreen;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;
import com.minozo.dark3.mid;

import java.util.function.BooleanSupplier;

import javax.microedition.d.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 9 and 19: the save crystal (script cmd 28) writes the game into "SY_Dark0"; after a restart
 * the menu's slot shows the hero, and Continue (state -11, 继续游戏) restores hero, place and bag.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /** Steps with the key until the condition holds. */
    private static void walk(int key, BooleanSupplier there) {
        for (int i = 0; i < 80 && !there.getAsBoolean(); i++) {
            Launch.key(key);
        }
    }

    /** Presses fire, a dialog line at a time, until the script has done what it answers to. */
    private static void answer(BooleanSupplier done) {
        for (int i = 0; i < 6 && !done.getAsBoolean(); i++) {
            Launch.key(Launch.FIRE);
            Launch.until(done, 10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int x() {
        return BaseScreen.game.getPosition().x;
    }

    private static int y() {
        return BaseScreen.game.getPosition().y;
    }

    @Test
    public void saveThenContinue() {
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 50));
        Launch.key(Launch.FIRE); // START
        Launch.key(Launch.FIRE); // slot 0
        Launch.key(Launch.DOWN);
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE); // hero 3
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 100));

        // the craftsman's pad gives two items and 100 gold on the first visit
        walk(Launch.DOWN, () -> y() >= 192);
        walk(Launch.RIGHT, () -> x() >= 480);
        walk(Launch.UP, () -> BaseScreen.paused); // until the dialog opens
        answer(() -> BaseScreen.game.score == 100);
        assertEquals(2, Inventory.countByType(6));
        Launch.frames(3);
        Launch.tap(470, 310); // the compose screen closes with the right soft key
        assertTrue(Launch.until(() -> !BaseScreen.paused, 20));

        // the save crystal: its dialog, then 保存 in the list
        walk(Launch.DOWN, () -> y() >= 192);
        walk(Launch.LEFT, () -> x() <= 160);
        walk(Launch.UP, () -> BaseScreen.paused);
        answer(() -> b.a("SY_Dark0", false) != null);
        Launch.until(() -> BaseScreen.paused, 10);
        answer(() -> !BaseScreen.paused); // closes 游戏已保存
        int savedX = x(), savedY = y();

        // the game quits and starts again: the menu reads the slot from the record store
        mid.instance.exitGame();
        assertTrue(Launch.until(() -> !mid.canvas.gameThread.isAlive(), 20));
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 50));
        Launch.key(Launch.FIRE);
        assertEquals("3 1", BaseScreen.spriteTable.saveSlots[0]);
        Launch.key(Launch.FIRE); // the saved slot opens 继续游戏/从新开始
        assertEquals(-11, BaseScreen.sceneState);
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 100));

        assertEquals(3, BaseScreen.scale);
        assertEquals(savedX, x());
        assertEquals(savedY, y());
        assertEquals(100, BaseScreen.game.score);
        assertEquals(2, Inventory.countByType(6));
    }
}
