package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.game.Inventory;
import com.app.game.Item;
import com.app.game.Route;
import com.game.battle.Hero;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The in-game menu (InGameMenu) opened from the bottom-left corner. Tab 物品 (Inventory):
 * a bought sword is enhanced (详细: sockets), equipped, and the guide's stone is set into it
 * (镶嵌, EquipScreen); tab 技能 (SkillScreen): a skill is upgraded and put on a shortcut slot;
 * the close button returns to play.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InGameMenuTest {
    /** The merchant's list item, then the first goods of that shop, bought once. */
    private static void buyFirst(int downs) {
        // downs picks the merchant's list entry; the two FIREs open that shop and buy its first
        // goods.
        Route.shopList(downs);
        Launch.key(Launch.FIRE);
        Launch.key(Launch.FIRE);
        Route.hint();
        Route.back();
    }

    /** Taps the back button of the item menu (a ListMenu of n two-character items, HUD spacing). */
    private static void closeItemMenu(int n) {
        // E.g. with fontHeight 16 on a 320 high screen and n 3: pitch 31, top (320 - 93 - 40) / 2
        // = 93, tap y 93 + 20 + 93 + 5 = 211.
        int pitch = BaseScreen.fontHeight + 15;
        int top = (BaseScreen.screenHeight - n * pitch - 40) / 2;
        Launch.tap(BaseScreen.screenWidth / 2 + (BaseScreen.glyphWidth * 2 + 60) / 2, top + 20 + n * pitch + 5);
    }

    @Test
    public void enhanceEquipSocketThenSkills() {
        Route.newGame();
        Route.toPad(Route.DEMO); // the guide's list: 奖励与掉落 gives 500 gold
        Route.talk();
        Launch.key(Launch.DOWN);
        Launch.key(Launch.DOWN);
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> BaseScreen.game.score >= 500, 20));
        assertEquals(1, Inventory.countUnits(5)); // and a 红宝石
        buyFirst(1); // 买装备 (cmd 46): 铁剑
        assertEquals(1, Inventory.countUnits(2));

        // The bottom-left corner opens the in-game menu (state 3).
        Launch.tap(20, 300);
        assertEquals(3, BaseScreen.sceneState);
        Launch.key(Launch.FIRE); // tab 物品: the equipment slots
        Launch.key(Launch.DOWN);
        Launch.key(Launch.DOWN);
        Launch.key(Launch.DOWN); // the bag
        Item sword = null;
        for (Object o : BaseScreen.inventory.visibleItems) {
            if (((Item) o).id == 2) {
                sword = (Item) o;
            }
        }
        // One RIGHT for each bag item before the sword.
        for (int i = BaseScreen.inventory.visibleItems.indexOf(sword); i > 0; i--) {
            Launch.key(Launch.RIGHT);
        }
        int gold = BaseScreen.game.score;
        int attack = BaseScreen.game.getPhysAttack();
        Launch.key(Launch.FIRE); // 详细 装备 升级 丢弃
        Launch.key(Launch.FIRE); // 详细: the enhancement panel
        Launch.key(Launch.FIRE); // enhance for 50: random stats and 1-3 empty sockets
        assertEquals(gold - 50, BaseScreen.game.score);
        assertTrue(sword.isRandomized());
        // -1 marks an empty socket; enhancing leaves every socket empty.
        assertEquals(-1, sword.sockets[0]);
        Route.hint();
        Launch.tap(320, 256); // the panel's back button
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE); // 装备
        assertTrue(sword.isEquipped());
        // The sword adds 12 plus its random values[0].
        assertEquals(attack + 12 + sword.values[0], BaseScreen.game.getPhysAttack());

        Launch.key(Launch.UP); // from the bag's top row to the equipment slots (slot 4)
        Launch.key(Launch.UP); // slot 2: the weapon (code 1003)
        Launch.key(Launch.FIRE); // 升级 镶嵌 详细
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE); // 镶嵌: EquipScreen, socket 1
        Launch.key(Launch.FIRE); // the stones in the bag
        Launch.key(Launch.FIRE); // set the 红宝石
        assertEquals(2000 + 5, sword.sockets[0]); // slot 2 (weapon) * 1000 + stone id, 0 stars
        assertEquals(0, Inventory.countUnits(5));
        assertEquals(sword.values[13] + 3, Hero.config.values[13]); // Stone.xls: +3 fire damage
        // the picker opens on its first stone each time, and its highlight stays on the stones
        BaseScreen.inventory.addItem(82); // 蓝宝石
        BaseScreen.inventory.addItem(83); // 绿宝石
        Launch.key(Launch.FIRE);
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE); // the second stone, 绿宝石
        // Setting 83 left only 82, so the reopened picker shows just one stone and the first row
        // picks it.
        Launch.key(Launch.FIRE); // one stone left, on the first row
        Launch.key(Launch.FIRE);
        assertEquals(2000 + 82, sword.sockets[0]);
        BaseScreen.inventory.addItem(83);
        BaseScreen.inventory.addItem(84); // 黄宝石
        Launch.key(Launch.FIRE);
        for (int i = 0; i < 3; i++) {
            // DOWN stops on the last stone instead of wrapping, so one UP then lands on 83.
            Launch.key(Launch.DOWN); // the highlight stops on the last stone
        }
        Launch.key(Launch.UP);
        Launch.key(Launch.FIRE);
        assertEquals(2000 + 83, sword.sockets[0]);
        Launch.tap(328, 230); // EquipScreen's right corner: back
        closeItemMenu(3);

        Launch.tap(204, 68); // tab 技能
        Launch.key(Launch.FIRE); // skill 0: 升级 详细
        Launch.key(Launch.FIRE); // 升级 with the one skill point
        assertEquals(1, BaseScreen.game.getLevelStat(0));
        assertEquals(0, BaseScreen.skillPoints);
        Route.hint();
        Launch.key(Launch.FIRE); // 升级 设置 详细
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE); // 设置: the shortcut slots
        Launch.key(Launch.RIGHT);
        Launch.key(Launch.FIRE);
        // RIGHT moved the choice from the first shortcut slot to the second, where skill 0 now
        // sits.
        assertArrayEquals(new int[] {-1, 0, 2, 3}, BaseScreen.game.skillIds);
        Launch.tap(300, 194); // the slot box's back button
        Launch.tap(300, 250); // the menu's close button
        assertEquals(2, BaseScreen.sceneState);
        assertTrue(Launch.until(() -> !BaseScreen.paused, 5));
        // Equipping takes the sword out of the bag.
        assertFalse(sword.isInBag());
    }
}
