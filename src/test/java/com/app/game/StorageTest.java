package com.app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.core.BaseScreen;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The storage pad opens the bag page or the box page (script cmd 58, NavigationScreen);
 * 存入 moves an item from the bag into the box and 取出 brings it back.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {
    /** The storage list: 0 打开仓库 (box), 1 打开背包 (bag); then the first cell's 存入/取出. */
    private static void moveFirstItem(int page) {
        Route.toPad(Route.STORAGE);
        // page counts the down keys from the list's first entry.
        for (int i = 0; i < page; i++) {
            Launch.key(Launch.DOWN);
        }
        Launch.key(Launch.FIRE);
        Route.opened(NavigationScreen.class);
        Launch.key(Launch.FIRE); // the item under the cursor: its menu
        Launch.key(Launch.FIRE); // 存入 / 取出
        // (320, 256) is the panel's back button.
        Launch.tap(320, 256); // the panel's back button
        assertTrue(Launch.until(() -> !BaseScreen.paused, 20));
    }

    @Test
    public void storeInBoxAndTakeBack() {
        Route.newGame();
        Route.toPad(Route.COMPOSE); // first visit: 2 狼牙 (the bag's first item), 1 红药水
        Route.talk();
        // Waits for the gift before moving anything.
        assertTrue(Launch.until(() -> Inventory.countUnits(6) == 2, 20));
        Route.back();

        moveFirstItem(1);
        // countUnits counts only the bag, so the boxed units no longer show.
        assertEquals(0, Inventory.countUnits(6));
        // Fills visibleItems with the box contents; the 狼牙 is the first.
        BaseScreen.inventory.showBoxPage();
        assertEquals(6, ((Item) BaseScreen.inventory.visibleItems.elementAt(0)).id);

        Route.toPad(Route.SAVE); // another pad in between: the save crystal, left with 离开
        Route.talk();
        // DOWN selects 离开.
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> !BaseScreen.paused, 20));
        // Page 0 is the box, so the item comes back to the bag.
        moveFirstItem(0);
        assertEquals(2, Inventory.countUnits(6));
    }
}
