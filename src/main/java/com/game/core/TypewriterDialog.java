/*
 * Shows a speaker title and dialog text two lines at a time. The first line types out one
 * character per frame, then the second line does the same. The constructor splits the text by
 * width and '\n', uses game.prefix when the title field is empty, pauses the session and hides the
 * battle panel. Each key or tap advances one step: it finishes typing, jumps to the end of the
 * second line, or turns to the next pair, and after the last pair it closes with result 0.
 */
package com.game.core;

import com.game.ai.UiFrame;
import com.game.sprite.Command;
import com.game.sprite.ScriptEngine;

/**
 * 打字对话框
 *
  */
public final class TypewriterDialog extends com.game.sprite.BaseScreen {

	private int charIndex;
	private boolean lineDone = false;
	private int lineIndex = 0;
	private String[] lines;
	private ScriptEngine owner;
	private String title;

	public TypewriterDialog(ScriptEngine session) {
		owner = session;
		Command cmd = session.current();
		title = cmd.getText(0);

		boolean empty = title.equals("");
		if (empty) {
			title = game.prefix;
		}

		String text = cmd.getText(1);
		lines = split(text, screenWidth - glyphWidth * 2, '\n');
		owner.pause();
		audio.setBattlePanelVisible(false);
	}

	/**
	 * 先显示完当前行和下一行，再翻到后面两行，全部读完后关闭
	 */
	@Override
	public final void onKey(int key) {
		if (lineDone != true) {
			lineDone = true;
			charIndex = 0;
		} else if (lineIndex + 1 < lines.length && charIndex < lines[lineIndex + 1].length() - 3) {
			charIndex = lines[lineIndex + 1].length() - 1;
		} else {
			lineIndex += 2;

			int count = lines.length;

			// The dialog closes once lineIndex passes the last line. With 5 lines, lineIndex goes
			// 0, 2, 4, and reaching 6 closes it.
			if (lineIndex > count - 1) {
				key = 0;
				audio.handleDialogResult(key);
			}
			charIndex = 0;
			lineDone = false;
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		onKey(0);
	}

	/**
	 * 绘制NPC对话框，逐字显示
	 *
	 * @param g
	 */
	@Override
	public final void draw(javax.microedition.graphics.Graphics g) {
		int boxHeight = 6;
		int titleHeight = fontHeight + boxHeight;
		boxHeight = fontHeight * 2 + boxHeight;

		int boxTop = screenHeight - boxHeight - 2;
		int titleTop = boxTop - titleHeight - 1;
		int textColor = 16777215;
		int borderColor = 5310036;

		int leftMargin = 5;
		int topPadding = 4;

		int titleWidth = textWidth(title) + 20;
		// The fixed title text "无" suppresses the title frame.
		boolean showTitle = !title.equals("无");
		if (showTitle) {
			int theme = 1;
			UiFrame.drawTiledFrame(g, 2, titleTop - 2, titleWidth, titleHeight, theme);
			drawOutlinedText(g, title, 11, titleTop + 3, 16575715, borderColor, 0);
		}

		int theme = 2;
		UiFrame.drawTiledFrame(g, -1, boxTop, screenWidth + 2, boxHeight, theme);
		// charIndex grows once per frame in every state. It counts through the first line while
		// typing and then through the second.
		charIndex++;
		for (int line = lineIndex; line < lines.length; line++) {
			g.setColor(textColor);
			boolean typing = !lineDone;
			if (typing && line == lineIndex) {
				if (charIndex > lines[lineIndex].length() - 1) {
					charIndex = 0;
					lineDone = true;
				}
				String text = lines[lineIndex];
				text = text.substring(0, charIndex);
				int y = boxTop + topPadding + (line - lineIndex) * fontHeight;
				g.drawString(text, leftMargin, y, 0);
			}
			if (lineDone && line == lineIndex) {
				int y = boxTop + topPadding + (line - lineIndex) * fontHeight;
				g.drawString(lines[lineIndex], leftMargin, y, 0);
			}
			if (lineDone && line == lineIndex + 1) {
				if (charIndex > lines[line].length() - 1) {
					// The count is clamped to the second line's length so that substring stays in
					// range.
					charIndex = lines[line].length();
				}
				String text = lines[line].substring(0, charIndex);
				int y = boxTop + topPadding + (line - lineIndex) * fontHeight;
				g.drawString(text, leftMargin, y, 0);
			}
		}
	}

	@Override
	public final ScriptEngine getSession() {
		return owner;
	}

}
