/*
 * Drives the app from launch through the main menu and new-game screens to the first map. It
 * checks that losing window focus stops the music in the menu and freezes every sprite during
 * play, and that regaining focus restarts both. The places helper turns every registered sprite's
 * coordinates into one string, so movement is detected by comparing two snapshots rather than by
 * following any one sprite.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sprite.ObjectRegistry;
import com.game.sprite.Sprite;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Losing the window focus stops the music and pauses the game, regaining resumes;
 * new game goes slot list (-4), hero choice (-5), loading screen, first map with its scripts
 * running.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameTest {
    /** Where everyone on the map stands. */
    private static String places() {
        StringBuilder places = new StringBuilder();
        // Iterates over an array taken from the registry rather than the registry itself, while
        // the game keeps running.
        for (Object o : ObjectRegistry.getAll().toArray()) {
            places.append(((Sprite) o).getPosition().x).append(',').append(((Sprite) o).getPosition().y).append(' ');
        }
        return places.toString();
    }

    @Test
    public void focusThenNewGameToMap() {
        Launch.start();
        // State -3 is the screen where the first FIRE acts as START; its music must already be
        // playing before focus is taken away.
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 50));
        assertTrue(BaseScreen.musicPlayer.isPlaying());
        Launch.controller.windowFocusChanged(false);
        assertFalse(BaseScreen.musicPlayer.isPlaying());
        Launch.controller.windowFocusChanged(true);
        assertTrue(BaseScreen.musicPlayer.isPlaying());

        Launch.key(Launch.FIRE); // START
        assertEquals(-4, BaseScreen.sceneState);
        Launch.key(Launch.FIRE); // slot 0, empty
        assertEquals(-5, BaseScreen.sceneState);
        Launch.key(Launch.DOWN);
        Launch.key(Launch.FIRE); // hero 2
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 100));
        assertFalse("the loading screen's transition ran to its end", BaseScreen.loadingScreen.active);
        assertTrue(BaseScreen.worldMap.isLoaded());
        assertEquals(2, BaseScreen.scale);
        assertEquals(240, BaseScreen.game.getPosition().x);
        assertEquals(160, BaseScreen.game.getPosition().y);

        // the villagers' scripts make them walk about
        String start = places();
        // The map's NPC scripts move sprites on their own, so some coordinate in the snapshot must
        // change within the limit.
        assertTrue(Launch.until(() -> !places().equals(start), 150));

        Launch.controller.windowFocusChanged(false);
        // Two frames give the game loop time to see the focus loss before paused is checked and
        // the baseline snapshot is taken.
        Launch.frames(2);
        assertTrue(BaseScreen.paused);
        String paused = places();
        Launch.frames(10);
        // Ten more frames with identical positions show that no script moves anyone while the game
        // is paused.
        assertEquals(paused, places());

        Launch.controller.windowFocusChanged(true);
        // Regaining focus alone, with no key press, must unpause play so that some sprite moves
        // again.
        assertTrue(Launch.until(() -> !places().equals(paused), 80));
        assertFalse(BaseScreen.paused);
    }
}
