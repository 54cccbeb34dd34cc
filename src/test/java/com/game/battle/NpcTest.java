package com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.app.game.Route;
import com.game.sprite.BaseScreen;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Sprite;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * On the first map the chief stands and talks when the hero comes near, the villager
 * patrols his box, the guard calls out when the hero comes into sight, and the horse leads the
 * hero, who follows it under the keys, until its script lets him go.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpcTest {
    /**
     * The first sprite drawn from the sheet; an AssertionError names the sheet if there is none.
     */
    private static Npc npc(String sheet) {
        for (Object o : ObjectRegistry.getAll()) {
            if (sheet.equals(((Sprite) o).getResourceName())) {
                return (Npc) o;
            }
        }
        throw new AssertionError(sheet);
    }

    @Test
    public void standPatrolTalkGuardFollow() {
        Route.newGame();
        Hero hero = BaseScreen.game;
        Npc chief = npc("cz"), villager = npc("xl"), guard = npc("wb"), horse = npc("ma");

        // the chief talks once the hero is within 30 pixels, and stands where the map put him
        Route.walk(Launch.DOWN, () -> BaseScreen.paused);
        // The chief's script is in state 9 when his dialog has paused the game.
        assertEquals(9, chief.scriptState);
        Route.press(() -> !BaseScreen.paused);
        assertEquals(240, chief.position.x);
        assertEquals(250, chief.position.y);

        // the guard's script runs its "hero in sight" event (3) and puts up its bubble
        Route.walk(Launch.RIGHT, () -> hero.position.x >= 296);
        Route.walk(Launch.DOWN, () -> guard.scriptState == 3);
        assertEquals(320, guard.position.x);

        // the villager walks about his 160x60 patrol box around (440, 250), turning back once he
        // is out of it, so he is never more than one walk (up to 40 steps of 2) beyond it
        assertNotEquals(440 * 1000 + 250, villager.position.x * 1000 + villager.position.y);
        // Half the box (80 across, 30 down) plus one walk of up to 80 pixels.
        assertTrue(Math.abs(villager.position.x - 440) <= 80 + 80 && Math.abs(villager.position.y - 250) <= 30 + 80);

        // the horse: after its line the hero follows it 20 pixels to its left, the keys move it
        Route.walk(Launch.UP, () -> hero.position.y <= 192);
        Route.walk(Launch.RIGHT, () -> hero.position.x >= 560);
        Route.walk(Launch.DOWN, () -> BaseScreen.paused);
        Route.press(() -> !BaseScreen.paused);
        // The hero follows only after the horse's line closes, so the wait allows a few frames.
        assertTrue(Launch.until(() -> hero.followsLeader, 5));
        assertSame(horse, Npc.leader);
        int x = horse.position.x;
        // While following, the keys move the horse, and the hero keeps 20 pixels to its left.
        Launch.key(Launch.LEFT, 4);
        assertTrue(horse.position.x < x);
        assertEquals(horse.position.x - 20, hero.position.x);
        // The horse's script ends the follow by itself within 80 frames.
        assertTrue("the horse lets the hero go", Launch.until(() -> !hero.followsLeader, 80));
    }
}
