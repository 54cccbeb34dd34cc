/*
 * Runs a two-mode socketing panel. In mode 0 the player picks one of the owner item's sockets, and
 * confirming loads the gem list from the inventory and switches to mode 1, where a five-row window
 * picks a gem to insert. Keys drive onKey directly, and onPointer turns taps into the same key
 * codes. draw lays out the panel and stores listY, panelX and panelY, which onPointer reads, so
 * hit tests follow the latest frame. In mode 1 draw also records the highlighted gem in selected,
 * which onKey then sockets on confirm.
 */
package com.app.game;

import com.game.ai.UiFrame;
import java.util.Vector;

/**
 * Socketing screen for one owner item. mode 0 lists the owner's sockets; mode 1 lists
 * candidate gems to put into the chosen socket.
 */
public final class EquipScreen extends UiFrame {
	/**
	 * Top of the first list row, recomputed by every draw as panel top plus 5 plus fontHeight;
	 * onPointer divides tap offsets from it into row numbers.
	 */
	public int listY;
	/**
	 * Gem under the mode 1 highlight as of the last draw. It is null when the picker opens or the
	 * list is null, and confirming with null inserts nothing.
	 */
	private Item selected;
	private Vector gems;
	/**
	 * Index into owner.sockets of the socket being edited; it is kept when the picker opens and
	 * closes.
	 */
	private int socketIndex;
	/**
	 * First gem index shown in the mode 1 window; highlight is the row within it, so scroll +
	 * highlight is the gem's index in gems.
	 */
	private int scroll;
	private int panelX;
	private int panelY;
    private byte mode;
    private int panelWidth = 176;
    private int panelHeight = 140;
    private int highlight = 0;
    private Item owner;

    public EquipScreen(Item owner) { this.owner = owner; }

    @Override
    public final void onKey(int key) {
        switch (this.mode) {
        case 0:
        	switch (key) {
            case 1:
            case 50:
                // Moving up stops at socket 0.
                this.socketIndex = this.socketIndex > 0 ? this.socketIndex - 1 : this.socketIndex;
                return;
            case 2:
            case 56:
                // socketIndex stays within 0..sockets.length-1, so owner.sockets must have at least
                // one entry for a valid row.
                this.socketIndex = this.socketIndex < this.owner.sockets.length - 1 ? this.socketIndex + 1 : this.socketIndex;
                return;
            case 5: 
            case 6: 
            case 53: 
                // The candidate list is rebuilt each time the picker opens, and scroll, highlight
                // and selection reset so an earlier position cannot point past a shorter list.
                this.gems = audio.inventory.getGems();
                this.scroll = 0;
                this.highlight = 0;
                this.selected = null;
                this.mode = 1;
                return;
            case 7: 
                audio.inventory.popPanel();
                return;
            }
        	 break;
        case 1:
        	switch (key) {
            case 1:
            case 50:
            	// Moving up scrolls the window first and moves the highlight only once scroll
            	// reaches 0, so the highlight stays on its row while earlier gems come into view.
            	if (this.scroll > 0) {
	                 this.scroll -= 1;
	            } else {
	                 this.highlight = this.highlight > 0 ? this.highlight - 1 : this.highlight;
	            }
                 
                 return;
            case 2:
            case 56:
            	 // The highlighted item, scroll+highlight, must not be the last one. With one item,
            	 // size()-1 is 0 and the cursor cannot move down.
            	 if (this.gems != null && this.scroll + this.highlight < this.gems.size() - 1)
                {
                    // The highlight moves within rows 0..3 first, then the window scrolls while at
                    // least four gems remain below scroll.
                    if (this.highlight < 3) {
                    	   this.highlight += 1;
                    } else if (this.scroll < this.gems.size() - 4) {
                    	   this.scroll += 1;
                    }
                }
                return;
            case 5: 
            case 6: 
            case 53: 
                // selected changes only in draw, so a confirm uses the gem drawn last; an empty
                // list leaves it null and the screen simply returns to mode 0.
                if (this.selected != null) {
                    // The gem is written into the chosen socket before it is taken out of the bag.
                    this.owner.socket(this.socketIndex, this.selected);
                    audio.inventory.removeFromBag(this.selected);
                }
                this.mode = 0;
                return;
            case 7: 
                this.mode = 0;
                return;
            }
        	 break;
        }
    }

    @Override
    public final void onPointer(int x, int y)
    {
        // Taps within 8 pixels of the panel's bottom-left corner confirm (key 6), and taps near
        // its bottom-right corner go back (key 7), before any list hit test.
        if ((y > this.panelY + this.panelHeight - 8) && (y < this.panelY + this.panelHeight + 8)) {
            if ((x > this.panelX - 8) && (x < this.panelX + 8)) { onKey(6); return; } else if ((x > this.panelX + this.panelWidth - 8) && (x < this.panelX + this.panelWidth + 8)) { onKey(7); return; }
        }

        int row;
        if (this.mode == 0) {
            // Socket rows are spaced by the frame image height plus 2, as in draw; tapping the
            // current socket again confirms it, and any other row just moves the cursor there.
            row = (y - this.listY) / (rectFrames[4].getHeight() + 2);
            if ((row >= 0) && (row < this.owner.sockets.length)) {
                if (this.socketIndex == row) onKey(53); else this.socketIndex = row;
            }
        } else if (this.mode == 1) {
            // Touch layout 2 supplies the scroll buttons: 0 acts as key 1 and 1 as key 2; any
            // other result falls through to the row test.
            int button = audio.touchLayout.hitTest(x, y, 2);
            if (button == 0) onKey(1); else if (button == 1) onKey(2);
            else {
                // A row counts only when it is in 0..4 and has a gem behind it at scroll + row; a
                // second tap on the highlighted row confirms.
                row = (y - this.listY) / (rectFrames[4].getHeight() + 3);
                if ((row >= 0) && (row < 5) && (this.gems != null) && (this.scroll + row < this.gems.size())) {
                    if (this.highlight == row) onKey(53); else
                        this.highlight = row;
                }
            }
        }
    }

    @Override
    public final void draw(javax.microedition.graphics.Graphics graphics) {
        // Centring is recomputed every frame, so onPointer tests against the latest layout.
        this.panelX = ((screenWidth - this.panelWidth) / 2);
        this.panelY = ((screenHeight - this.panelHeight) / 2);
        drawBox(graphics, this.panelWidth, this.panelHeight);
        int top = this.panelY + 5;
        int left = this.panelX + 5;
        this.listY = (top + fontHeight);

        switch (this.mode) {
        case 0:
            drawOutlinedText(graphics, this.owner.getTitle(), screenWidth / 2, top, 16362016, 0, 17);
            graphics.drawString(this.owner.getTitle(), screenWidth / 2, top, 17);
            for (int row = 0; row < this.owner.sockets.length; row++) {
                Item gem = null;
                graphics.setColor(16777215);
                graphics.drawImage(rectFrames[4], left, this.listY + (rectFrames[4].getHeight() + 2) * row);

                // A positive socket value is treated as the id of the gem in it, and a fresh Item
                // is built from it to draw its icon and detail text; 0 or less leaves the row
                // empty.
                if (this.owner.sockets[row] > 0) {
                    gem = new Item(this.owner.sockets[row], (byte)0);
                    graphics.drawImage(gem.icon, left + 3, this.listY + (rectFrames[4].getHeight() + 2) * row + 3);
                    graphics.drawString(gem.getDetailText(0), left + 2 + rectFrames[4].getWidth(), this.listY + (rectFrames[4].getHeight() + 2) * row + 2, 0);
                }

                // Only the current socket gets the hand cursor, plus a tooltip with the gem title
                // when the socket is filled.
                if (this.socketIndex == row) {
                    handIcon.updateFrame(graphics, left + rectFrames[4].getWidth() / 2, this.listY + (rectFrames[4].getHeight() + 2) * row);

                    if (gem != null) {
                        UiFrame.drawTooltip(graphics, left + rectFrames[4].getWidth() / 2, this.listY + (rectFrames[4].getHeight() + 2) * row, gem.getTitle());
                    }
                }
            }
            break;
        case 1:
                if (this.gems != null) {
                    // Five rows are drawn starting at scroll, skipping rows past the end of the
                    // list.
                    for (int row = 0; row < 5; row++) {
                        int count = this.gems.size();
                        graphics.setColor(16777215);

                        if (this.scroll + row < count) {
                            Item gem = (Item)this.gems.elementAt(this.scroll + row);
                            graphics.drawImage(gem.icon, left, this.listY + (fontHeight + 3) * row + 4);
                            // Gem text is chosen by the owner's subtype minus 1.
                            graphics.drawString(gem.getInfoText(this.owner.getSubType() - 1), left + rectFrames[4].getWidth() - 5, this.listY + (fontHeight + 3) * row, 0);

                            if (this.highlight == row) {
                                // Drawing is what updates the selection that confirm uses.
                                this.selected = gem;
                                handIcon.updateFrame(graphics, left + gem.icon.getWidth() / 2, this.listY + (fontHeight + 3) * row + 3);
                            }
                        }
                    }
                    // The arrow sprite appears only when there are more gems than the five visible
                    // rows.
                    if (this.gems.size() > 5) {
                        arrowSprite.setFrame(5);
                        arrowSprite.updateFrame(graphics, screenWidth / 2, screenHeight / 2);
                    }
                } else {
                    // With no gem list the selection is cleared and a no-gems message replaces the
                    // rows.
                    this.selected = null;
                    graphics.setColor(0);
                    graphics.drawString("没有宝石了", screenWidth / 2, screenHeight / 2, 17);
                }
                if (this.selected != null) {
                    graphics.drawString(this.selected.getTitle(), screenWidth / 2, top, 17);
                }
        	break;
        }
    }
}
