package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.game.Inventory;
import com.app.game.Route;
import com.game.core.BaseScreen;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The save crystal (script cmd 28) writes the game into "SY_Dark0"; after a restart
 * the menu's slot shows the hero, and Continue (state -11, 继续游戏) restores hero, place and bag.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * Both the first run and the run after the restart wait for the menu state -3 before any key
     * goes in.
     */
    @Test
    public void saveThenContinue() {
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 50));
        Launch.key(Launch.FIRE); // START
        Launch.key(Launch.FIRE); // slot 0
        Launch.key(Launch.DOWN);
        Launch.key(Launch.DOWN);
        // The two DOWNs move from the first hero to the third, so the save holds hero class 3.
        Launch.key(Launch.FIRE); // hero 3
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2 && BaseScreen.session.isIdle(), 100));

        // the craftsman's pad gives two items and 100 gold on the first visit
        Route.toPad(Route.COMPOSE);
        Route.press(() -> BaseScreen.game.score == 100);
        assertEquals(2, Inventory.countUnits(6));
        Launch.frames(3);
        Route.back(); // the compose screen closes with the right soft key

        // the save crystal: its dialog, then 保存 in the list
        Route.toPad(Route.SAVE);
        // openRecordStore with create off finds the store only once the crystal has written it, so
        // the press repeats until the save exists.
        Route.press(() -> RecordStore.openRecordStore("SY_Dark0", false) != null);
        // Not asserted: the wait only gives the saved popup time to pause the game.
        Launch.until(() -> BaseScreen.paused, 10);
        Route.press(() -> !BaseScreen.paused); // closes 游戏已保存
        // Taken after the save, so the position is the one Continue must restore.
        int savedX = Route.x(), savedY = Route.y();

        // the game quits and starts again: the menu reads the slot from the record store
        Launch.restart();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 50));
        Launch.key(Launch.FIRE);
        // Filled from the record store on restart; the slot text starts with the saved hero class
        // 3.
        assertEquals("3 1", BaseScreen.menuScreen.saveSlots[0]);
        Launch.key(Launch.FIRE); // the saved slot opens 继续游戏/从新开始
        assertEquals(-11, BaseScreen.sceneState);
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 100));

        // scale holds the hero class chosen at the start.
        assertEquals(3, BaseScreen.scale);
        assertEquals(savedX, Route.x());
        assertEquals(savedY, Route.y());
        assertEquals(100, BaseScreen.game.score);
        assertEquals(2, Inventory.countUnits(6));
    }
}
