/*
 * Fixed 176 by 208 dialog that draws the item's name with upgrade at the top and, on each draw,
 * recomputes the page size from the full height less the bottom padding.
 */
package com.app.game;

import com.game.sprite.BaseScreen;

public final class InfoDialog extends DialogPanel {
	public InfoDialog(BaseScreen owner) {
		super(176, 208, owner);
	}

	@Override
	public final void draw(javax.microedition.graphics.Graphics graphics) {
		dialogX = (screenWidth - width) / 2;
		dialogY = (screenHeight - height) / 2;
		drawBox(graphics, width, height);
		graphics.setColor(0);
		graphics.drawString(item.getNameWithUpgrade(), screenWidth / 2, dialogY + paddingBottom, 17);
		linesPerPage = (height - paddingBottom) / textBox.getLineHeight();
		textBox.setLineCount(linesPerPage);
		textBox.drawBox(graphics, dialogX + paddingLeft, dialogY + paddingBottom);
	}
}
