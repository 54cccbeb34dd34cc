/*
 * Lays items out in a grid of columns slots per row, two rows per page, and tracks a page-local
 * cursor. refresh derives the row count and the number of slots on the current page from items.
 * moveCursor walks the cursor across rows and pages and picks the selected item, and drawPanel
 * paints the grid, score, scroll bar, cursor and info box. items must be set and refresh run
 * before drawing, since drawPanel divides by pageCount.
 */
package com.app.game;

import com.game.ai.ListMenu;
import com.game.ai.UiFrame;
import com.game.core.BaseScreen;
import com.game.sprite.ScrollText;
import java.util.Vector;

/**
 * 分页列表界面
 */
public class PagedListScreen extends BaseScreen
{
  /**
   * Cursor row used to place the scroll thumb, recomputed by drawPanel.
   */
  int pageRow;
  public ListMenu optionMenu;
  public Item selected;
  /**
   * Slot index within the current page, from 0 to visibleCount - 1; the item index is cursor +
   * columns * 2 * pageIndex.
   */
  public int cursor;
  public int pageIndex;
  /**
   * Total number of item rows, not pages; each page holds two of them.
   */
  public int pageCount;
  /**
   * Slots drawn on the current page: columns for one row, or columns * 2 for two.
   */
  public int visibleCount;
  public int columns = 7;
  Vector items;
  ScrollText infoBox = new ScrollText();
  public int panelWidth = 160;
  public int panelHeight = 100;
  private String heading = ""; //标题

  public PagedListScreen()
  {
    // One column for each 23 pixels of screen width, rounded down.
    this.columns = (screenWidth / 23);
  }

  public void refresh()
  {
	// Rounds the row count up, so 25 items in 10 columns gives 3 rows; fewer items than one full
	// row leave 0 here and are handled below.
	this.pageCount = this.items.size() / this.columns;
    if ((this.pageCount > 0) && (this.items.size() % this.columns > 0))
      this.pageCount += 1;
    if (this.pageCount > 2)
    {
      // With more than two rows, the current page shows two rows if more than one row of items
      // remains from its start, otherwise one. With 25 items and 10 columns, page 0 shows 20 slots
      // and page 1 shows 10.
      this.visibleCount = (this.items.size() - this.columns * 2 * this.pageIndex);
      if (this.visibleCount > this.columns)
        this.visibleCount = (this.columns * 2);
      else
        this.visibleCount = this.columns;
    }
    else {
      // Up to two rows fit on a single page; an empty list still gets one row of columns slots and
      // pageCount 1.
      this.visibleCount = this.items.size();
      if (this.visibleCount > this.columns) {
        this.visibleCount = (this.columns * 2);
        this.pageCount = 2;
      } else {
        this.visibleCount = this.columns;
        this.pageCount = 1;
      }
    }
  }

  public final void setHeading(String text)
  {
    this.heading = text;
  }

  public final void moveCursor(int key)
  {
    switch (key)
    {
    case 1:
    case 50:
      // Moving up from the top row goes to the previous page and lands in its second row.
      if (this.cursor - this.columns >= 0) {
        this.cursor -= this.columns;
      }
      else if (this.pageIndex > 0) {
        this.pageIndex -= 1;
        this.cursor += this.columns;
      }

      break;
    case 2:
    case 56:
      if (this.cursor + this.columns < this.visibleCount) {
        this.cursor += this.columns;
      }
      else if (this.cursor / this.columns + 1 + this.pageIndex * 2 < this.pageCount) {
        this.pageIndex += 1;
        this.cursor %= this.columns;
        if (this.cursor > this.visibleCount) {
          this.cursor = (this.visibleCount - 1);
        }

      }

      break;
    case 3:
    case 52:
      // Left and right step by one slot and wrap across the rows of the page.
      if (this.cursor > 0) this.cursor -= 1;
      break;
    case 4:
    case 54:
      if (this.cursor < this.visibleCount - 1) this.cursor += 1;
      break;
    }

    // A cursor on an empty slot clears the selection.
    int index = this.cursor + this.columns * 2 * this.pageIndex;
    if (index < this.items.size()) {
      this.selected = ((Item)this.items.elementAt(index));
    }
    else
      this.selected = null;
  }
  
  public final void drawPanel(javax.microedition.graphics.Graphics graphics) {
	  // Both offsets work out to 0, so the panel fills the screen.
	  int left = (screenWidth - screenWidth) / 2;//获得居中位置的x
	  int top = (screenHeight - screenHeight) / 2;//获得居中位置的y
	  UiFrame.drawTiledFrame(graphics, left, top, screenWidth, screenHeight, 2);
	  graphics.setColor(0);
	  graphics.fillRect(left + 5, top + 5, screenWidth - 10, fontHeight * 2 - 10);
	  graphics.setColor(16776960);
	  if (this.heading != null) {
	      graphics.drawString(this.heading, (screenWidth - screenWidth) / 2 + 8, (screenHeight - screenHeight) / 2 + 5, 0);
	  }
	  int  moneyX = (screenWidth - screenWidth) / 2 + 8 + font.stringWidth(this.heading) + 13;
	  graphics.drawImage(audio.moneyImage, moneyX, fontHeight + top + 3 - audio.moneyImage.getHeight());
	  graphics.drawString(game.score + "", moneyX + audio.moneyImage.getWidth() + 3, fontHeight + top + 8 - fontHeight, 0);
	  UiFrame.drawTiledFrame(graphics, left + 5, fontHeight + top + 8, screenWidth - 10, 55, 1);
	  UiFrame.drawTiledFrame(graphics, left + 5, fontHeight + top + 64, screenWidth - 10, screenHeight - 93, 3);
	  // Draws visibleCount / columns rows and gives each shown item its position before rendering
	  // it.
	  for (int row = 0; row < this.visibleCount / this.columns; row++)
	      for (int col = 0; col < this.columns; col++)
	      {
	         slotTiles.drawTile(graphics, left + 12 + (slotTiles.tileWidth + 2) * col, fontHeight + top + 16 + (slotTiles.tileHeight + 2) * row, col % 2);
	         int index = this.columns * 2 * this.pageIndex + this.columns * row + col;
	         if (index < this.items.size())
	         {
	           Item item = (Item)this.items.elementAt(index);
	           item.posX = (left + 14 + (slotTiles.tileWidth + 2) * col);
	           item.posY = (fontHeight + top + 18 + (slotTiles.tileHeight + 2) * row);
	           item.render(graphics);
	         }
	       }
	  this.pageRow = (this.cursor / this.columns);
	  // For a non-negative cursor the second test always holds, so row 0 gives 0 and row 1 gives
	  // 2.
	  if ((this.pageRow > 0) && (this.cursor % this.columns >= 0))
	      this.pageRow = (this.cursor / this.columns + 1);
	  // The integer division comes first: with pageCount 3 the step is 11, so the second row of
	  // page 0 puts the thumb at 22; the thumb sits at 35 when pageRow equals pageCount.
	  int  thumbOffset = 35 / this.pageCount * (this.pageRow + this.pageIndex * 2);
	  int  thumbY = this.pageRow == this.pageCount ? 35 : thumbOffset;
	  // The clip limits the track image to 42 pixels and is then reset for the rest of the panel.
	  graphics.setClip(screenWidth - 23, fontHeight + top + 15, scrollTrack.getWidth(), 42);
	  graphics.drawImage(scrollTrack, screenWidth - 23, fontHeight + top + 15);
	  graphics.setClip(0, 0, screenWidth, screenHeight);
	  graphics.drawImage(scrollThumb, screenWidth - 24, thumbY + (fontHeight + top + 15));
	  softKeyTiles.drawTile(graphics, left, screenHeight + top - softKeyTiles.tileHeight - 2, leftKeyFrame);
	  softKeyTiles.drawTile(graphics, screenWidth + left - softKeyTiles.tileWidth, screenHeight + top - softKeyTiles.tileHeight - 2, rightKeyFrame);
	  graphics.setClip(0, 0, screenWidth, screenHeight);
	  int  handX = left + 18 + this.cursor % this.columns * (slotTiles.tileWidth + 2);
	  int  handY = fontHeight + top + 16 + this.cursor / this.columns * (slotTiles.tileHeight + 2) + 5;
	  UiFrame.handIcon.updateFrame(graphics, handX, handY);
	  // The tooltip and info box are drawn only while an item is selected.
	  if (this.selected != null) {
	      UiFrame.drawTooltip(graphics, handX, handY, this.selected.getTitle());
	      left += 10;
	      this.infoBox.drawBox(graphics, left, top + fontHeight + 70);
	  }
  }
}
