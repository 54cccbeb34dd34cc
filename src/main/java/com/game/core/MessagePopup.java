/*
 * Shows a text box that opens by shrinking a vertical inset, displays its text, then closes by
 * growing the inset before reporting result 0 to audio.handleDialogResult. All state is static, so
 * each new popup restarts the one shared layout and its timers. A popup given a session pauses
 * that session. A popup that is not kept open finishes by itself after its text has shown for
 * about 60 frames. Input only takes effect once timer has dropped below zero.
 */
package com.game.core;

import com.game.sprite.ScriptEngine;
import com.game.sprite.ScrollText;

public final class MessagePopup extends com.game.sprite.BaseScreen {

    private static ScrollText textLayout;

    private static ScriptEngine owner;

    private static boolean finished = false;

    private static boolean opened = false;

    private static boolean showing = false;

    private static boolean keepOpen;

    /**
     * offsetY is the inset trimmed from the top and bottom of the box. It is 20 when a popup
     * starts, 0 when fully open, and the box height when fully closed.
     */
    private static int offsetY = 20, timer = 0;

    private static byte idleFrames = 0;

    static {
        textLayout = new ScrollText();
    }

    public MessagePopup(ScriptEngine session, String text, boolean stayOpen) {
        keepOpen = stayOpen;
        start(session, text);
        if (keepOpen == true) {
            // start has already set timer to 5. A kept-open popup raises it to 15, so input is
            // ignored for longer.
            timer = 15;
        }
    }

    public MessagePopup(String text) {
        keepOpen = false;
        start(null, text);
    }

    /**
     *
     * @param session
     * @param text
     */
    private static void start(ScriptEngine session, String text) {

        owner = session;
        opened = false;
        finished = false;
        showing = true;
        idleFrames = 0;
        offsetY = 20;

        textLayout.setText(text, screenWidth - glyphWidth * 2 - 2);

        if (owner != null) {
            owner.pause();
        }
        timer = 5;
        audio.setBattlePanelVisible(false);
    }

    @Override
    public final void onKey(int key) {

        // timer drops by one on each draw while the box opens or stays open. Starting from 5,
        // input is accepted after 6 frames.
        if (timer < 0) {
            audio.handleDialogResult(0);
        }
    }

    @Override
    public final void onPointer(int x, int y) {
        onKey(0);
    }

    /**
     * 绘制对话框
     *
     * @param g
     */
    @Override
    public final void draw(javax.microedition.graphics.Graphics g) {

        int width = 0, height = 0;
        int value;

        int boxHeight;

        int top;

        g.setClip(0, 0, screenWidth, screenHeight);

        // The box is one line height plus 2 per line, plus 8. Three lines at a fontHeight of 14
        // give 3 × 16 + 8 = 56.
        height = textLayout.getLineCount() * (fontHeight + 2) + 8;

        top = (screenHeight - height) / 2;

        value = 1841428;
        g.setColor(value);

        value = -1;
        width = screenWidth + 2;
        boxHeight = height - offsetY * 2;
        g.fillRect(value, offsetY + top - 2, width, boxHeight);

        // 文字信息
        if (opened) {
            value = 15866651;
            g.setColor(value);
            // 黄色文字
            int textY = top + 4;
            textLayout.drawLines(g, textY);
            if (idleFrames < 61) {
                idleFrames++;
            }
        }
        // idleFrames stops at 61, so this fires once the text has been drawn for 61 frames. A
        // kept-open popup skips it and waits for input.
        if (idleFrames > 60) {
            if (keepOpen == false) {
                finished = true;
                idleFrames = 0;
            }
        }
        // 外框
        value = 8947316;
        g.setColor(value);
        value = -1;
        width = screenWidth + 2;
        boxHeight = height - offsetY * 2;
        g.strokeRect(value, offsetY + top - 2, width, boxHeight);
        // 深色内框
        value = 1184012;
        g.setColor(value);
        value = -1;
        width = screenWidth + 2;
        // Moving top up by one makes the inner frame start one pixel below the outer frame and end
        // two pixels shorter.
        top--;
        int innerHeight = height - 2 - offsetY * 2;
        g.strokeRect(value, top + offsetY, width, innerHeight);

        if (showing && !finished) {
            offsetY -= 4;
            if (offsetY < 0) {
                offsetY = 0;
                opened = true;
            }
            timer--;
        } else {
            offsetY += 4;
            opened = false;
            // When the inset reaches the full height, the box has closed. The closing pass then
            // calls onKey itself, which reports the result only if timer is already negative.
            if (offsetY >= height) {
                offsetY = height;
                value = 0;
                onKey(value);
                showing = false;
            }
        }
    }

    @Override
    public final ScriptEngine getSession() {
        return owner;
    }
}
