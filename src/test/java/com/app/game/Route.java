package com.app.game;

import static org.junit.Assert.assertTrue;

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
    public static final int STORAGE = 80, SAVE = 160, DEMO = 320, SHOP = 400, COMPOSE = 480;

    private Route() {
    }

    /** START, slot 0, hero 1; then waits until the map's script is idle, so pads react. */
    public static void newGame() {
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 100));
        Launch.key(Launch.FIRE);
        Launch.frames(5);
        Launch.key(Launch.FIRE);
        Launch.frames(5);
        Launch.key(Launch.FIRE);
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2 && BaseScreen.session.isActive(), 200));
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
        Launch.frames(1);
    }

    /** Steps with the key until the condition holds. */
    public static void walk(int key, BooleanSupplier there) {
        for (int i = 0; i < 80 && !there.getAsBoolean(); i++) {
            Launch.key(key);
        }
        assertTrue(there.getAsBoolean());
    }

    /** Walks onto the pad at x, until its script starts (no key more), and waits for its first dialog. */
    public static void toPad(int x) {
        walk(Launch.DOWN, () -> y() >= 192);
        if (x() < x) {
            walk(Launch.RIGHT, () -> x() >= x);
        } else {
            walk(Launch.LEFT, () -> x() <= x);
        }
        walk(Launch.UP, () -> !BaseScreen.session.isActive() || top() != null);
        assertTrue(Launch.until(() -> top() != null, 20));
    }

    /** Closes the speaker's dialog (a key first shows the whole text), and waits for what follows. */
    public static void talk() {
        for (int i = 0; i < 6 && top() instanceof TypewriterDialog; i++) {
            Launch.key(Launch.FIRE);
        }
        Launch.frames(2);
    }

    /** Closes a hint popup (it takes a tap once it has shown), tapping where no screen has a button. */
    public static void hint() {
        for (int i = 0; i < 20 && top() instanceof MessagePopup; i++) {
            Launch.tap(240, 200);
        }
    }

    /** The bottom-right soft key (back) of the shop and compose lists. */
    public static void back() {
        Launch.tap(460, 308);
    }
}
