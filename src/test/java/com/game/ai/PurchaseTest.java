package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.core.BaseScreen;
import com.game.core.TypewriterDialog;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 21: the red pad's purchase (pc 54, action 0) and the revive after death (buy.s, action 4).
 * The SMS stand-in answers unpaid, so buying does nothing and back cancels: no "buy", no
 * hasBought; the cancelled revive clears the scene and reloads the map. Only the test's own
 * answerPaid(true) makes the purchase go through.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    private static Object top() {
        try {
            Field field = com.game.core.GameScreen.class.getDeclaredField("dialogs");
            field.setAccessible(true);
            Vector dialogs = (Vector) field.get(BaseScreen.audio);
            return dialogs.isEmpty() ? null : dialogs.lastElement();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void walk(int key, BooleanSupplier there) {
        for (int i = 0; i < 40 && !there.getAsBoolean(); i++) {
            Launch.key(key);
        }
        assertTrue("never got there", there.getAsBoolean());
    }

    private static void press(BooleanSupplier done) {
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            Launch.key(Launch.FIRE);
            Launch.until(done, 5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int x() {
        return BaseScreen.game.getPosition().x;
    }

    private static int y() {
        return BaseScreen.game.getPosition().y;
    }

    private static int buy() {
        return BaseScreen.session.indexOf("buy");
    }

    /** From the start (240, 160) onto the red pad (304-336, 64-96), past its dialog. */
    private static void redPad() {
        walk(Launch.UP, () -> y() <= 120);
        walk(Launch.RIGHT, () -> x() >= 312);
        walk(Launch.UP, () -> top() != null);
        press(() -> top() instanceof PurchaseScreen);
    }

    @Test
    public void unpaidPurchaseCancelsAndOnlyPaymentUnlocks() {
        Launch.start();
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -3, 150));
        Launch.key(Launch.FIRE); // START
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -4, 30));
        Launch.key(Launch.FIRE); // slot 0
        assertTrue(Launch.until(() -> BaseScreen.sceneState == -5, 30));
        Launch.key(Launch.FIRE); // hero 1
        assertTrue(Launch.until(() -> BaseScreen.sceneState == 2, 300));

        redPad();
        Launch.key(Launch.FIRE); // 购买: the request goes out, no answer comes
        Launch.tap(460, 310);
        Launch.frames(3);
        assertTrue(top() instanceof PurchaseScreen);
        Launch.tap(20, 310); // 返回
        assertTrue(Launch.until(() -> top() == null && BaseScreen.session.isEmpty(), 20));
        assertEquals(0, buy());
        assertFalse(BaseScreen.audio.hasBought);

        // among the wolves until the hero falls: buy.s offers the revive
        walk(Launch.DOWN, () -> y() >= 120);
        walk(Launch.LEFT, () -> x() <= 200);
        walk(Launch.DOWN, () -> y() >= 392);
        assertTrue("the hero never fell", Launch.until(() -> BaseScreen.session.indexOf("temp") == 3, 500));
        assertTrue(Launch.until(() -> top() instanceof TypewriterDialog, 20));
        press(() -> top() instanceof PurchaseScreen);
        Launch.tap(20, 310);
        assertTrue("the map was not reloaded", Launch.until(() -> BaseScreen.sceneState == 2
                && BaseScreen.worldMap.isLoaded() && BaseScreen.session.isEmpty() && y() == 160, 60));
        assertEquals(240, x());
        assertEquals(0, BaseScreen.session.indexOf("temp"));
        assertFalse(BaseScreen.audio.hasBought);

        javax.wireless.messaging.a.answerPaid(true);
        try {
            redPad();
            Launch.key(Launch.FIRE);
            assertTrue(Launch.until(() -> BaseScreen.audio.hasBought, 10));
            assertEquals(1, buy());
            assertTrue("no thanks after paying", Launch.until(() -> top() instanceof TypewriterDialog, 10));
        } finally {
            javax.wireless.messaging.a.answerPaid(false);
        }
    }
}
