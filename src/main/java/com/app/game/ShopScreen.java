/*
 * Runs a shop from the current script command. Mode 0 lists items for sale and mode 1 lists the
 * player's usable items for selling; confirming opens a quantity dialog in mode 2 (buy) or mode 3
 * (sell). refresh rebuilds the page layout, selected item and info text from the cursor, and most
 * key handlers call it after moving. Taps map to the same key codes through the touch layout. draw
 * computes totalPrice each frame and the buy dialog reads it when raising the quantity, so a frame
 * must pass between presses for the check to use the current amount.
 */
package com.app.game;

import com.game.ai.UiFrame;
import com.game.sprite.ScriptEngine;
import com.game.sprite.Command;
import java.util.Vector;

/**
 * 商店界面(含购买/出售)
 */
public final class ShopScreen extends PagedListScreen
{
  /**
   * Modes 0 and 1 are the buy and sell lists; confirming in them opens modes 2 and 3.
   */
  private byte mode;//2购买3出售
  private int quantity = 1;//数量
  /**
   * Written by draw, read by the buy check and deducted on purchase.
   */
  private int totalPrice = 0;//总价

  public ShopScreen(ScriptEngine script)
  {
    Command command = script.current();
    setHeading(command.getText(0));//标题
    // Command argument 1 selects the mode; only 0 and 1 build a list here.
    mode = (byte)command.getIntOr(1, 0);
    if (mode == 0)//购买模式
    {
      int category = command.getIntOr(2, 0);//类型
      int minLevel = command.getIntOr(3, 0);//最低等级
      int maxLevel = command.getIntOr(4, 0);//最高等级
      // Defaults: the minimum level is the player level minus 20, clamped at 0 and forced to 0 for
      // category 3; the maximum is the player level plus 10. At level 15 the range is 0..25.
      if (minLevel == 0) {
        minLevel = game.level - 20;
        if (minLevel < 0)
          minLevel = 0;
        if (category == 3)
          minLevel = 0;
      }
      if (maxLevel == 0)
        maxLevel = game.level + 10;

      Vector items = new Vector();
      // Every item id is instantiated and adjusted for the current profession before being
      // filtered by category, isNormal and level range.
      for (int id = 0; id < Item.getTotalCount(); id++) {
        Item item = new Item(id);
        item.profession = scale;
        item.refreshName();
        if ((item.getCategory() == category) && (item.isNormal()) && 
          (item.level <= maxLevel) && (item.level >= minLevel)) {
          items.addElement(item);
        }

      }

      this.items = items;
    } else if (mode == 1) {
      this.items = audio.inventory.getAllUsableItems();
    }
    refresh();
  }

  @Override
  public final void refresh()
  {
    super.refresh();

    // Uses the same page-local cursor arithmetic as moveCursor; mode 3 keeps the previous info
    // text.
    int index = this.cursor + this.columns * 2 * this.pageIndex;
    if (index < this.items.size()) {
      this.selected = ((Item)this.items.elementAt(index));

      switch (this.mode)
      {
      case 0:
      case 2:
        this.infoBox.setText(this.selected.getDetail(), 150);
        break;
      case 1:
        this.infoBox.setText(this.selected.getShortInfo(), 150);
      }

      // Screens narrower than 240 pixels get a box sized from the panel.
      if (screenWidth < 240)
        this.infoBox.setBox(true, this.panelWidth, this.panelHeight - 5);
      this.infoBox.resetScroll();
    } else {
      this.selected = null;
    }
  }

  @Override
  public final void onKey(int key)
  {
    switch (this.mode)
    {
    case 0:
    case 1:
      switch (key)
      {
      case 1:
      case 50:
        if (this.cursor - this.columns >= 0) {
          this.cursor -= this.columns;
        }
        else if (pageIndex > 0) {
          pageIndex -= 1;
          cursor += columns;
        }

        refresh();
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

        refresh();
        break;
      case 3:
      case 52:
        if (this.cursor > 0) { this.cursor -= 1;
        }
        refresh();
        break;
      case 4:
      case 54:
        if (this.cursor < this.visibleCount - 1) { this.cursor += 1;
        }
        refresh();
        break;
      case 5:
      case 53:
        // Refreshing first makes selected match the cursor before buying or selling.
        refresh();
        if ((this.items != null) && (this.items.size() > 0) && (this.selected != null))
        {
          switch (this.mode) {
          case 0:
            // An exact balance can buy.
            if (this.selected.getBuyPrice() <= game.score) {
              this.mode = 2;
              this.quantity = 1;
            } else {
              showHint("金钱不足");
            }
            break;
          case 1:
            if (selected != null) {
              // The sell dialog starts at the full stack count.
              this.quantity = selected.count;
              this.mode = 3;
              this.refresh();
            }
          default:
            break;
          }
        }
        break;
      case 7:
        audio.handleDialogResult(0);
        break;
      }

      break;
    case 2:
      switch (key)
      {
      case 1:
      case 3:
      case 52:
        if (this.quantity > 1) { this.quantity -= 1;
        }
        break;
      case 2:
      case 4:
      case 54:
        // totalPrice comes from the last draw(). One more unit is allowed only while the current
        // total stays at or below score minus one unit price.
        if (this.totalPrice <= game.score - this.selected.getBuyPrice())
          this.quantity += 1;
        else {
          // With price 30 and score 100, quantity 2 (total 60) can rise to 3, but at 3 the total
          // 90 exceeds 70 and this hint shows.
          this.showHint("金钱不足");
        }
        break;
      case 5:
      case 6:
      case 53:
        // canFit is asked with the item and 0; on success all quantity copies are added and the
        // totalPrice from the last draw is deducted.
        if (audio.inventory.canFit(this.selected, 0)) {
          audio.inventory.addCopies(this.selected, this.quantity);
          game.score -= this.totalPrice;
          this.refresh();
          this.mode = 0;

          this.showHint("购买成功");
        } else {
          this.showHint("背包已满,购买失败");
        }

        break;
      case 7:
        this.mode = 0;
      }

      break;
    case 3:
      switch (key)
      {
      case 1:
      case 3:
      case 52:
        if (this.quantity > 1) { this.quantity -= 1;
        }
        break;
      case 2:
      case 4:
      case 54:
        // Selling is capped at the stack count.
        if (this.quantity < this.selected.count) { this.quantity += 1;
        }
        break;
      case 5:
      case 6:
      case 53:
        int unit;
        // Each unit is paid for and consumed separately by item id.
        for (unit = 0; unit < this.quantity; unit++) {
          game.score += this.selected.getSellPrice();
          audio.inventory.consumeOneOf(this.selected.id);
        }

        this.mode = 1;

        // The list is fetched again because sold items may leave the inventory, and refresh then
        // recomputes the layout and selection.
        this.items = audio.inventory.getAllUsableItems();
        this.refresh();
        break;
      case 7:
        this.mode = 1;
      }

      break;
    }
  }

  @Override
  public final void onPointer(int x, int y)
  {
    switch (this.mode)
    {
    case 0:
    case 1:
      // Layout 5 replaces layout 0 on screens exactly 240 pixels wide. Zone 21 confirms, 20 goes
      // back, and other non-negative zones are slot indexes: the first tap moves the cursor, and a
      // second tap on the same slot confirms.
      int zone = audio.touchLayout.hitTest(x, y, 0);
      if (screenWidth == 240) {
        zone = audio.touchLayout.hitTest(x, y, 5);
      }
      if (zone >= 0) {
        if (zone == 21) {
          onKey(53);
        } else if (zone == 20) {
          onKey(7);
        } else {
          if (this.cursor != zone) {
            this.cursor = zone;
            this.refresh();
          }
          else {
            onKey(53);
          }
        }
      }
      break;
    case 2:
    case 3:
      // Dialog buttons 0 to 3 act as keys 1, 2, 6 and 7: decrease, increase, confirm and cancel.
      int button = audio.touchLayout.hitTest(x, y, 1);
      if (button >= 0)
        switch (button) {
        case 0:
          onKey(1);
          break;
        case 1:
          onKey(2);
          break;
        case 2:
          onKey(6);
          break;
        case 3:
          onKey(7);
        }
      break;
    }
  }

  @Override
  public final void draw(javax.microedition.graphics.Graphics graphics)
  {
	drawPanel(graphics);
    switch (this.mode)
    {
    case 2: case 3:
      // The dialog is centred using panelWidth and panelHeight, on top of the list panel.
      int left = (screenWidth - this.panelWidth) / 2;
      int top = (screenHeight - this.panelHeight) / 2;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      UiFrame.drawButtonBox(graphics, left + 5, top, this.panelWidth - 10, this.panelHeight);
      graphics.drawString(this.selected.getTitle(), screenWidth / 2, top + 10, 17);

      graphics.setColor(16777215);
      // Shifts the arrow 4 pixels per extra digit: 1 extra digit for 10..99, 2 from 100 up.
      int extraDigits = this.quantity > 99 ? 2 : this.quantity > 9 ? 1 : 0;
      UiFrame.arrowSprite.setFrame(4);
      UiFrame.arrowSprite.updateFrame(graphics, left + 12 + glyphWidth * 4 + extraDigits * 4, fontHeight + top + 18 + fontHeight / 2);
      graphics.drawString("数量:", left + 10, fontHeight + top + 15, 0);

      graphics.drawString(this.quantity + "", left + 10 + glyphWidth * 4, fontHeight + top + 15, 0);

      // Sell mode prices with the sell price; the colour change when the total exceeds the score
      // applies to both dialogs.
      this.totalPrice = (this.quantity * this.selected.getBuyPrice());
      if (this.mode == 3) {
        this.totalPrice = (this.quantity * this.selected.getSellPrice());
      }
      if (this.totalPrice > game.score) graphics.setColor(16711680);
      String priceText = "总价:" + this.totalPrice;
      graphics.drawString(priceText, left + 10, top + (fontHeight + 2) * 2 + 15, 0);
    }
  }
}
