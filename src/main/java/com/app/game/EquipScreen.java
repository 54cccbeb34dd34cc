package com.app.game;

import com.game.ai.UiFrame;
import java.util.Vector;

/**
 * Socketing screen for one owner item. mode 0 lists the owner's sockets; mode 1 lists
 * candidate gems to put into the chosen socket.
 */
public final class EquipScreen extends UiFrame {
	public int listY;
	private Item selected;
	private Vector gems;
	private int socketIndex;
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
        // Key codes 1/50 move up, 2/56 move down, 5/6/53 confirm and 7 backs out. The digit-key
        // codes sit beside the direction codes.
        switch (this.mode) {
        case 0:
        	switch (key) {
            case 1:
            case 50:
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
            	// Moving up first scrolls the window back; only at scroll 0 does the highlight
            	// itself move.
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
                // selected is set by draw() from the highlighted row. Confirm therefore acts on
                // whatever was last drawn, and on nothing if no frame drew an item.
                if (this.selected != null) {
                    // The item is socketed before it leaves the bag, so the owner's socket takes
                    // it even though removeFromBag changes the inventory.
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
        // Touches in a ±8 px band on the panel's bottom edge act as soft keys: near the left
        // corner confirm (6), near the right corner back (7).
        if ((y > this.panelY + this.panelHeight - 8) && (y < this.panelY + this.panelHeight + 8)) {
            if ((x > this.panelX - 8) && (x < this.panelX + 8)) { onKey(6); return; } else if ((x > this.panelX + this.panelWidth - 8) && (x < this.panelX + this.panelWidth + 8)) { onKey(7); return; }
        }

        int row;
        if (this.mode == 0) {
            // Row pitch is the socket frame height plus 2, matching the spacing used in draw(). A
            // touch above listY gives a negative row in integer division only below -pitch, so
            // touches just above the list map to row 0.
            row = (y - this.listY) / (rectFrames[4].getHeight() + 2);
            if ((row >= 0) && (row < this.owner.sockets.length)) {
                // The first tap on a row selects it; a second tap on the same row confirms it.
                if (this.socketIndex == row) onKey(53); else this.socketIndex = row;
            }
        } else if (this.mode == 1) {
            int button = audio.touchLayout.hitTest(x, y, 2);
            if (button == 0) onKey(1); else if (button == 1) onKey(2);
            else {
                // The pitch here is the frame height plus 3, while draw() spaces rows by
                // fontHeight+3, so hit rows line up only when those heights match.
                row = (y - this.listY) / (rectFrames[4].getHeight() + 3);
                if ((row >= 0) && (row < 5) && (this.gems != null) && (this.scroll + row < this.gems.size())) {
                    if (this.highlight == row) onKey(53); else
                        this.highlight = row;
                }
            }
        }
    }

    @Override
    public final void draw(javax.microedition.graphics.Graphics paramGraphics) {
        // Panel geometry is recomputed on every draw and read by onPointer, so touch handling uses
        // the layout of the last frame.
        this.panelX = ((screenWidth - this.panelWidth) / 2);
        this.panelY = ((screenHeight - this.panelHeight) / 2);
        drawBox(paramGraphics, this.panelWidth, this.panelHeight);
        int i = this.panelY + 5;
        int j = this.panelX + 5;
        this.listY = (i + fontHeight);

        switch (this.mode) {
        case 0:
            drawOutlinedText(paramGraphics, this.owner.getTitle(), screenWidth / 2, i, 16362016, 0, 17);
            paramGraphics.drawString(this.owner.getTitle(), screenWidth / 2, i, 17);
            for (int k = 0; k < this.owner.sockets.length; k++) {
                Item localObject = null;
                paramGraphics.setColor(16777215);
                paramGraphics.drawImage(rectFrames[4], j, this.listY + (rectFrames[4].getHeight() + 2) * k);

                // A socket value of 0 or less means empty; positive values are item ids used to
                // build a display item.
                if (this.owner.sockets[k] > 0) {
                    localObject = new Item(this.owner.sockets[k], (byte)0);
                    paramGraphics.drawImage(((Item)localObject).icon, j + 3, this.listY + (rectFrames[4].getHeight() + 2) * k + 3);
                    paramGraphics.drawString(((Item)localObject).getDetailText(0), j + 2 + rectFrames[4].getWidth(), this.listY + (rectFrames[4].getHeight() + 2) * k + 2, 0);
                }

                if (this.socketIndex == k) {
                    handIcon.updateFrame(paramGraphics, j + rectFrames[4].getWidth() / 2, this.listY + (rectFrames[4].getHeight() + 2) * k);

                    if (localObject != null) {
                        UiFrame.drawTooltip(paramGraphics, j + rectFrames[4].getWidth() / 2, this.listY + (rectFrames[4].getHeight() + 2) * k, ((Item)localObject).getTitle());
                    }
                }
            }
            break;
        case 1:
                if (this.gems != null) {
                    // Five rows are drawn from scroll onward, and rows past the end of the list
                    // stay blank.
                    for (int k = 0; k < 5; k++) {
                        int m = this.gems.size();
                        paramGraphics.setColor(16777215);

                        if (this.scroll + k < m) {
                            Item localItem3 = (Item)this.gems.elementAt(this.scroll + k);
                            paramGraphics.drawImage(localItem3.icon, j, this.listY + (fontHeight + 3) * k + 4);
                            // The text index is owner.getSubType()-1, so a subtype of 0 would pass
                            // -1.
                            paramGraphics.drawString(localItem3.getInfoText(this.owner.getSubType() - 1), j + rectFrames[4].getWidth() - 5, this.listY + (fontHeight + 3) * k, 0);

                            if (this.highlight == k) {
                                this.selected = localItem3;
                                handIcon.updateFrame(paramGraphics, j + localItem3.icon.getWidth() / 2, this.listY + (fontHeight + 3) * k + 3);
                            }
                        }
                    }
                    if (this.gems.size() > 5) {
                        spareImage.setFrame(5);
                        spareImage.updateFrame(paramGraphics, screenWidth / 2, screenHeight / 2);
                    }
                } else {
                    // Clearing the selection here keeps a confirm with no candidates from
                    // socketing a stale item.
                    this.selected = null;
                    paramGraphics.setColor(0);
                    paramGraphics.drawString("没有宝石了", screenWidth / 2, screenHeight / 2, 17);
                }
                if (this.selected != null) {
                    paramGraphics.drawString(this.selected.getTitle(), screenWidth / 2, i, 17);
                }
        	break;
        }
    }
}
