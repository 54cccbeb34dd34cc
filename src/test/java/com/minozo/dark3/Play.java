package com.minozo.dark3;

import android.graphics.Bitmap;

import cn.cmgame.billing.api.GameInterface;

import com.game.core.GameScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the game through its own application and activity, plays the steps
 * given in the system property "play" and saves frames as target/frames/NAME.png. Steps, separated
 * by spaces:
 *   wait:N                          let N frames (80 ms each) pass
 *   up down left right fire         press and release a DPAD key; KEY:N holds it for N frames
 *   tap:X,Y                         tap the 480x320 game screen
 *   shot:NAME                       save the current frame
 *   restart                         quit as the menu's EXIT does and start again
 *   focus:off focus:on              lose or regain the window focus
 * -Dsound=off makes the SDK report sound off, so the game starts at the sound question.
 * mvn test -Dtest=Play -Dplay="wait:30 shot:menu fire wait:5 shot:slots"
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
    private static final String[] KEYS = {"up", "down", "left", "right", "fire"};

    @Test
    public void play() throws Exception {
        // Set before the game starts, since this setting decides whether the game opens at the
        // sound question.
        GameInterface.answerMusicEnabled(!"off".equals(System.getProperty("sound")));
        Launch.start();
        // Trimming keeps leading spaces from producing an empty first step. An empty property
        // still gives one empty step, which throws as unknown.
        for (String step : System.getProperty("play", "wait:30 shot:start").trim().split("\\s+")) {
            // A limit of 2 keeps later colons in the argument, so "shot:a:b" saves a:b.png. Steps
            // that need an argument but have none throw ArrayIndexOutOfBoundsException.
            String[] parts = step.split(":", 2);
            // The index is added to Launch.UP, so KEYS must follow the order of the key constants:
            // "fire" is UP + 4.
            int key = Arrays.asList(KEYS).indexOf(parts[0]);
            if (key >= 0) {
                Launch.key(Launch.UP + key, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
            } else if (parts[0].equals("wait")) {
                Launch.frames(Integer.parseInt(parts[1]));
            } else if (parts[0].equals("tap")) {
                String[] xy = parts[1].split(",");
                Launch.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            } else if (parts[0].equals("restart")) {
                Launch.restart();
            } else if (parts[0].equals("focus")) {
                // Any argument other than "on" loses the focus.
                Launch.controller.windowFocusChanged(parts[1].equals("on"));
            } else if (parts[0].equals("shot")) {
                File file = new File("target/frames/" + parts[1] + ".png");
                // The folder is made on the first shot. A failed mkdirs surfaces as the
                // FileOutputStream exception.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Launch.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("frame " + file + " (sceneState " + GameScreen.sceneState + ")");
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }
        System.out.println("sceneState " + GameScreen.sceneState + ", activity finishing "
                + Launch.controller.get().isFinishing());
    }
}
