package com.game.core;

import static org.junit.Assert.assertEquals;

import com.app.game.Route;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The green pad north of the start sends script cmd 56, which opens the sound settings
 * (state -6) over the game; the left soft key switches the music, the right one returns to play.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundSettingsTest {
    @Test
    public void soundPadSwitchesMusicAndReturnsToPlay() {
        Route.newGame();
        Route.walk(Launch.UP, () -> BaseScreen.sceneState == -6);
        // Opening the settings keeps the state they opened over; 2 is the map in play, which the
        // right soft key restores.
        assertEquals(2, BaseScreen.savedState);
        boolean music = BaseScreen.musicPlayer.isPlaying();
        // The bottom-left corner of the 480x320 screen is the left soft key; a second tap must
        // bring the music back to where it started.
        Launch.tap(20, 300);
        assertEquals(!music, BaseScreen.musicPlayer.isPlaying());
        Launch.tap(20, 300);
        assertEquals(music, BaseScreen.musicPlayer.isPlaying());

        Launch.tap(460, 300);
        assertEquals(2, BaseScreen.sceneState);
        int y = Route.y();
        Route.walk(Launch.DOWN, () -> Route.y() > y); // play goes on
    }
}
