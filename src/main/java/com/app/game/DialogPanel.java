/*
 * Centred panel that lays item text into a scrolling text box and pages through it; touches become
 * key codes sent to the owning screen. setText or setItem must run before drawing, since they set
 * linesPerPage and draw reads item.
 */
package com.app.game;

import com.game.ai.UiFrame;
import com.game.sprite.BaseScreen;
import com.game.sprite.ScrollText;

public class DialogPanel extends UiFrame {
	public Item item;
	public ScrollText textBox = new ScrollText(Item.COLORS);
	public int paddingLeft = 5;
	public int paddingBottom = 4;
	public int linesPerPage = 0;
	public int width;
	public int height;
	public int dialogX;
	public int dialogY;
	private BaseScreen owner;
	private int scrollOffset;

	public DialogPanel(int w, int h, BaseScreen parent) {
		width = w;
		height = h;
		owner = parent;
	}

	@Override
	public final void onKey(int key) {
		switch (key) {
		case 1:
		case 50:
			// Scrolling moves by a full page of linesPerPage lines.
			if (scrollOffset > 0) {
				scrollOffset -= linesPerPage;
			}
			break;
		case 2:
		case 56:
			// Scrolls down only while a full page remains, e.g. 12 lines at 5 per page stops at
			// offset 10.
			if (textBox != null && scrollOffset < textBox.getLineCount() - linesPerPage) {
				scrollOffset += linesPerPage;
			}
			break;
		}
		textBox.setFirstLine(scrollOffset);
	}

	@Override
	public final void onPointer(int x, int y) {
		switch (audio.touchLayout.hitTest(x, y, 4)) {
		case 0:
			owner.onKey(6);
			break;
		case 1:
			owner.onKey(7);
			break;
		case 2:
			owner.onKey(2);
			break;
		case 3:
			owner.onKey(1);
			break;
		}
	}

	public final void setItem(Item newItem) {
		item = newItem;
		setText(newItem.getDetailText(0));
	}

	public final void setText(String text) {
		scrollOffset = 0;
		textBox.resetScroll();
		textBox.setText(text, width);
		textBox.setBox(false, width, height - paddingBottom - 5);
		// Page size is the box height divided by the line height: height 208 and paddingBottom 4
		// leave 199 pixels, which at 16-pixel lines gives 12 lines.
		linesPerPage = (height - paddingBottom - 5) / textBox.getLineHeight();
		textBox.setLineCount(linesPerPage);
		textBox.setFirstLine(0);
	}

	@Override
	public void draw(javax.microedition.graphics.Graphics graphics) {
		dialogX = (screenWidth - width) / 2;
		dialogY = (screenHeight - height) / 2;
		int mode = scrollOffset > 1 ? 0 : 1;
		if (textBox.getLineCount() <= linesPerPage) {
			mode = 3;
		}
		// Randomized and set items draw their own tiled frame, arrow and soft-key tile instead of
		// the standard dialog.
		if (!item.isRandomized() && !item.isSetItem()) {
			drawDialog(graphics, width, height, mode);
		} else {
			UiFrame.drawTiledFrame(graphics, dialogX, dialogY, width, height, 1);
			if (mode != 3) {
				UiFrame.arrowSprite.setFrame(mode);
				UiFrame.arrowSprite.updateFrame(graphics, width / 2 + dialogX, dialogY + height);
			}
			int tileX = dialogX + width - softKeyTiles.tileWidth / 2 - 2;
			int tileY = dialogY + height - softKeyTiles.tileHeight / 2 - 4;
			softKeyTiles.drawTile(graphics, tileX, tileY, rightKeyFrame);
		}
		textBox.drawBox(graphics, dialogX + paddingLeft, dialogY + paddingBottom);
	}

	public final void setItemDetails(Item newItem) {
		item = newItem;
		scrollOffset = 0;
		textBox.setFirstLine(0);
		// Uses 20 fewer pixels of width and a box taller by one font height, and keeps the
		// linesPerPage from the last setText.
		textBox.setText(item.getUpgradePreview(), width - 20);
		textBox.setBox(false, width, height - paddingBottom - 5 + fontHeight);
	}
}
