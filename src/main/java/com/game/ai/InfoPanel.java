package com.game.ai;

import com.app.game.DialogPanel;
import com.game.sprite.BaseScreen;
import javax.microedition.graphics.Graphics;

/**
 * A centered 165x200 dialog panel that displays a block of text.
 */
public final class InfoPanel extends DialogPanel
{
    public InfoPanel(BaseScreen screen)
    {
        super(165, 200, screen);
    }

    /**
     * Centers the panel, draws its frame, and renders the text block with a
     * 5-px inset from the panel's top-left corner.
     */
    @Override
    public final void draw(Graphics g)
    {
        dialogX = (screenWidth - width) / 2;
        dialogY = (screenHeight - height) / 2;

        // This always draws a 176x208 frame, not the panel's own width and height, with the text
        // box inset 5 px inside it.
        UiFrame.drawBox(g, 176, 208);
        textBox.setBox(false, 170, 200);
        textBox.drawBox(g, dialogX + 5, dialogY + 5);
    }
}
