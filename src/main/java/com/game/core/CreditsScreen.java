/*
 * Shows text from a script command on a cleared screen, scrolling it 3 pixels up on each draw and
 * closing itself once the text has passed. The constructor reads the text and the skip flag, hides
 * the battle panel and pauses the owning session. Key 7 restores the panel and reports result 0 to
 * audio.handleDialogResult. Taps in the bottom-left and bottom-right 40 by 40 corners become keys
 * 6 and 7.
 */
package com.game.core;

import com.game.sprite.Command;
import com.game.sprite.ScriptEngine;

public final class CreditsScreen extends com.game.sprite.BaseScreen {

    public String text;
    public boolean canSkip;
    int scrollOffset = 0;
    private ScriptEngine owner;

    public CreditsScreen(ScriptEngine session) {
        this.owner = session;
        Command cmd = session.current();
        text = cmd.getText(0);
        canSkip = cmd.isTrue(1);
        scrollOffset = 0;
        audio.setBattlePanelVisible(false);
        session.pause();
    }

    @Override
    public final void onKey(int key) {
        switch (key) {
            // Only key 7 ends the screen. Key 6 from the left corner falls to default and does
            // nothing.
            case 7:
                audio.setBattlePanelVisible(true);
                audio.handleDialogResult(0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPointer(int x, int y) {
        boolean isHit;
        int key;
        isHit = checkHit(0, screenHeight - 40, 40, 40);
        if (isHit) {
            key = 6;
            onKey(key);
        } else {
            isHit = checkHit(screenWidth - 40, screenHeight - 40, 40, 40);
            if (isHit) {
                key = 7;
                onKey(key);
            }
        }
    }

    /**
     * 绘制向上滚动的文字，滚完后自动结束
     *
     * @param g
     */
    @Override
    public final void draw(javax.microedition.graphics.Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The text is split on '~' and by width, and it is split again on every frame.
        String[] lines = split(text, screenWidth - glyphWidth, '~');
        scrollOffset += 3;
        g.setClip(0, 0, screenWidth, screenHeight - fontHeight * 2);
        g.setColor(7961044);
        for (int i = 0; i < lines.length; ++i) {
            int lineY = screenHeight - fontHeight * 2 + (fontHeight + 2) * i - scrollOffset;
            g.drawString(lines[i], 5, lineY, 0);
        }
        int offset = scrollOffset;
        // Scrolling ends four line heights after the text. With 10 lines and a fontHeight of 14
        // the limit is 14 × 16 = 224 pixels, reached after 75 frames at 3 pixels each.
        int limit = (4 + lines.length) * (fontHeight + 2);
        if (offset >= limit) {
            onKey(7);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!canSkip) {
            int x = screenWidth - (glyphWidth + 2) * 2;
            int y = screenHeight - fontHeight - fontHeight / 2;
            g.setColor(16777215);
            String label = "跳过";
            g.drawString(label, x, y, 0);
        }
    }

    @Override
    public final ScriptEngine getSession() {
        return owner;
    }
}
