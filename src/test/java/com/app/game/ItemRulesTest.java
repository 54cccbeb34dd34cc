package com.app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.battle.Hero;
import com.game.core.BaseScreen;
import com.minozo.dark3.MidletTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The item rules under the in-game menu, shop and compose, on the shipped tables of a new game:
 * stacking in the bag, equipment into the hero's stats, enhancement, stones in sockets, and an
 * item's save record.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemRulesTest {
    @Test
    public void stacksEquipmentSocketsAndRecords() {
        Route.newGame();
        Inventory bag = BaseScreen.inventory;
        Hero hero = BaseScreen.game;

        // 红药水 stacks up to its limit of 20 (Goods col 6); the rest starts a second stack
        bag.addStackById(0, 25);
        // 25 units split into a stack of 20 and a stack of 5.
        assertEquals(25, Inventory.countUnits(0));
        assertEquals(2, Inventory.countStacks(0, 0));
        // A new game's bag has 21 free slots; the two stacks take 2.
        assertEquals(21 - 2, bag.freeBagSlots());
        bag.consumeItem(0, 0); // one from each stack of that id and star count
        // One unit from each of the two stacks: 25 - 2 = 23.
        assertEquals(23, Inventory.countUnits(0));
        bag.consumeOneOf(0);
        assertEquals(22, Inventory.countUnits(0));

        // a weapon's power is its attack, a helmet's its defense; only equipped items count
        int attack = hero.getPhysAttack();
        Item sword = new Item(2);
        Item helmet = new Item(3);
        bag.addToBag(sword);
        bag.addToBag(helmet);
        sword.equip();
        helmet.equip();
        // The asserts below read Hero.config only after the bag is opened.
        bag.open();
        assertEquals(12, Hero.config.attack);
        assertEquals(4, Hero.config.defense);
        assertEquals(attack + 12, hero.getPhysAttack());
        Hero.config.values[24] = 20; // a 20% discount
        // 160 is 80% of a 200 price; the sell price, 40, is a fifth of 200, so the discount does
        // not lower it.
        assertEquals(160, sword.getBuyPrice());
        assertEquals(40, sword.getSellPrice());

        // enhancing costs its fee and gives a socket weapon 1-3 empty sockets
        hero.score = 1000;
        sword.randomize();
        // Enhancing costs 50.
        assertEquals(1000 - 50, hero.score);
        // -1 marks an empty socket.
        assertTrue(sword.isRandomized() && sword.sockets.length >= 1 && sword.sockets[0] == -1);

        // a stone's packed code is stars * 10000 + holder slot * 1000 + id; the weapon is slot 2
        Item stone = new Item(5);
        stone.stars = 1;
        bag.addToBag(stone);
        sword.socket(0, stone);
        bag.removeFromBag(stone);
        // 1 * 10000 + 2 * 1000 + 5 = 12005.
        assertEquals(12005, sword.sockets[0]);
        assertEquals("+6点火伤害", new Item(sword.sockets[0], (byte) 0).getDetailText(0));
        assertEquals(sword.values[13] + 6, Hero.config.values[13]); // Stone.xls grade 1 weapon column
        sword.unequip();
        bag.open();
        assertEquals(attack, hero.getPhysAttack());
        // Once unequipped, nothing adds to values[13].
        assertEquals(0, Hero.config.values[13]);

        // in a helmet (slot 0) the 蓝宝石 (code 2002) gives the column's second stat, 法力
        helmet.randomize();
        Item blue = new Item(82);
        bag.addToBag(blue);
        helmet.socket(0, blue);
        bag.removeFromBag(blue);
        // The helmet's own roll plus 10 from the stone.
        assertEquals(helmet.values[3] + 10, Hero.config.values[3]);

        // the save record keeps stars, sockets, count and the rolled stats
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sword.write(new DataOutputStream(out));
        Item read = new Item();
        read.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(2, read.id);
        assertEquals(sword.stars, read.stars);
        // The sword was unequipped, so its record reads back as in the bag.
        assertTrue(read.isRandomized() && read.isInBag());
        assertArrayEquals(sword.sockets, read.sockets);
        assertArrayEquals(sword.values, read.values);
    }
}
