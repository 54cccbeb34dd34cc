package com.app.game;

import static org.junit.Assert.assertEquals;

import com.game.core.BaseScreen;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The craftsman's pad (script cmd 15) opens the compose screen in its crafting view
 * (mode 103); crafting the ring takes its recipe's materials and fee, and back returns to play.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {
    @Test
    public void craftRingFromGiftMaterials() {
        Route.newGame();
        Route.toPad(Route.COMPOSE);
        Route.talk(); // the greeting closes; the gift comes, then the compose screen
        Route.opened(ComposeScreen.class);
        // The gift matches the ring recipe exactly: 100 gold, two of id 6, one of id 0.
        assertEquals(100, BaseScreen.game.score);
        assertEquals(2, Inventory.countUnits(6));
        assertEquals(1, Inventory.countUnits(0));

        Launch.key(Launch.FIRE); // 力量戒指: 2 狼牙 + 1 红药水 + 100 gold (Compose.xls)
        assertEquals(1, Inventory.countUnits(7));
        assertEquals(0, Inventory.countUnits(6));
        assertEquals(0, Inventory.countUnits(0));
        // The 100 fee leaves 0 gold.
        assertEquals(0, BaseScreen.game.score);

        // Closes the result popup so the next key reaches the compose screen.
        Route.hint();
        Launch.key(Launch.FIRE); // without materials nothing more is made
        assertEquals(1, Inventory.countUnits(7));
        Route.hint();
        Route.back();
        // sceneState 2 is the map in play, the state newGame waits for.
        assertEquals(2, BaseScreen.sceneState);
    }
}
