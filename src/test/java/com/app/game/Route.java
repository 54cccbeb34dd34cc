package com.app.game;

import static org.junit.Assert.assertTrue;

import com.game.battle.Hero;
import com.game.core.BaseScreen;
import com.game.core.GameScreen;
import com.game.core.MessagePopup;
import com.game.core.TypewriterDialog;
import com.minozo.dark3.Launch;
import com.minozo.dark3.mid;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Plays the first map as a user does: a new game from the menu, then walks to the village pads.
 * The pads lie on the road (y 144-176); the hero leaves the road southwards, walks along the grass
 * and steps up onto the pad, so he crosses no other pad.
 */
public final class Route {
    /**
     * Pad x positions along the road, 80 pixels apart.
     */
    public static final int STORAGE = 80, SAVE = 160, DEMO = 320, SHOP = 400, COMPOSE = 480;

    private Route() {
    }

    /** START, slot 0, hero 1; then waits until the map's script is idle, so pads react. */
    public static void newGame() {
        Launch.start();
        // -3 is the main menu.
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 100));
        Launch.key(Launch.FIRE);
        // A few frames between keys let each FIRE reach the screen the previous key opened.
        Launch.frames(5);
        Launch.key(Launch.FIRE);
        Launch.frames(5);
        Launch.key(Launch.FIRE);
        // Pads start their scripts only once the session is idle.
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2 && BaseScreen.session.isIdle(), 200));
    }

    /** A new game the first time; the tests of a class go on in the game that then runs. */
    public static Hero onMap() {
        // Later calls keep the position and state left by earlier tests in the class.
        if (mid.instance == null) {
            newGame();
        }
        return BaseScreen.game;
    }

    public static int x() {
        return BaseScreen.game.getPosition().x;
    }

    public static int y() {
        return BaseScreen.game.getPosition().y;
    }

    /** The screen on top of the engine's dialog stack, or null. */
    public static Object top() {
        try {
            // dialogs is private and read by reflection; renaming it makes every caller throw
            // IllegalStateException.
            Field dialogs = GameScreen.class.getDeclaredField("dialogs");
            dialogs.setAccessible(true);
            Vector<?> open = (Vector<?>) dialogs.get(mid.engine);
            return open.isEmpty() ? null : open.lastElement();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the screen is on top and has been drawn once. */
    public static void opened(Class<?> screen) {
        assertTrue(Launch.until(() -> screen.isInstance(top()), 20));
        // One frame so the screen is drawn before the next key or tap.
        Launch.frames(1);
    }

    /** Steps with the key until the condition holds. */
    public static void walk(int key, BooleanSupplier there) {
        walk(key, 1, there);
    }

    /** Steps with the key, held for the given frames a step, until the condition holds. */
    public static void walk(int key, int hold, BooleanSupplier there) {
        // At most 80 steps; a stuck walk then fails on the assert instead of looping forever.
        for (int i = 0; i < 80 && !there.getAsBoolean(); i++) {
            Launch.key(key, hold);
        }
        assertTrue("never got there", there.getAsBoolean());
    }

    /** Presses fire, a dialog line at a time, until the script has done what it answers to. */
    public static void press(BooleanSupplier done) {
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            Launch.key(Launch.FIRE);
            // Each press gives the script up to 10 frames to answer.
            Launch.until(done, 10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Walks onto the pad at x, until its script starts (no key more), and waits for its first dialog. */
    public static void toPad(int x) {
        // y 192 is below the road (144-176), so the sideways walk crosses no pad.
        walk(Launch.DOWN, () -> y() >= 192);
        if (x() < x) {
            walk(Launch.RIGHT, () -> x() >= x);
        } else {
            walk(Launch.LEFT, () -> x() <= x);
        }
        // Stops as soon as the script runs or a screen opens, so no further up key reaches it.
        walk(Launch.UP, () -> !BaseScreen.session.isIdle() || top() != null);
        assertTrue(Launch.until(() -> top() != null, 20));
    }

    /** Closes the speaker's dialog (a key first shows the whole text), and waits for what follows. */
    public static void talk() {
        // At most 6 presses: the first shows the whole text, the next closes the dialog.
        for (int i = 0; i < 6 && top() instanceof TypewriterDialog; i++) {
            Launch.key(Launch.FIRE);
        }
        Launch.frames(2);
    }

    /** Closes a hint popup (it takes a tap once it has shown), tapping where no screen has a button. */
    public static void hint() {
        // At most 20 taps, since the popup ignores taps until it has shown.
        for (int i = 0; i < 20 && top() instanceof MessagePopup; i++) {
            Launch.tap(240, 200);
        }
    }

    /** The merchant's greeting closes and the list item is chosen: its shop opens. */
    public static void shopList(int downs) {
        toPad(SHOP);
        talk();
        for (int i = 0; i < downs; i++) {
            Launch.key(Launch.DOWN);
        }
        Launch.key(Launch.FIRE);
        opened(ShopScreen.class);
    }

    /** The bottom-right soft key (back) of the shop and compose lists; play goes on. */
    public static void back() {
        // (460, 308) lies inside the bottom-right soft key.
        Launch.tap(460, 308);
        // paused clears once the list has closed.
        assertTrue(Launch.until(() -> !BaseScreen.paused, 20));
    }
}
