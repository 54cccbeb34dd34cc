package com.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.game.Route;
import com.game.core.BaseScreen;
import com.game.core.TypewriterDialog;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The red pad's purchase (cmd 54, action 0) and the revive after death (buy.s, action 4).
 * The SMS stand-in answers unpaid, so buying does nothing and back cancels: no "buy", no
 * hasBought; the cancelled revive clears the scene and reloads the map. Only the test's own
 * answerPaid(true) makes the purchase go through.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    private static int buy() {
        return BaseScreen.session.get("buy");
    }

    /** From the start (240, 160) onto the red pad (304-336, 64-96), past its dialog. */
    private static void redPad() {
        // Up to y 120 first, then right to x 312, inside the pad's 304-336.
        Route.walk(Launch.UP, () -> Route.y() <= 120);
        Route.walk(Launch.RIGHT, () -> Route.x() >= 312);
        // Walks up until the pad's dialog opens.
        Route.walk(Launch.UP, () -> Route.top() != null);
        Route.press(() -> Route.top() instanceof PurchaseScreen);
    }

    @Test
    public void unpaidPurchaseCancelsAndOnlyPaymentUnlocks() {
        Route.newGame();

        redPad();
        Launch.key(Launch.FIRE); // 购买: the request goes out, no answer comes
        // Neither the key nor this tap gets an answer, so PurchaseScreen stays on top.
        Launch.tap(460, 310);
        Launch.frames(3);
        assertTrue(Route.top() instanceof PurchaseScreen);
        Launch.tap(20, 310); // 返回
        // Cancelling clears the whole session.
        assertTrue(Launch.until(() -> Route.top() == null && BaseScreen.session.isEmpty(), 20));
        assertEquals(0, buy());
        assertFalse(BaseScreen.audio.hasBought);

        // among the wolves until the hero falls: buy.s offers the revive
        Route.walk(Launch.DOWN, () -> Route.y() >= 120);
        Route.walk(Launch.LEFT, () -> Route.x() <= 200);
        Route.walk(Launch.DOWN, () -> Route.y() >= 392);
        // temp 3 marks the fall; up to 500 frames allowed.
        assertTrue("the hero never fell", Launch.until(() -> BaseScreen.session.get("temp") == 3, 500));
        assertTrue(Launch.until(() -> Route.top() instanceof TypewriterDialog, 20));
        Route.press(() -> Route.top() instanceof PurchaseScreen);
        Launch.tap(20, 310);
        // The reload puts the hero back at the start, (240, 160).
        assertTrue("the map was not reloaded", Launch.until(() -> BaseScreen.sceneState == 2
                && BaseScreen.worldMap.isLoaded() && BaseScreen.session.isEmpty() && Route.y() == 160, 60));
        assertEquals(240, Route.x());
        assertEquals(0, BaseScreen.session.get("temp"));
        assertFalse(BaseScreen.audio.hasBought);

        // Static and shared by later tests; the finally block sets it back to unpaid.
        javax.wireless.messaging.a.answerPaid(true);
        try {
            redPad();
            Launch.key(Launch.FIRE);
            assertTrue(Launch.until(() -> BaseScreen.audio.hasBought, 10));
            // The paid purchase sets buy to 1.
            assertEquals(1, buy());
            assertTrue("no thanks after paying", Launch.until(() -> Route.top() instanceof TypewriterDialog, 10));
        } finally {
            javax.wireless.messaging.a.answerPaid(false);
        }
    }
}
