package com.minozo.dark3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.game.core.BaseScreen;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.graphics.BaseCanvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as Android does (the manifest's application, then the activity mid) and feeds
 * it input the way Android would: DPAD keys to the focused GameView, taps scaled to the view.
 * The game thread runs in real time, about 12 frames a second.
 */
public final class Launch {
    public static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            FIRE = KeyEvent.KEYCODE_DPAD_CENTER;

    public static ActivityController<mid> controller;
    static View view;

    public static mid start() {
        // Robolectric's MediaPlayer plays only sources that it has media info for
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(mid.class).setup();
        // The decor's focused view takes the taps; it exists only after setup().
        view = controller.get().getWindow().getDecorView().findFocus();
        return controller.get();
    }

    /** Quits the way the menu's EXIT does, waits for the game thread to end, then starts again. */
    public static mid restart() {
        if (mid.instance != null) {
            mid.instance.exitGame();
        }
        // Twenty frames to end before a fresh start replaces controller and view.
        assertTrue("the game thread did not end", until(() -> !mid.canvas.gameThread.isAlive(), 20));
        return start();
    }

    /** Presses a DPAD key, holds it for the given frames, releases it. */
    public static void key(int code, int frames) {
        dispatchKey(KeyEvent.ACTION_DOWN, code);
        frames(frames);
        dispatchKey(KeyEvent.ACTION_UP, code);
        // One frame after the release lets the game see the key go up.
        frames(1);
    }

    public static void key(int code) {
        key(code, 1);
    }

    private static void dispatchKey(int action, int code) {
        controller.get().dispatchKeyEvent(new KeyEvent(action, code));
        // Runs what the main looper has queued, so that the event reaches the game before the test
        // goes on.
        idle();
    }

    /** Taps a point of the 480x320 game screen. */
    public static void tap(int x, int y) {
        tap(x, y, 1);
    }

    /** Holds a finger on a point of the 480x320 game screen for the given frames. */
    public static void tap(int x, int y, int frames) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(frames);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    private static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                (x + 0.5f) * view.getWidth() / 480f, (y + 0.5f) * view.getHeight() / 320f, 0);
        view.dispatchTouchEvent(event);
        // An obtained event goes back to its pool and must not be used again.
        event.recycle();
        idle();
    }

    /** Lets n game frames pass; counted on the game's own frame counter, so load on the machine doesn't matter. */
    public static void frames(int n) {
        // The condition never holds, so all n frames pass unless the deadline comes first.
        until(() -> false, n);
    }

    /** Lets game frames pass until the condition holds; false if it never did within the frames. */
    public static boolean until(BooleanSupplier condition, int frames) {
        // Ends a stalled game thread's wait: 300 ms a frame plus 5 s, so 30 frames allow 14 s.
        long deadline = System.currentTimeMillis() + 300L * frames + 5000;
        int last = BaseScreen.frameCounter;
        // The counter goes up once a frame; script commands reset it, which counts as a frame too.
        for (int seen = 0; seen < frames && !condition.getAsBoolean() && System.currentTimeMillis() < deadline; ) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
            // Any change counts, not only a rise, so a reset by a script command is still a frame.
            if (BaseScreen.frameCounter != last) {
                last = BaseScreen.frameCounter;
                seen++;
            }
        }
        // Checked once more, as the loop may have ended on the deadline or the frame count.
        return condition.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A copy of the back buffer the game draws into. */
    public static Bitmap frame() {
        try {
            Field field = BaseCanvas.class.getDeclaredField("bitmap");
            field.setAccessible(true);
            // The same lock the tests hold while reading game state.
            synchronized (mid.canvas) {
                Bitmap bitmap = (Bitmap) field.get(mid.canvas);
                // An immutable copy, so later drawing does not change it.
                return bitmap.copy(bitmap.getConfig(), false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
