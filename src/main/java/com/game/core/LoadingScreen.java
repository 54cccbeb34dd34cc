/*
 * Draws the loading screen in two phases held in phase. In phase 0 it waits for worldMap to report
 * loaded. Once session.getLineCount reaches 3, it draws a message and a progress bar of
 * session.executed over that count. When loading is done it picks the next message index, switches
 * to the transition phase and sets active. In phase 1 drawTransition paints the game under a grid
 * of shrinking filled squares, then resets and calls audio.resumeGame when the radius reaches
 * zero. Script opcode 50 replaces the messages through loadMessages.
 */
package com.game.core;

import com.game.sprite.Command;

/**
 * 加载界面
 *
 */
public final class LoadingScreen extends com.game.sprite.BaseScreen {

    private final byte loadingPhase;
    private final byte transitionPhase;
    private byte phase;
    private int circleRadius;
    private int circleMaxRadius;
    private int transitionMode;
    private int messageIndex;
    public boolean active;
    /**
     * loadMessages replaces this array as a whole, with one entry per command field.
     */
    private static String[] messages = new String[]{"加载主文件中"};

    public LoadingScreen() {
        loadingPhase = 0;
        transitionPhase = 1;
        phase = 0;
        circleRadius = 16;
        circleMaxRadius = 16;
        transitionMode = 0;
        active = false;
    }

    public static void loadMessages(Command cmd) {
        messages = new String[cmd.size()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = cmd.getText(i);
        }
    }

    /**
     * 绘制过渡动画
     *
     * @param g
     */
    private void drawTransition(javax.microedition.graphics.Graphics g) {
        int color = 0;

        // One extra column and one extra row cover the partial cells at the right and bottom
        // edges. At 480 by 320 this gives 31 columns and 21 rows.
        int columns = screenWidth / 16 + 1;
        int rows = screenHeight / 16 + 1;

        audio.drawGame(g);
        g.setColor(color);
        switch (transitionMode) {
            case 0:
                // Mode 0 draws each square at its cell's top-left corner with a side equal to the
                // radius, which shrinks by 1 per frame from 16.
                circleRadius--;
                for (int col = 0; col < columns; col++) {
                    for (int row = 0; row < rows; row++) {
                        g.fillRect(col * 16, row * 16, circleRadius, circleRadius);
                    }
                }
                break;
            case 1:
                // Mode 1 uses the same size but shifts each square up and left by the radius.
                circleRadius--;
                for (int col = 0; col < columns; col++) {
                    for (int row = 0; row < rows; row++) {
                        g.fillRect(col * 16 - circleRadius, row * 16 - circleRadius, circleRadius, circleRadius);
                    }
                }
                break;
            case 2:
                circleRadius--;
                // Mode 2 shrinks the size twice as fast as the offset. Starting from 16 and 16,
                // the size reaches zero after 8 frames while the radius is still 8. The phase
                // itself ends only when the radius reaches 0, after 16 frames.
                circleMaxRadius -= 2;
                for (int col = 0; col < columns; col++) {
                    for (int row = 0; row < rows; row++) {
                        g.fillRect(col * 16 - circleRadius, row * 16 - circleRadius, circleMaxRadius, circleMaxRadius);
                    }
                }
                break;
        }
        // The screen becomes inactive once the radius reaches zero, and the game resumes.
        if (circleRadius <= 0) {
            active = false;
            phase = loadingPhase;
            // Both values go back to 16 so that the next transition starts from full cells.
            int radius = circleRadius = 16;
            circleMaxRadius = radius;
            audio.resumeGame();
        }
    }

    @Override
    public final void draw(javax.microedition.graphics.Graphics g) {


        int value = 0;
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (phase) {
            case 0:
                if (worldMap.isLoaded()) {
                    transitionMode = 2;
                    phase = transitionPhase;
                    active = true;
                    // The index is chosen at the end of one load, so the message shown during the
                    // next load is the one picked now. Before any load has finished, index 0 is
                    // used.
                    messageIndex = randomBetween(0, messages.length);
                } else {
                    // Nothing is drawn until the session reports at least three lines. This check
                    // also keeps the bar's division below from dividing by zero.
                    if (session.getLineCount() >= 3) {
                        value = 0;
                        g.setColor(value);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        value = 160;
                        String[] lines = split(messages[messageIndex], value, '\n');
                        for (int i = 0; i < lines.length; i++) {
                            value = fontHeight + 2;
                            int lineY = 5 + value * i;
                            value = 16776960;
                            g.setColor(value);
                            value = screenWidth / 2;
                            g.drawString(lines[i], value, lineY, 17);
                        }
                        int i2 = screenWidth - 40;
                        value = fontHeight / 2;
                        int barWidth = fontHeight;
                        int barY = value + barWidth;
                        int barX = screenHeight / 2;
                        int barWidth2 = i2;
                        // The fill is the executed lines scaled to the bar width, then capped. For
                        // example, 30 of 60 lines on a 440 bar (480 minus 40) gives 220.
                        int barFill = session.executed * barWidth2 / session.getLineCount();
                        if (barFill > barWidth2) {
                            barFill = barWidth2;
                        }
                        value = 7828339;
                        g.setColor(value);
                        value = barX;
                        g.drawBar(value, barWidth2);
                        value = 332596;
                        g.setColor(value);
                        value = 20;
                        // The fill starts at x 20, and its y is barX, which holds half the screen
                        // height.
                        g.fillRect(value, barX, barFill, 8);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        value = 13421772;
                        g.setColor(value);
                        g.strokeBar(barX, barWidth2);
                        // The percent comes from the capped fill, so it stops at 100. A fill of
                        // 220 of 440 reads 50%.
                        int percent = barFill * 100 / barWidth2;
                        String label = "加载" + percent + "%";
                        // barFill is reused here to hold the label's centred x position.
                        barFill = (screenWidth - font.stringWidth(label)) / 2;
                        value = 13421772;
                        g.setColor(value);
                        g.drawString(label, barFill, barX - barY, 0);
                    }
                }
                break;
            case 1:
                drawTransition(g);
                break;
        }
    }
}
