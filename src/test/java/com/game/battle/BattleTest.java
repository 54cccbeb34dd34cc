package com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.game.Route;
import com.game.core.GameScreen;
import com.game.effect.SkillEffect;
import com.game.sprite.BaseScreen;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Slot;
import com.game.sprite.Sprite;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;
import com.minozo.dark3.mid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hero casts a skill and attacks a wolf until it dies, which shows the damage numbers,
 * drops gold (a Pickup) and gives the experience of a level; standing by a wolf with no hit
 * points left runs the death script /buy.s. Then the rules under it: hits and hit points, and
 * level-up.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
    /**
     * Set by each test; save and restore work on this hero.
     */
    private static Hero hero;

    /** The monster of the map that stands nearest to the point. */
    private static Npc monster(int x, int y) {
        Npc found = null;
        for (Object o : ObjectRegistry.getAll()) {
            Sprite s = (Sprite) o;
            // Ranks by distanceX; on a tie the sprite found first stays, and a map with no "mon"
            // sprite gives null.
            if ("mon".equals(s.getResourceName()) && (found == null
                    || s.position.distanceX(new com.game.sprite.Point(x, y)) < found.position.distanceX(new com.game.sprite.Point(x, y)))) {
                found = (Npc) s;
            }
        }
        return found;
    }

    /**
     * Counts the damage numbers on display, read from the private Vector hitNumbers.
     */
    private static int hitNumbers(Mob mob) {
        try {
            Field field = Mob.class.getDeclaredField("hitNumbers");
            field.setAccessible(true);
            return ((Vector) field.get(mob)).size();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here rather than counting zero.
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field that the test cannot reach, declared by the object's class or one above it. */
    private static void set(Object o, String name, Object value) {
        // Starts at the runtime class, so a field declared by a superclass is found too.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void skillAndAttackKillAWolfThenTheHeroDies() {
        hero = Route.onMap();
        Npc wolf = monster(200, 400);
        // About (208, 392), beside the wolf nearest (200, 400).
        Route.walk(Launch.LEFT, () -> hero.position.x <= 208);
        Route.walk(Launch.DOWN, () -> hero.position.y >= 392);

        // the first skill icon of the HUD casts skill 0: mana goes, a ring hits around the hero
        int mana = hero.mana;
        Launch.tap(416, 309);
        assertTrue(Launch.until(() -> hero.mana < mana, 5));

        // an item's 必掉金钱 (config slot 26) makes every kill drop gold
        Hero.config.values[26] = 1;
        boolean numbers = false;
        // priority is the wolf's hit points; it stops at 1 after the killing hit, and 20 rounds
        // bound the loop.
        for (int i = 0; i < 20 && wolf.priority > 1; i++) {
            Launch.key(Launch.FIRE, 2);
            // Sampled every round because the numbers are gone again by the end.
            numbers |= hitNumbers(wolf) > 0;
        }
        Hero.config.values[26] = 0;
        assertTrue("damage numbers over the wolf", numbers);
        assertEquals("the killing hit leaves the wolf at 1", 1, wolf.priority);
        assertEquals("a level 5 wolf gives a level", 2, hero.level);
        boolean gold = false;
        for (Object o : ObjectRegistry.getAll()) {
            // The drop is 5 gold per wolf level: a level 5 wolf gives 25.
            gold |= o instanceof Pickup && ((Pickup) o).coins == 5 * wolf.level;
        }
        assertTrue("the wolf dropped its gold", gold);
        assertTrue("the gold flies to the hero", Launch.until(() -> hero.score == 5 * wolf.level, 40));
        assertTrue("the dead wolf is passed through", Launch.until(() -> !wolf.isSolid(), 40));

        // the next wolf: with no hit points left, its bite runs the death script
        Route.walk(Launch.RIGHT, () -> hero.position.x >= 336);
        Route.walk(Launch.DOWN, () -> hero.position.y >= 416);
        // With 1 hit point left, the next bite empties the hero.
        hero.priority = 1;
        assertTrue(Launch.until(() -> "/buy.s".equals(BaseScreen.session.getCurrentScript()), 200));
        assertTrue("你被打败了 shows", Launch.until(() -> BaseScreen.paused, 10));
    }

    @Test
    public void hitsTakeHitPoints() {
        hero = Route.onMap();
        Npc target = new Npc();
        target.priority = 100;
        target.addHit(1, 10); // a type 1 hit counts double
        assertEquals(80, target.priority);
        target.addHit(2, 10);
        assertEquals(70, target.priority);
        // with hitsToKill set, every hit takes that share of the full hit points
        target.maxHpCache = 60;
        target.hitsToKill = 3;
        target.addHit(1, 1, 0);
        assertEquals(50, target.priority);

        // Every change to the hero below is saved and undone inside the lock, so later tests start
        // from the same hero.
        synchronized (mid.canvas) {
            byte[] saved = save();
            int full = hero.priority = hero.getMaxHp();
            Npc wolf = new Npc();
            wolf.baseAttack = 100;
            hero.addHit(0, 10); // the hero's own hit points go only through takeDamage
            assertEquals(full, hero.priority);
            hero.takeHit(wolf); // attack less the hero's magic attack
            // E.g. with a magic attack of 30, a bite of 100 takes 70.
            assertEquals(full - (100 - hero.getMagicAttack()), hero.priority);
            wolf.hitsToKillHero = 8; // an eighth of the hero's hit points a bite
            int before = hero.priority;
            hero.sufferAttack(wolf);
            // Integer division: a max of 100 loses 12 a bite.
            assertEquals(before - hero.getMaxHp() / 8, hero.priority);
            restore(saved);
        }
    }

    @Test
    public void experienceRaisesLevels() {
        hero = Route.onMap();
        synchronized (mid.canvas) {
            byte[] saved = save();
            int level = hero.level;
            int maxHp = hero.getMaxHp();
            int count = GameScreen.levelUpCount;
            // At the starting level the next level costs level * 2600.
            assertEquals(level * 2600, hero.getExpToNext());
            // Lowered first so the heal of the level-up shows.
            hero.priority = 1;
            // Two levels, with exp left at 0.
            hero.gainExp(2);
            assertEquals(level + 2, hero.level);
            assertEquals(0, hero.exp);
            // Two levels of 8 each: 16.
            assertEquals("a warrior gains 8 hit points a level", maxHp + 16, hero.getMaxHp());
            assertEquals("a level-up heals", hero.getMaxHp(), hero.priority);
            assertEquals(count + 2, GameScreen.levelUpCount);
            hero.level = 21;
            // Levels from 21 use 3000 per level; from 41 the factor is 2600 again.
            assertEquals(21 * 3000, hero.getExpToNext());
            hero.level = 41;
            assertEquals(41 * 2600, hero.getExpToNext());
            restore(saved);
        }
    }

    @Test
    public void knockbacksJumpsAndSleepers() {
        hero = Route.onMap();
        synchronized (mid.canvas) {
            // a knockback of -6 with no count halves 6, 3, 1: three steps, as one of 6 does
            Npc wolf = new Npc();
            wolf.readAttack(new Command(BaseScreen.session, "-6"));
            assertEquals(3, wolf.remaining);

            // a sleeping actor is ready (slot 23) only near the hero
            wolf.sleeping = true;
            wolf.cooldown = -1;
            set(wolf, "atEnd", true);
            Slot slot = new Slot(0);
            slot.offset = 23;
            wolf.onMessage(slot, 1);
            assertEquals("away", 0, slot.value);
            // A 20x20 box centred on the hero.
            wolf.attackRangeX.setPosition(hero.position.x - 10, hero.position.y - 10);
            wolf.attackRangeX.setSize(20, 20);
            wolf.onMessage(slot, 1);
            assertEquals("near", 1, slot.value);

            // its landing by the hero bites him once, however many sprites the map has
            byte[] saved = save();
            int full = hero.priority = hero.getMaxHp();
            // One bite then takes exactly 10, since a bite is attack less magic attack; a second
            // bite would show as 20.
            wolf.baseAttack = hero.getMagicAttack() + 10;
            wolf.landingRange = 10;
            set(wolf, "delayTimer", 1);
            wolf.tickMove();
            int bitten = full - hero.priority;
            // Restored before the assert, so a failure still leaves the hero as he was.
            restore(saved);
            assertEquals(10, bitten);
        }
    }

    @Test
    public void effectsKeepTheirTimeAndPath() {
        hero = Route.onMap();
        synchronized (mid.canvas) {
            // a hero of an unknown class plays as class 1
            byte heroClass = BaseScreen.scale;
            // The constructor overwrites BaseScreen.scale; finally puts back the class of the
            // running hero.
            try {
                new Hero(0);
                assertEquals(1, BaseScreen.scale);
            } finally {
                BaseScreen.scale = heroClass;
            }

            hero.addEffect(null, true); // no hit data: nothing to apply
            new SkillEffect(new int[]{3, 0, 0}, null, false).applyEffect(); // no unit: nothing to slow

            // a skill effect that follows the hero (state 3) lasts its 10 frames
            com.game.effect.Skill effect = new com.game.effect.Skill();
            set(effect, "actionState", (byte) 3);
            effect.priority = 10;
            // Kept invisible while draw is called with a null Graphics.
            effect.setActive(true);
            effect.setVisible(false);
            int frames = 0;
            while (!effect.isFinished()) {
                effect.draw(null);
                frames++;
            }
            // The effect's priority of 10 is its length in frames.
            assertEquals(10, frames);

            // a path of period 1 takes a point a frame
            effect = new com.game.effect.Skill();
            set(effect, "path", new int[][]{{0, 0, 0, 0}, {5, 7, 0, 0}});
            set(effect, "pathPeriod", 1);
            set(effect, "moveMode", 1);
            effect.priority = 10;
            effect.setActive(true);
            effect.setVisible(false);
            // With period 1, two frames reach the second point's x of 5.
            effect.draw(null);
            effect.draw(null);
            assertEquals(5, effect.position.x);
        }
    }

    private static byte[] save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // saveState and readState form a round trip of the hero's state.
        hero.saveState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static void restore(byte[] saved) {
        hero.readState(new DataInputStream(new ByteArrayInputStream(saved)));
    }
}
