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
 * The merchant's pad offers the shops of script cmds 5 and 46; buying takes the price
 * times the quantity, selling gives a fifth of the price per unit.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    @Test
    public void buyPotionsThenSellMaterial() {
        Route.newGame();
        Route.toPad(Route.COMPOSE); // first visit: 100 gold, 2 狼牙, 1 红药水
        Route.talk();
        // The first visit's gift of 100 gold.
        assertTrue(Launch.until(() -> BaseScreen.game.score == 100, 20));
        Route.back();

        Route.shopList(0); // 买药水: cmd 5, potions
        Launch.key(Launch.FIRE); // 红药水, quantity 1
        Launch.key(Launch.RIGHT); // quantity 2
        Launch.key(Launch.FIRE);
        // Two potions at 20 each leave 60.
        assertEquals(100 - 2 * 20, BaseScreen.game.score);
        // One from the gift and two bought.
        assertEquals(3, Inventory.countUnits(0));
        Route.hint();
        Route.back();

        Route.toPad(Route.COMPOSE); // another pad in between, so the shop's pad runs again
        Route.back();
        Route.shopList(3); // 出售: the bag's items, 狼牙 first
        Launch.key(Launch.FIRE); // quantity: the whole stack
        // Confirms the sale.
        Launch.key(Launch.FIRE);
        // 2 * 5 / 5 multiplies before the integer division: 60 + 2 = 62.
        assertEquals(60 + 2 * 5 / 5, BaseScreen.game.score);
        assertEquals(0, Inventory.countUnits(6));
        Route.back();
    }
}
