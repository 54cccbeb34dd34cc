package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.game.Inventory;
import com.app.game.Route;
import com.game.ai.AboutScreen;
import com.game.ai.ListMenu;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;
import com.minozo.dark3.mid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The white pad runs ev_demo.s, a typewriter dialog (cmd 4) and
 * a list (cmd 30) whose entries send the other script screens and commands. The yellow shop pad
 * next to it re-arms the white pad (a pad runs once until another one is entered).
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptScreensTest {
    /** Back from the shop pad to the white pad and its list; picks the entry. */
    private static void demo(int entry) {
        // Entering the shop pad re-arms the white pad, which otherwise runs only once.
        Route.walk(Launch.RIGHT, () -> Route.top() instanceof TypewriterDialog); // the shop's greeting
        Route.press(() -> Route.top() instanceof ListMenu);
        // UP from the first entry wraps to the last one, 离开; 10 presses bound the search.
        for (int i = 0; i < 10 && !((ListMenu) Route.top()).getSelectedItem().equals("离开"); i++) {
            Launch.key(Launch.UP); // wraps to the last entry
        }
        Route.press(() -> Route.top() == null);
        Route.walk(Launch.LEFT, () -> Route.top() instanceof TypewriterDialog);
        Route.press(() -> Route.top() instanceof ListMenu);
        // entry is the list index; DOWN moves to it within 10 presses.
        for (int i = 0; i < 10 && ((ListMenu) Route.top()).getSelectedIndex() != entry; i++) {
            Launch.key(Launch.DOWN);
        }
        Launch.key(Launch.FIRE);
    }

    @Test
    public void demoPadSendsEveryScriptScreen() {
        Route.newGame();
        Route.walk(Launch.RIGHT, () -> Route.top() != null);
        assertTrue(Route.top() instanceof TypewriterDialog);
        int line = BaseScreen.session.getLineIndex();
        Launch.frames(5);
        // The line index staying put for 5 frames shows that the script waits on its dialog.
        assertEquals("the script waits for its dialog", line, BaseScreen.session.getLineIndex());
        Route.press(() -> !(Route.top() instanceof TypewriterDialog));
        assertTrue("closing the dialog resumed its script at the list", Route.top() instanceof ListMenu);

        // 对话与提示: a second dialog, then the hint of cmd 24
        Launch.key(Launch.FIRE);
        Route.press(() -> Route.top() instanceof MessagePopup);
        // The list stores the chosen index under "select" in the session.
        assertEquals(0, BaseScreen.session.get("select"));
        Route.press(() -> Route.top() == null);

        // 奖励与掉落: gold (7), goods (8), a coin pickup flying in with floating text (37), an item pickup (39)
        demo(3);
        // The gold comes partly from a pickup that flies in, so the total is waited for.
        assertTrue(Launch.until(() -> BaseScreen.game.score == 600, 60));
        assertTrue(Inventory.countUnits(0) >= 3 && Inventory.countUnits(6) >= 5);

        demo(2); // 关于面板 (55); a tap returns
        assertTrue(Launch.until(() -> Route.top() instanceof AboutScreen, 10));
        Launch.tap(240, 160);
        assertTrue(Launch.until(() -> Route.top() == null, 10));

        demo(1); // 滚动字幕 (6) scrolls up; the right soft key skips it
        assertTrue(Launch.until(() -> Route.top() instanceof CreditsScreen, 10));
        Launch.frames(10);
        Launch.tap(470, 310);
        assertTrue(Launch.until(() -> Route.top() == null, 10));

        int points = BaseScreen.skillPoints;
        demo(6); // 其他指令: 9, 44, 29, 26, 38, 41, 18 and 12 (hints), 49, 33, 20, -101, 45
        assertTrue(Launch.until(() -> Route.top() instanceof MessagePopup, 20));
        assertEquals(points + 1, BaseScreen.skillPoints);
        // Another 100 gold on top of the 600 from the reward entry.
        assertEquals(700, BaseScreen.game.score);
        // The hero's hit points are back at their maximum.
        assertEquals(BaseScreen.game.getMaxHp(), BaseScreen.game.priority);
        Route.press(() -> Route.top() == null);

        // a hint after a popup that waits for a key closes by itself
        synchronized (mid.canvas) {
            // A popup that waits for a key; the hint after it must still close by itself.
            BaseScreen.showPopup(null, "等一个键", true);
        }
        Launch.frames(20);
        Route.hint();
        assertTrue(Launch.until(() -> Route.top() == null, 20));
        synchronized (mid.canvas) {
            BaseScreen.showHint("提示");
        }
        assertTrue(Launch.until(() -> Route.top() instanceof MessagePopup, 5));
        // Closes without a key within 120 frames.
        assertTrue("the hint closes without a key", Launch.until(() -> Route.top() == null, 120));
    }
}
