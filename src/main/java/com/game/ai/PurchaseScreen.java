package com.game.ai;

import com.game.core.GameScreen;
import com.game.sprite.BaseScreen;
import com.game.sprite.Command;
import com.game.sprite.ScriptEngine;
import com.game.sprite.ScrollText;
import javax.microedition.graphics.Graphics;

/**
 * Modal dialog that asks the player to confirm a purchase request embedded
 * in a script command. Reads its title, texts and action codes from the
 * current {@link com.game.sprite.ScriptEngine} command when the screen opens.
 */
public final class PurchaseScreen extends BaseScreen
        implements javax.wireless.messaging.c
{
    private ScriptEngine source;
    private String title5;
    String url;
    String detail;

    private int price;

    private int actionType;

    public PurchaseScreen(ScriptEngine src)
    {
        source = src;
        source.pause();

        Command cmd = source.current();

        // The command fields are title, body text, url, detail, action type and price, in that
        // order. A missing action type or price defaults to 0.
        title5 = cmd.getText(0);
        url = cmd.getText(2);
        detail = cmd.getText(3);
        actionType = cmd.getIntOr(4, 0);
        price = cmd.getIntOr(5, 0);

        setIndex(100);

        // The body text wraps 25 px narrower than the screen.
        textBox.setText(cmd.getText(1), screenWidth - 25);
    }

    ScrollText textBox = new ScrollText();

    /**
     * Scrolls the text with the up/down keys, dismisses with key 7, and
     * sends the purchase request with the select keys.
     */
    @Override
    public final void onKey(int key)
    {
        switch (key)
        {
            case 1:
            case 50:
                ScrollText.enableScrollUp();
                break;

            case 2:
            case 56:
                ScrollText.enableScrollDown();
                break;

            case 5:
            case 53:
            case 6:
            {
                // Action type 4 sends content ID 0; every other type sends 0x12.
                int contentID = 0x12;
                if (actionType == 4)
                    contentID = 0;

                commands.a(contentID);
                break;
            }

            case 7:
                // For action type 4, going back also clears the scene.
                if (session != null)
                    audio.handleDialogResult(0);
                if (actionType == 4)
                    audio.clearScene();
                break;
        }
    }

    /**
     * Hot-zone buttons along the bottom: the left 80px acts as key 7 (back),
     * the right 80px as key 53 (buy).
     */
    @Override
    public final void onPointer(int x, int y)
    {
        // Only the bottom strip, one font height plus 20 px tall, reacts to touches. Touches in
        // its middle are ignored.
        if (y > screenHeight - fontHeight - 20)
        {
            if (x > 0 && x < 80 && y > screenHeight - fontHeight - 20)
                onKey(7);
            else if (x > screenWidth - 80)
                onKey(53);
        }
    }

    javax.wireless.messaging.a commands =
            new javax.wireless.messaging.a(this);

    /**
     * Draws the modal's background and title, the scrolling text via
     * {@link ScrollText}, and the back/buy labels.
     */
    @Override
    public final void draw(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0xffff00);
        g.drawString(title5, screenWidth / 2, 5, 17);
        textBox.drawLines(g, 40);

        g.drawString("\u8fd4\u56de", 0, screenHeight - fontHeight - 5, 0);
        g.drawString("\u8d2d\u4e70", screenWidth - font.stringWidth("\u8d2d\u4e70"),
                screenHeight - fontHeight - 5, 0);
    }

    /**
     * Completes the purchase according to actionType, then saves the
     * purchase data and closes the script command.
     */
    @Override
    public final void l()
    {
        // Action type 0 records the purchase in the session and sets the flag; type 4 hands it to
        // the game. Any other type only saves the purchase data and closes.
        audio.handleDialogResult(0);

        switch (actionType)
        {
            case 0:
            {
                GameScreen.session.put("buy", 1);
                audio.hasBought = true;
                break;
            }

            case 4:
                game.respawn();
                break;
        }

        audio.saveBuyData();
        source.close();
    }
}
