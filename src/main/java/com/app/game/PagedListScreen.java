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
  int pageRow;
  public ListMenu optionMenu;
  public Item selected;
  public int cursor;
  public int pageIndex;
  public int pageCount;
  public int visibleCount;
  public int columns = 7;
  Vector items;
  ScrollText infoBox = new ScrollText();
  public int panelWidth = 160;
  public int panelHeight = 100;
  private String title2 = ""; //标题

  public PagedListScreen()
  {
    // Columns fit 23 px per slot; for example, a 176 px screen gives 7 columns.
    this.columns = (screenWidth / 23);
  }

  public void refresh()
  {
	// pageCount counts rows of columns items. A single partial row leaves it 0 until the branch
	// below sets it to 1.
	this.pageCount = this.items.size() / this.columns;
    if ((this.pageCount > 0) && (this.items.size() % this.columns > 0))
      this.pageCount += 1;
    if (this.pageCount > 2)
    {
      // With more than two rows, the current page shows two rows if more than one row remains and
      // one row otherwise. Empty cells beyond the list are still counted.
      this.visibleCount = (this.items.size() - this.columns * 2 * this.pageIndex);
      if (this.visibleCount > this.columns)
        this.visibleCount = (this.columns * 2);
      else
        this.visibleCount = this.columns;
    }
    else {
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

  public final void setTitle2(String text)
  {
    this.title2 = text;
  }

  public final void moveCursor(int key)
  {
    switch (key)
    {
    case 1:
    case 50:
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
        // The cursor is clamped only when it exceeds visibleCount, not when it equals it.
        if (this.cursor > this.visibleCount) {
          this.cursor = (this.visibleCount - 1);
        }

      }

      break;
    case 3:
    case 52:
      if (this.cursor > 0) this.cursor -= 1;
      break;
    case 4:
    case 54:
      if (this.cursor < this.visibleCount - 1) this.cursor += 1;
      break;
    }

    // selected becomes null when the cursor sits on an empty cell past the list end.
    int index = this.cursor + this.columns * 2 * this.pageIndex;
    if (index < this.items.size()) {
      this.selected = ((Item)this.items.elementAt(index));
    }
    else
      this.selected = null;
  }
  
  public final void drawPanel(javax.microedition.graphics.Graphics paramGraphics) {
	  // These terms are always 0, so the panel is the whole screen.
	  int i = (screenWidth - screenWidth) / 2;//获得居中位置的x
	  int j = (screenHeight - screenHeight) / 2;//获得居中位置的y
	  UiFrame.drawTiledFrame(paramGraphics, i, j, screenWidth, screenHeight, 2);
	  paramGraphics.setColor(0);
	  paramGraphics.fillRect(i + 5, j + 5, screenWidth - 10, fontHeight * 2 - 10);
	  paramGraphics.setColor(16776960);
	  if (this.title2 != null) {
	      paramGraphics.drawString(this.title2, (screenWidth - screenWidth) / 2 + 8, (screenHeight - screenHeight) / 2 + 5, 0);
	  }
	  int  k = (screenWidth - screenWidth) / 2 + 8 + font.stringWidth(this.title2) + 13;
	  paramGraphics.drawImage(audio.moneyImage, k, fontHeight + j + 3 - audio.moneyImage.getHeight());
	  paramGraphics.drawString(game.score + "", k + audio.moneyImage.getWidth() + 3, fontHeight + j + 8 - fontHeight, 0);
	  UiFrame.drawTiledFrame(paramGraphics, i + 5, fontHeight + j + 8, screenWidth - 10, 55, 1);
	  UiFrame.drawTiledFrame(paramGraphics, i + 5, fontHeight + j + 64, screenWidth - 10, screenHeight - 93, 3);
	  for (int m = 0; m < this.visibleCount / this.columns; m++)
	      for (int n = 0; n < this.columns; n++)
	      {
	         secondaryTiles.drawTile(paramGraphics, i + 12 + (secondaryTiles.tileWidth + 2) * n, fontHeight + j + 16 + (secondaryTiles.tileHeight + 2) * m, n % 2);
	         int index = this.columns * 2 * this.pageIndex + this.columns * m + n;
	         if (index < this.items.size())
	         {
	           Item item = (Item)this.items.elementAt(index);
	           item.posX = (i + 14 + (secondaryTiles.tileWidth + 2) * n);
	           item.posY = (fontHeight + j + 18 + (secondaryTiles.tileHeight + 2) * m);
	           item.render(paramGraphics);
	         }
	       }
	  this.pageRow = (this.cursor / this.columns);
	  // The second condition is always true, so any row past the first becomes row+1 for the
	  // scrollbar.
	  if ((this.pageRow > 0) && (this.cursor % this.columns >= 0))
	      this.pageRow = (this.cursor / this.columns + 1);
	  // Thumb offset: 35 px track divided by pageCount, times the row position. Integer division
	  // truncates first; for example, 35/4 = 8.
	  int  p = 35 / this.pageCount * (this.pageRow + this.pageIndex * 2);
	  int  q = this.pageRow == this.pageCount ? 35 : p;
	  // The clip is set to the 42 px track while drawing it, then reset to the full screen.
	  paramGraphics.setClip(screenWidth - 23, fontHeight + j + 15, primaryImage.getWidth(), 42);
	  paramGraphics.drawImage(primaryImage, screenWidth - 23, fontHeight + j + 15);
	  paramGraphics.setClip(0, 0, screenWidth, screenHeight);
	  paramGraphics.drawImage(secondaryImage, screenWidth - 24, q + (fontHeight + j + 15));
	  fontHolder.drawTile(paramGraphics, i, screenHeight + j - fontHolder.tileHeight - 2, stateZero);
	  fontHolder.drawTile(paramGraphics, screenWidth + i - fontHolder.tileWidth, screenHeight + j - fontHolder.tileHeight - 2, stateOne);
	  paramGraphics.setClip(0, 0, screenWidth, screenHeight);
	  int  handX = i + 18 + this.cursor % this.columns * (secondaryTiles.tileWidth + 2);
	  int  handY = fontHeight + j + 16 + this.cursor / this.columns * (secondaryTiles.tileHeight + 2) + 5;
	  UiFrame.handIcon.updateFrame(paramGraphics, handX, handY);
	  if (this.selected != null) {
	      UiFrame.drawTooltip(paramGraphics, handX, handY, this.selected.getTitle());
	      i += 10;
	      this.infoBox.drawBox(paramGraphics, i, j + fontHeight + 70);
	  }
  }
}
