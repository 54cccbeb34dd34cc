package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;

import com.game.core.BaseScreen;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * With the SDK's sound setting off the game asks first (state -2); the answer, the menu's
 * sound item and the settings screen (-6) switch the music (assets music/1.mp3).
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    private static boolean musicPlays() {
        return BaseScreen.musicPlayer.isPlaying();
    }

    @Test
    public void soundQuestionMenuToggleAndSettingsSwitchMusic() {
        // Set before start, so the game opens on the sound question (-2) with the music still off.
        GameInterface.answerMusicEnabled(false);
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -2, 50));
        assertFalse(musicPlays());
        Launch.tap(20, 300); // left soft key: yes
        assertEquals(-3, BaseScreen.sceneState);
        assertTrue(musicPlays());

        Launch.tap(240, 210); // SOUND ON/OFF
        assertFalse(musicPlays());
        // The menu background's frame follows the sound item: 6 while off, 0 while on.
        assertEquals(6, BaseScreen.menuScreen.background.getSequenceIndex());
        Launch.tap(240, 210);
        assertTrue(musicPlays());
        assertEquals(0, BaseScreen.menuScreen.background.getSequenceIndex());

        // the settings screen (-6) that the green pad's script opens; the map stopped the music
        Launch.tap(240, 96); // START
        Launch.key(Launch.FIRE);
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 100));
        // UP repeats until the green pad's script opens settings; the bound of 30 lets a missed
        // pad fail the assert instead of looping.
        for (int i = 0; i < 30 && BaseScreen.sceneState != -6; i++) {
            Launch.key(Launch.UP);
        }
        assertEquals(-6, BaseScreen.sceneState);
        assertFalse(musicPlays());
        // The same point toggles each time: on, then off.
        Launch.tap(240, 160);
        assertTrue(musicPlays());
        Launch.tap(240, 160);
        assertFalse(musicPlays());
        Launch.tap(470, 310); // back
        assertEquals(2, BaseScreen.sceneState);
    }
}
