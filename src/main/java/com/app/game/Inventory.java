/*
 * Keeps the player's carried items and a storage box as two static lists, and draws and drives the
 * screens for browsing them, equipping gear and moving items between the two. Each list is shown
 * one 21-cell page at a time (3 rows of PAGE_COLS): showBagPage or showBoxPage copies that page
 * into visibleItems, and paintPanel and moveCursor work only on that copy. Input goes to the top
 * of the panels stack of menus and dialogs when one is open, otherwise to the state machine in
 * onKey. recalculate rebuilds the equipped list, refreshes the bag page and writes the summed
 * stats into game.config. The load and save methods read and write each list as a short count, the
 * item records and a short capacity.
 */
package com.app.game;

import com.game.ai.ListMenu;
import com.game.ai.UiFrame;
import com.game.core.BaseScreen;
import com.game.sprite.ResourceArchive;
import com.game.sprite.Screen;
import com.game.sprite.ScrollText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/* 物品/背包系统：背包、箱子与已装备物品的管理和绘制。
 *   PAGE_COLS = 7  —— 每页列数（物品分页的列数），每页三行。*/
public final class Inventory extends BaseScreen {
   private int tabIndex;
   /**
    * Items of the page now shown, refilled by showBagPage or showBoxPage; entry k sits in grid row
    * k / PAGE_COLS and column k % PAGE_COLS.
    */
   public Vector visibleItems = new Vector();
   /**
    * Static, so every Inventory instance reads and changes the same bag, and the static helpers
    * work on it without an instance.
    */
   private static Vector bagItems = new Vector();
   /**
    * Static box shared by all instances; moveToBox and moveToBag shift the same Item objects
    * between it and the bag.
    */
   private static Vector boxItems = new Vector();
   /**
    * Equipped non-gem bag items, rebuilt by recalculate and read by drawGrid to fill the six
    * equipment slots.
    */
   private Vector equipList = new Vector();
   /**
    * Highlighted cell within the current page, kept from 0 to slotCount - 1 by moveCursor.
    */
   public int cursor = 0;
   private int listIndex;
   /**
    * The item the confirm key and the panels act on; drawGrid and paintBox set it again on each
    * paint from the slot under the hand or the cell under the cursor.
    */
   public Item selectedItem;
   /**
    * Equipment slot under the hand in state 2, from 0 to 5: slot / 2 is the row, and even slots
    * are in the left column.
    */
   private int slotCursor = 0;
   /**
    * Item code each equipment slot shows; drawGrid puts an equipped item into the slot whose entry
    * equals its code.
    */
   private int[] slotTypes = new int[]{1001, 1002, 1003, 1004, 1005, 1006};
   /**
    * Screen mode read by onKey and draw: 2 is the equipment slots, 3 the bag grid, 5 and 6 the
    * list modes, and 10 draws the box page.
    */
   private byte state;
   private byte lastState;
   public final byte PAGE_COLS = 7;
   private javax.microedition.graphics.Image slotBackground;
   ScrollText tipText;
   /**
    * Cells on the current page that can hold an item; paintPanel draws empty tiles up to it and
    * moveCursor keeps the cursor below it.
    */
   int slotCount;
   public int pageIndex = 0;
   /**
    * Extra bag cells on top of the base 21; the free-slot count and the page count both use
    * bagCapacity + 21.
    */
   public short bagCapacity = 0;
   public short boxCapacity = 0;
   /**
    * Total bag cells, bagCapacity + 21, set only by showBagPage; paintBox divides by its row
    * count.
    */
   public int bagSlots = 0;
   /**
    * Stack of open menus and dialogs: the last element gets all input and is drawn last, so it
    * appears in front.
    */
   public Vector panels = new Vector();

   /**
    * Only the tip text is made here; slotBackground stays null until loadResources, and drawGrid
    * reads its size.
    */
   public Inventory() {
      this.tipText = new ScrollText();
   }

   /**
    * Appends the same Item object to the box and drops it from the bag, with no room check and no
    * stacking; onKey calls canStoreInBox first.
    */
   public static void moveToBox(Item item) {
      boxItems.addElement(item);
      bagItems.removeElement(item);
   }

   /**
    * Draws one 3 by PAGE_COLS page, each cell stepping by the tile size plus 2 pixels. Filled
    * cells use a tile frame from the item's tier and render the item 2 pixels inside; cells past
    * the items but below slotCount get frame 0, and cells past slotCount stay blank. Example: 10
    * items with slotCount 21 give items in cells 0 to 9 and empty tiles in 10 to 20.
    */
   private void paintPanel(javax.microedition.graphics.Graphics g, int left, int top, boolean showCursor) {
      int col = 0;

      int row;
      Item item;
      for(row = 0; row < 3; ++row) {
         for(col = 0; col < this.PAGE_COLS; ++col) {
            if ((row * this.PAGE_COLS + col) < this.visibleItems.size()) {
               item = (Item)this.visibleItems.elementAt(row * this.PAGE_COLS + col);
               item.posX = left + 2 + (slotTiles.tileWidth + 2) * col;
               item.posY = top + 2 + (slotTiles.tileHeight + 2) * row;
               slotTiles.drawTile(g, left + (slotTiles.tileWidth + 2) * col, top + (slotTiles.tileHeight + 2) * row, item.getTier());
               item.render(g);
            } else if ((row * this.PAGE_COLS + col) < this.slotCount) {
               slotTiles.drawTile(g, left + (slotTiles.tileWidth + 2) * col, top + (slotTiles.tileHeight + 2) * row, 0);
            }
         }
      }

      if (showCursor) {
         // Cursor 9, for example, maps to column 2 and row 1; the hand sits 6 pixels into the
         // cell.
         int x = left + 6 + this.cursor % this.PAGE_COLS * (slotTiles.tileWidth + 2);
         int y = top + 2 + this.cursor / this.PAGE_COLS * (slotTiles.tileHeight + 2);
         UiFrame.handIcon.updateFrame(g, x, y);
         if (this.selectedItem != null) {
            UiFrame.drawTooltip(g, x, y, this.selectedItem.getTitle());
         }
      }

   }

   /**
    * Reverse of moveToBox, also with no check; the box-to-bag action calls canFit first.
    */
   public static void moveToBag(Item item) {
      bagItems.addElement(item);
      boxItems.removeElement(item);
   }

   /**
    * Bag items whose code lies strictly between the bounds, so 2001 to 2999, and that pass
    * isInBag.
    */
   public static Vector getGems() {
      return filterByCode(2000, 3000);
   }

   /**
    * Counts entries (stacks), not units, that match both id and star count. countUnits sums units
    * instead.
    */
   public static int countStacks(int id, int stars) {
      int total = 0;

      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         if (item.id == id) {
            if (item.stars == stars) {
               ++total;
            }
         }
      }

      return total;
   }

   /**
    * The same filter over codes 1 to 4999.
    */
   public static Vector getAllUsableItems() {
      return filterByCode(0, 5000);
   }

   /**
    * Sums the count field of every entry with this id, equipped or not, so three stacks of 5 give
    * 15.
    */
   public static int countUnits(int id) {
      int total = 0;

      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         if (item.id == id) {
            total += item.count;
         }
      }

      return total;
   }

   /**
    * Ignores the bag: it builds one new Item for each index from 0 to Item.getTotalCount() - 1 and
    * keeps those for which isBuff holds.
    */
   public static Vector getDroppableItems() {
      Vector result = new Vector();

      for(int i = 0; i < Item.getTotalCount(); ++i) {
         Item item = new Item(i);
         if (item.isBuff()) {
            result.addElement(item);
         }
      }

      return result;
   }

   /**
    * Both bounds are exclusive and the item must also pass isInBag. The result is a new Vector
    * that holds the bag's own Item objects, so changing an element changes the bag entry.
    */
   private static Vector filterByCode(int min, int max) {
      Vector result = new Vector();

      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         if (item.code > min && item.code < max && item.isInBag()) {
            result.addElement(item);
         }
      }

      return result;
   }

   /**
    * True when each piece id of the suit has at least one unit anywhere in the bag, equipped or
    * not; a suit with no pieces counts as complete.
    */
   public static boolean isSetComplete(int suitIndex) {
      int[] indexes = (new Suit(suitIndex)).findIndexes();

      for(int i = 0; i < indexes.length; ++i) {
         if (countUnits(indexes[i]) <= 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Empties the shared bag without rebuilding the stats, so game.config keeps its old value until
    * recalculate runs.
    */
   public static void clearBag() {
      bagItems.removeAllElements();
   }

   /**
    * Goes back to the first bag page and state 0 and resets the in-game menu; onKey and onPointer
    * use it to leave the equipment view.
    */
   private void resetPage() {
      this.pageIndex = 0;
      this.state = 0;
      this.showBagPage();
      audio.inGameMenu.reset();
   }

   /**
    * Also refreshes the bag page, because a page lists only the items that pass isUnequipped.
    */
   private void recalculate() {
      this.equipList.removeAllElements();

      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         // Only equipped non-gem items count toward the stats and are drawn in the equipment
         // grid.
         if (item.isEquipped() && !item.isGem()) {
            this.equipList.addElement(item);
         }
      }

      this.showBagPage();
      // This rebuilds the player's stats from scratch: the sum of equipped attributes, gem
      // effects, attack and defense, plus at most one set bonus. The result replaces game.config.
      Item total = new Item();
      Suit suit = new Suit();

      int i;
      for(i = 0; i < this.equipList.size(); ++i) {
         Item equipped = (Item)this.equipList.elementAt(i);
         if (equipped.isEquipped()) {
            for(int j = 0; j < total.values.length; ++j) {
               total.values[j] += equipped.values[j];
            }

            equipped.applyGems(total);
            total.attack += equipped.attack;
            total.defense += equipped.defense;
         }
      }

      // 只有整套装备都穿在身上时才加上套装属性
      for(i = 0; i < Suit.count(); ++i) {
         // isSetComplete only proves the pieces are owned. The labeled block then checks that each
         // piece id is also equipped, and sets allEquipped to false at the first missing piece.
         if (isSetComplete(i)) {
            int[] indexes = (new Suit(i)).findIndexes();

            boolean allEquipped;
            setCheck: {
               for(int k = 0; k < indexes.length; ++k) {
                  int pieceId = indexes[k];
                  boolean found = false;

                  for(int n = 0; n < this.equipList.size(); ++n) {
                     Item piece = (Item)this.equipList.elementAt(n);
                     if (piece.isEquipped() && !piece.isGem() && piece.id == pieceId) {
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     allEquipped = false;
                     break setCheck;
                  }
               }

               allEquipped = true;
            }

            // When several suits qualify, each later index replaces the earlier one, so only the
            // bonus of the highest qualifying index is added.
            if (allEquipped) {
               suit = new Suit(i);
            }
         }
      }

      // With no qualifying suit, the values of the default Suit() made above are added.
      for(i = 0; i < total.values.length; ++i) {
         total.values[i] += suit.values[i];
      }

      // Any change to equipment or to the bag must run this again, or game.config goes stale.
      // removeFromBag, equip and the loaders call it for this reason.
      game.config = total;
   }

   /**
    * Opens on the equipment slots with both cursors at 0, and with stats and the page rebuilt.
    */
   public final void open() {
      this.state = 2;
      this.slotCursor = 0;
      this.cursor = 0;
      this.recalculate();
   }

   /**
    * With a panel open, only the top panel gets the key. It handles the key first, and this method
    * then acts on the result by the panel's index. With no panel, the key drives the state
    * machine. In states 2 and 3, keys 5, 6 and 53 confirm, 7 goes back, 1 and 50 move up, 2 and 56
    * down, 3 and 52 left, and 4 and 54 right.
    */
   @Override
   public final void onKey(int key) {
      int i;
      if (this.panels.size() > 0) {
         Screen panel = (Screen)this.panels.lastElement();
         panel.onKey(key);
         panelKey:
         switch(panel.getIndex()) {
         case 1:
         case 5:
         case 6:
            ListMenu menu = (ListMenu)panel;
            switch(key) {
            case 5:
            case 6:
            case 53:
               String label = menu.getSelectedItem();
               Item item;
               switch(Item.indexOfLabel(label)) {
               case 0:
                  // Action 0 uses the item, closes the menu, and drops the entry once its count
                  // reaches 0.
                  item = this.selectedItem;
                  this.state = 3;
                  item.use();
                  if (this.panels.size() > 0) {
                     this.panels.removeElement(this.panels.lastElement());
                  }

                  if (item.count <= 0) {
                     this.removeFromBag(item);
                  }
                  break panelKey;
               case 1:
                  // Action 1 equips. The item must fit the profession and its level must not be
                  // above game.level. Any equipped bag item of the same code is unequipped first,
                  // so each code has one equipped item, and then the stats are rebuilt.
                  if (this.selectedItem.fitsProfession()) {
                     if (this.selectedItem.level > game.level) {
                        this.showHint("物品等级太高");
                        break panelKey;
                     }

                     for(i = 0; i < bagItems.size(); ++i) {
                        Item other = (Item)bagItems.elementAt(i);
                        if (other.isSameCode(this.selectedItem) && other.isEquipped()) {
                           other.unequip();
                        }
                     }

                     this.selectedItem.equip();
                     this.recalculate();
                     this.state = 3;
                     this.panels.removeElement(this.panels.lastElement());
                     break panelKey;
                  }

                  this.showHint("该英雄不能此装备");
                  break panelKey;
               // Actions 2 to 4 push an InfoDialog (2), an EquipScreen (3) or a DialogPanel (4) on
               // top, so later keys go to it.
               case 2:
                  InfoDialog info = new InfoDialog(this);
                  info.setIndex(2);
                  info.setItemDetails(this.selectedItem);
                  this.panels.addElement(info);
                  break panelKey;
               case 3:
                  EquipScreen equipScreen = new EquipScreen(this.selectedItem);
                  equipScreen.setIndex(3);
                  this.panels.addElement(equipScreen);
                  break panelKey;
               case 4:
                  DialogPanel enhance = new DialogPanel(170, 200, this);
                  enhance.setIndex(4);
                  enhance.setItem(this.selectedItem);
                  this.panels.addElement(enhance);
                  break panelKey;
               // Action 5 removes the item from the bag outright.
               case 5:
                  this.removeFromBag(this.selectedItem);
                  this.panels.removeElement(this.panels.lastElement());
                  this.state = 3;
                  break panelKey;
               case 6:
                  game.initStats();
                  break panelKey;
               case 7:
                  // Moves the item from the box to the bag only when the bag check passes, then
                  // shows the box page (state 10).
                  if (this.canFit(this.selectedItem, 0)) {
                     moveToBag(this.selectedItem);
                     this.showBoxPage();
                     this.state = 10;
                  }
                  break panelKey;
               case 8:
                  // Moves the item from the bag into the box only when canStoreInBox passes.
                  if (this.canStoreInBox(this.selectedItem)) {
                     moveToBox(this.selectedItem);
                     this.showBagPage();
                     this.state = 10;
                  } else {
                     this.showHint("箱子已满");
                  }
                  break panelKey;
               default:
                  break panelKey;
               }
            // The back key closes the menu, then falls through to default and ends.
            case 7:
               this.panels.removeElement(this.panels.lastElement());
            default:
               break panelKey;
            }
         // Index 2 is the info dialog, where confirm tries an upgrade.
         case 2:
            switch(key) {
            case 5:
            case 6:
            case 53:
               int cost = this.selectedItem.getUpgradeCost();
               // The score must be strictly above the cost, so a cost of 100 needs 101 or more.
               // Results 0 and 1 both charge the cost, and 0 also rebuilds the stats; results 2 to
               // 4 charge nothing. The dialog is refreshed so it shows the new values.
               if (cost < game.score) {
                  switch(this.selectedItem.tryUpgrade()) {
                  case 0:
                     this.showHint("升级成功");
                     game.score -= cost;
                     this.recalculate();
                     ((InfoDialog)this.panels.lastElement()).setItemDetails(this.selectedItem);
                     break panelKey;
                  case 1:
                     this.showHint("升级失败");
                     game.score -= cost;
                     ((InfoDialog)this.panels.lastElement()).setItemDetails(this.selectedItem);
                     break panelKey;
                  case 2:
                     this.showHint("物品等级太高，不能在本模式升级");
                     break panelKey;
                  case 3:
                     this.showHint("不是当前角色使用");
                     break panelKey;
                  case 4:
                     this.showHint("不能在升级了");
                     break panelKey;
                  default:
                     break panelKey;
                  }
               } else {
                  this.showHint("金钱不足");
               }
               break panelKey;
            case 7:
               this.panels.removeElement(this.panels.lastElement());
               break panelKey;
            default:
               break panelKey;
            }
         case 3:
         default:
            break panelKey;
         // Index 4 is the enhance dialog. Confirm randomizes only an item that is not yet
         // randomized and passes isNormal, and only when getCostFee is strictly below the score.
         case 4:
            DialogPanel dialog = (DialogPanel)panel;
            switch(key) {
            case 5:
            case 6:
            case 53:
               if (!this.selectedItem.isRandomized() && this.selectedItem.isNormal()) {
                  if (this.selectedItem.getCostFee() < game.score) {
                     this.selectedItem.randomize();
                     this.showHint("强化成功");
                     dialog.setItem(this.selectedItem);
                     this.recalculate();
                  } else {
                     this.showHint("金钱不足");
                  }
               }
               break panelKey;
            case 7:
               this.popPanel();
               break panelKey;
            default:
               break panelKey;
            }
         }
      } else {
         switch(this.state) {
         case 2:
            switch(key) {
            case 1:
            case 50:
               // The slots form two columns, so up and down step by 2. From slot 1, up gives -1
               // and leaves through resetPage; from slot 4, down gives 6, past slot 5, and moves
               // into the bag grid (state 3).
               if (this.slotCursor - 2 >= 0) {
                  this.slotCursor -= 2;
               } else {
                  this.resetPage();
               }
               break;
            case 2:
            case 56:
               if (this.slotCursor + 2 > this.slotTypes.length - 1) {
                  this.state = 3;
               } else {
                  this.slotCursor += 2;
               }
               break;
            case 3:
            case 52:
               if (this.slotCursor > 0) {
                  --this.slotCursor;
               }
               break;
            // Right stops at slot 5 and left at 0; moving right from an odd slot reaches the left
            // column of the next row.
            case 4:
            case 54:
               ++this.slotCursor;
               if (this.slotCursor > this.slotTypes.length - 1) {
                  this.slotCursor = this.slotTypes.length - 1;
               }
               break;
            case 5:
            case 6:
            case 53:
               // The menu opens as panel 5 only when drawGrid found an equipped item in the
               // current slot.
               if (this.selectedItem != null) {
                  ListMenu menu = new ListMenu(this, this.selectedItem.getActions());
                  menu.setIndex(5);
                  this.panels.addElement(menu);
               }
               break;
            case 7:
               this.resetPage();
            }
            break;
         case 3:
            // moveCursor handles the arrows here, and its mode 0 lets up from the top row of page
            // 0 return to state 2.
            this.moveCursor(key, 0);
            switch(key) {
            case 5:
            case 6:
            case 53:
               if (this.selectedItem != null) {
                  ListMenu menu = new ListMenu(this, this.selectedItem.getActions());
                  menu.setIndex(6);
                  this.lastState = this.state;
                  this.panels.addElement(menu);
               }
               break;
            case 7:
               this.resetPage();
            }
            break;
         case 4:
         default:
            break;
         // State 5 moves listIndex through visibleItems; back or left returns to the grid, and
         // right or confirm moves on to state 6.
         case 5:
            switch(key) {
            case 1:
            case 50:
               if (this.listIndex-- < 0) {
                  this.listIndex = 0;
               }
               break;
            case 2:
            case 56:
               if (this.visibleItems != null && this.listIndex++ > this.visibleItems.size() - 1) {
                  this.listIndex = this.visibleItems.size() - 1;
               }
               break;
            case 3:
            case 7:
            case 52:
               this.state = 3;
               break;
            case 4:
            case 5:
            case 6:
            case 53:
            case 54:
               if (this.visibleItems != null) {
                  this.state = 6;
               }
               break;
            default:
            }
            break;
         case 6:
            switch(key) {
            case 1:
            case 50:
               if (this.tabIndex-- < 0) {
                  this.tabIndex = 1;
               }
               break;
            case 2:
            case 56:
               if (this.tabIndex++ > 1) {
                  this.tabIndex = 0;
               }
               break;
            case 3:
            case 7:
            case 52:
               this.state = 5;
               break;
            case 4:
            case 54:
               this.state = 6;
               break;
            case 5:
            case 6:
            case 53:
               // Confirm drops the item at listIndex from the bag only when the index is within
               // visibleItems, then returns to state 5.
               if (this.listIndex <= this.visibleItems.size() - 1) {
                  this.removeFromBag((Item)this.visibleItems.elementAt(this.listIndex));
                  this.state = 5;
               }
               break;
            default:
            }
            break;
         case 8:
            ((EquipScreen)this.panels.lastElement()).onKey(key);
            break;
         }
      }

   }

   /**
    * Touch is turned into the same actions as keys. With a panel open only that panel gets it;
    * otherwise it acts only in states 2 and 3, and only when the in-game menu has touch regions.
    */
   @Override
   public final void onPointer(int x, int y) {
      int hit;
      if (this.panels.size() > 0) {
         ((Screen)this.panels.lastElement()).onPointer(x, y);
      } else if (this.state == 2 || this.state == 3) {
         if (audio.inGameMenu.touchRegions != null) {
            hit = audio.inGameMenu.touchRegions.hitTest(x, y, 0);
            // Region set 0: hits 0 to 4 leave for the menu and pass the touch on, 5 sets
            // sceneState to 2, and 6 acts like key 6, a confirm.
            if (hit >= 0 && hit < 5) {
               this.resetPage();
               audio.inGameMenu.onPointer(x, y);
            } else if (hit == 5) {
               sceneState = 2;
            } else if (hit == 6) {
               this.onKey(6);
            }

            // Region set 1 is tested whatever set 0 returned. Hits 0 to 5 are the equipment slots:
            // a tap on the slot already under the hand confirms, and any other tap only moves the
            // hand.
            hit = audio.inGameMenu.touchRegions.hitTest(x, y, 1);
            if (hit >= 0 && hit < 6) {
               this.state = 2;
               if (this.slotCursor == hit) {
                  this.onKey(53);
               } else {
                  this.slotCursor = hit;
               }
            } else if (hit > 5) {
               this.state = 3;
               if (this.cursor == hit - 6) {
                  this.onKey(53);
               } else if (hit < 27) {
                  hit -= 6;
                  this.cursor = hit;
               } else if (hit == 27) {
                  this.onKey(1);
               } else if (hit == 28) {
                  this.onKey(2);
               }
            }
         }

      }
   }

   /**
    * Makes a new item of the source's id with the given star count; an id that Item marks as not
    * valid adds nothing.
    */
   public final void addVariant(Item source, byte stars) {
      Item item = new Item(source.id);
      item.stars = stars;
      if (item.valid) {
         this.addToBag(item);
      }

   }

   /**
    * Splits amount into full stacks of the source's getCount plus one remainder: 25 with a stack
    * size of 10 makes two items of 10 and one of 5. Each goes through addToBag, so it may merge
    * into an existing stack or be turned away when the bag is full. A stack size of 0 makes the
    * division throw ArithmeticException.
    */
   public final void addCopies(Item source, int amount) {
      int stackSize = source.getCount();

      int rest;
      Item item;
      if (amount / stackSize > 0) {
         for(rest = 0; rest < amount / stackSize; ++rest) {
            item = new Item(source.id);
            item.profession = this.scale;
            item.setCount(stackSize);
            this.addToBag(item);
         }
      }

      rest = amount % stackSize;
      if (rest > 0) {
         item = new Item(source.id);
         item.profession = this.scale;
         item.setCount(rest);
         this.addToBag(item);
      }

   }

   /**
    * The slot image must be loaded before drawGrid runs, since drawGrid reads its width and
    * height.
    */
   public final void loadResources(ResourceArchive resources) {
      this.slotBackground = resources.getImage("/kuang.png");
      this.recalculate();
   }

   /**
    * Reads a short count, that many Item records and a short bagCapacity, the layout that saveBag
    * writes. The old bag is cleared only after the count is read. On an IOException the records
    * read so far stay in the bag, and the stats are rebuilt either way.
    */
   public final void loadBag(DataInputStream stream) {
      try {
         int count = stream.readShort();
         System.out.println("----" + count);
         bagItems.removeAllElements();

         for(int i = 0; i < count; ++i) {
            Item item = new Item();
            item.read(stream);
            bagItems.addElement(item);
         }

         this.bagCapacity = stream.readShort();
      } catch (IOException e) {
         System.out.println("读取物品数据有问题");
         e.printStackTrace();
      }

      this.recalculate();
   }

   /**
    * Counts before writing because the count must come before the records: 10 entries with two at
    * location 2 write 8 and then 8 records.
    */
   public final void saveBag(DataOutputStream stream) {
      try {
         int count = bagItems.size();
         System.out.println("包里物品的数量:" + count);
         // The loop writes only items whose location is not 2, so the count written leaves those
         // out. loadBag reads exactly count records.
         int written = count;
         for(int i = 0; i < count; ++i) {
            if (((Item)bagItems.elementAt(i)).location == 2) {
               --written;
            }
         }

         stream.writeShort(written);

         for(int i = 0; i < count; ++i) {
            Item item = (Item)bagItems.elementAt(i);
            if (item.location != 2) {
               item.write(stream);
            }
         }

         stream.writeShort(this.bagCapacity);
      } catch (IOException e) {
         System.out.println("保存物品数据有问题");
         e.printStackTrace();
      }

   }

   /**
    * State 10 draws the box page, and an open panel with index 0 or 1 also gets the box page
    * behind it. All panels are then drawn from bottom to top, so the newest ends up in front.
    */
   @Override
   public final void draw(javax.microedition.graphics.Graphics g) {
      switch(this.state) {
      case 10:
         this.paintBox(g);
         break;
      default:
         break;
      }

      if (this.panels.size() > 0) {
         switch(((Screen)this.panels.lastElement()).getIndex()) {
         case 0:
         case 1:
            this.paintBox(g);
            break;
         default:
            break;
         }

         for(int i = 0; i < this.panels.size(); ++i) {
            ((Screen)this.panels.elementAt(i)).draw(g);
         }
      }

   }

   /**
    * Draws the equipment view: a portrait frame, a frame of six slot backgrounds in two columns
    * and three rows, the bag page below, the money and the soft keys. It also sets selectedItem
    * from the slot under the hand in state 2 or from the cell under the cursor in state 3; onKey's
    * confirm acts on that item.
    */
   public final void drawGrid(javax.microedition.graphics.Graphics g, int left, int top) {
      UiFrame.drawTiledFrame(g, left + 4, top + 23, 56, 80, 1);
      g.drawImage(audio.inGameMenu.portrait, left + 4 + 4, top + 23 + 7);
      UiFrame.drawTiledFrame(g, left + 4 + 57, top + 23, 112, 80, 1);
      UiFrame.drawTiledFrame(g, left + 4, top + 8 + 100, 169, 78, 1);
      final int leftColumn = left + 4 + 64;
      int rightColumn = left + 4 + 112;

      int i;
      for(i = 0; i < 6; ++i) {
         int x = i % 2 == 0 ? leftColumn : rightColumn;
         g.drawImage(this.slotBackground, x, top + 23 + 7 + i / 2 * (this.slotBackground.getHeight() + 3));
      }

      int selectedIndex = -1;

      for(int n = 0; n < this.equipList.size(); ++n) {
         Item item = (Item)this.equipList.elementAt(n);

         // An item is placed in every slot whose code matches; its column follows the slot's
         // parity and its row is slot / 2.
         for(int slot = 0; slot < this.slotTypes.length; ++slot) {
            if (item.code == this.slotTypes[slot]) {
               if (this.slotCursor == slot) {
                  selectedIndex = n;
               }

               int x = rightColumn + 4;
               if (slot % 2 == 0) {
                  x = leftColumn + 4;
               }

               boolean visible = true;
               int lift;
               // In state 3, equipment sharing the selected bag item's code is hidden on frames
               // where frameCounter % 5 is 0. Its power number is raised 5 pixels, so the selected
               // item's power can be drawn just below it for comparison.
               if (this.selectedItem != null && this.state == 3 && item.isSameCode(this.selectedItem)) {
                  // 与选中物品同部位的装备闪烁显示
                  if (this.frameCounter % 5 == 0) {
                     visible = false;
                  }

                  if (this.state == 3) {
                     lift = 5;
                  } else {
                     lift = 0;
                  }
               } else {
                  lift = 0;
               }

               if (visible) {
                  item.posX = x;
                  item.posY = top + 8 + 25 + slot / 2 * (this.slotBackground.getHeight() + 3);
                  item.render(g);
                  drawNumber(g, audio.inGameMenu.levelDigits, item.getPower(), this.slotBackground.getWidth() + x - 3, top + 15 + 22 + slot / 2 * (this.slotBackground.getHeight() + 3) - lift);
               }

               if (this.state == 3 && this.selectedItem != null && item.isSameCode(this.selectedItem)) {
                  drawNumber(g, audio.inGameMenu.compareDigits, this.selectedItem.getPower(), x + this.slotBackground.getWidth() - 3, top + 15 + 23 + slot / 2 * (this.slotBackground.getHeight() + 3) + 3);
               }
            }
         }
      }

      String title;
      // selectedIndex is the equipList entry in the slot under the hand, or -1 when that slot is
      // empty.
      if (this.state == 2) {
         if (selectedIndex >= 0) {
            this.selectedItem = (Item)this.equipList.elementAt(selectedIndex);
         } else {
            this.selectedItem = null;
         }

         int cursorX = this.slotCursor % 2 == 0 ? leftColumn : rightColumn;
         if (this.selectedItem != null) {
            title = this.selectedItem.getTitle();
            UiFrame.drawTooltip(g, this.slotBackground.getWidth() / 2 + cursorX, top + 15 + 25 + this.slotCursor / 2 * (this.slotBackground.getHeight() + 3), title);
         }

         UiFrame.handIcon.updateFrame(g, cursorX + this.slotBackground.getWidth() / 2, top + 14 + 25 + this.slotCursor / 2 * (this.slotBackground.getHeight() + 3));
      }

      boolean showCursor = false;
      if (this.state == 3) {
         if (this.cursor < this.visibleItems.size()) {
            this.selectedItem = (Item)this.visibleItems.elementAt(this.cursor);
         } else {
            this.selectedItem = null;
         }

         showCursor = true;
      }

      g.drawImage(scrollTrack, left + 155, top + 118);
      // Scrollbar: rows is the bag's total row count, so bagCapacity 14 gives 35 / 7 = 5. A cursor
      // past the first column counts one row further down, and each page adds 3 rows. The thumb
      // step is the track image width divided by rows.
      int rows = (this.bagCapacity + 21) / this.PAGE_COLS;
      int row = this.cursor / this.PAGE_COLS;
      if (rows > 0 && this.cursor % this.PAGE_COLS > 0) {
         row = this.cursor / this.PAGE_COLS + 1;
      }

      g.drawImage(scrollThumb, left + 154, (row + this.pageIndex * 3) * (scrollTrack.getWidth() / rows) + (top + 120));
      this.paintPanel(g, left + 12, top + 118, showCursor);
      g.drawImage(audio.moneyImage, left + 25, top + 8 + 180);
      drawNumber(g, audio.inGameMenu.moneyDigits, game.score, left + 45, top + 8 + 180);
      softKeyTiles.drawTile(g, left, top + 204 - softKeyTiles.tileHeight - 2, this.leftKeyFrame);
      softKeyTiles.drawTile(g, left + 176 - softKeyTiles.tileWidth, top + 204 - softKeyTiles.tileHeight - 2, this.rightKeyFrame);
   }

   /**
    * Closes the top panel; with no panel open, lastElement throws NoSuchElementException.
    */
   public final void popPanel() {
      this.panels.removeElement(this.panels.lastElement());
   }

   /**
    * Adds one item of this id when the id is valid; addToBag decides whether to merge it or append
    * it.
    */
   public final void addItem(int id) {
      Item item = new Item(id);
      if (item.valid) {
         this.addToBag(item);
      }

   }

   /**
    * Modes 0 and 1 page through the bag and any other mode through the box. Only mode 0 lets up
    * leave the grid for the equipment slots.
    */
   public final void moveCursor(int key, int mode) {
      if (this.visibleItems != null) {
         int pages;
         switch(key) {
         case 1:
         case 50:
            if (this.cursor - this.PAGE_COLS >= 0) {
               this.cursor -= this.PAGE_COLS;
            } else if (this.pageIndex > 0) {
               --this.pageIndex;
               this.cursor += this.PAGE_COLS * 2;
               if (mode != 1 && mode != 0) {
                  this.showBoxPage();
               } else {
                  this.showBagPage();
               }
            } else if (mode == 0) {
               this.selectedItem = null;
               this.state = 2;
            }
            break;
         case 2:
         case 56:
            // Down stays on the page while the cell below is under slotCount; otherwise it turns
            // to the next page if one exists.
            if (this.cursor + this.PAGE_COLS < this.slotCount) {
               this.cursor += this.PAGE_COLS;
            } else {
               // The page count is (capacity + 21) / 21, rounded up: bagCapacity 30 gives 51 / 21
               // = 2 with remainder 9, so 3 pages.
               pages = (this.bagCapacity + this.PAGE_COLS * 3) / 21;
               if (mode != 1 && mode != 0) {
                  pages = (this.boxCapacity + this.PAGE_COLS * 3) / 21;
                  if (pages > 0 && (this.boxCapacity + this.PAGE_COLS * 3) % 21 > 0) {
                     ++pages;
                  }
               } else if (pages > 0 && (this.bagCapacity + this.PAGE_COLS * 3) % 21 > 0) {
                  ++pages;
               }

               if (this.pageIndex + 1 < pages) {
                  ++this.pageIndex;
                  if (mode != 1 && mode != 0) {
                     this.showBoxPage();
                  } else {
                     this.showBagPage();
                  }

                  // Keeping cursor % 7 puts the cursor on the same column in the new page's top
                  // row.
                  this.cursor %= this.PAGE_COLS;
                  if (this.cursor > this.slotCount) {
                     this.cursor = this.slotCount - 1;
                  }
               }
            }
            break;
         // Left and right move through the page in reading order, wrapping from the end of one row
         // to the start of the next.
         case 3:
         case 52:
            if (this.cursor > 0) {
               --this.cursor;
            }
            break;
         case 4:
         case 54:
            if (this.cursor < this.slotCount - 1) {
               ++this.cursor;
            }
         }
      }

   }

   /**
    * Same layout as loadBag, except the box is cleared before the count is read; the stats are
    * rebuilt afterwards, even after a read error.
    */
   public final void loadBox(DataInputStream stream) {
      try {
         boxItems.removeAllElements();
         int count = stream.readShort();

         for(int i = 0; i < count; ++i) {
            Item item = new Item();
            item.read(stream);
            boxItems.addElement(item);
         }

         this.boxCapacity = stream.readShort();
      } catch (IOException e) {
         System.out.println("读取物品数据有问题");
         e.printStackTrace();
      }

      this.recalculate();
   }

   /**
    * Unlike saveBag it writes every box entry, so the count is simply the list size.
    */
   public final void saveBox(DataOutputStream stream) {
      try {
         int count = boxItems.size();
         stream.writeShort(count);

         for(int i = 0; i < count; ++i) {
            Item item = (Item)boxItems.elementAt(i);
            item.write(stream);
         }

         stream.writeShort(this.boxCapacity);
      } catch (IOException e) {
         System.out.println("保存物品数据有问题");
         e.printStackTrace();
      }

   }

   /**
    * Draws the box view in a 176 by 204 dialog centred on the screen: the page grid with the
    * cursor always shown, then a tip wrapped below it. After the grid is drawn, it sets
    * selectedItem from the cell under the cursor.
    */
   public final void paintBox(javax.microedition.graphics.Graphics g) {
      int left = (screenWidth - 176) / 2;
      int top = (screenHeight - 204) / 2;
      UiFrame.drawDefaultDialog(g);
      UiFrame.drawTiledFrame(g, left + 5, top + 25, 165, 75, 1);
      UiFrame.drawTiledFrame(g, left + 5, top + 3 + 100, 165, 85, 1);
      g.drawImage(scrollTrack, left + 155, top + 33);
      g.setColor(0);
      // rows comes from bagSlots, which only showBagPage sets. Once that has run, rows is at least
      // 3; before that, this line divides by zero. The thumb position counts pages from page 1, 3
      // rows each.
      int rows = this.bagSlots / this.PAGE_COLS;
      int row = this.cursor / this.PAGE_COLS;
      g.drawImage(scrollThumb, left + 154, scrollTrack.getWidth() / rows * (row + (this.pageIndex + 1) * 3) + (top + 35));
      this.paintPanel(g, left + 12, top + 33, true);
      if (this.cursor >= 0 && this.cursor < this.visibleItems.size()) {
         this.selectedItem = (Item)this.visibleItems.elementAt(this.cursor);
      } else {
         this.selectedItem = null;
      }

      String tip = "三角色通用，比如野蛮人获得的装备可以通过本箱子传给法师，猎人使用。";
      g.setColor(16776960);
      // The tip wraps at 140 pixels.
      this.tipText.setText(tip, 140);
      this.tipText.drawBox(g, left + 14, top + 3 + 102);
   }

   /**
    * The item fits when a bag entry could stack with it, which needs isSameIdAndIdle, isInBag and
    * canUse, or when freeBagSlots is above 0. Mode 0 shows a bag-full hint on failure; other modes
    * fail silently.
    */
   public final boolean canFit(Item item, int mode) {
      boolean fits = false;
      boolean stackable = false;

      search:
      for(int i = 0; i < bagItems.size(); ++i) {
         Item other = (Item)bagItems.elementAt(i);
         boolean same = other.isSameIdAndIdle(item);
         if (same) {
            boolean inBag = other.isInBag();
            boolean usable = other.canUse();
            if (same && inBag && usable) {
               stackable = true;
               break search;
            }
         }
      }

      boolean hasFreeSlot = this.freeBagSlots() > 0;
      if (stackable || hasFreeSlot) {
         fits = true;
      }

      if (!fits && mode == 0) {
         this.showHint("包裹已满");
      }

      return fits;
   }

   public final void addItemChecked(int id) {
      Item item = new Item(id);
      if (item.valid) {
         this.addToBag(item);
         // Equipment is given the player's profession, equipped at once, and the stats are rebuilt.
         if (item.isEquipment()) {
            item.profession = scale;
            item.equip();
            this.recalculate();
         }

      }
   }

   /**
    * Builds a template item only to learn the stack size; addCopies then makes the real entries.
    */
   public final void addStackById(int id, int amount) {
      Item item = new Item(id);
      this.addCopies(item, amount);
   }

   /**
    * The merge test here needs only isSameIdAndIdle and canUse. When canFit fails, nothing is
    * added.
    */
   public final void addToBag(Item item) {
      boolean stacked = false;
      // Stacking raises the count of the first matching usable entry. Otherwise the new entry is
      // appended with the count it was given.
      if (this.canFit(item, 0)) {
         for(int i = 0; i < bagItems.size(); ++i) {
            Item other = (Item)bagItems.elementAt(i);
            if (other.isSameIdAndIdle(item) && other.canUse()) {
               other.addCount();
               stacked = true;
               break;
            }
         }

         if (!stacked) {
            bagItems.addElement(item);
         }
      } else {
         this.showHint("背包已满");
      }

   }

   /**
    * Gives one of each piece of the suit through addItem, and each piece is checked for room on
    * its own, so a nearly full bag can receive only some of them.
    */
   public final void addSuit(int suitIndex) {
      int[] indexes = (new Suit(suitIndex)).findIndexes();

      for(int i = 0; i < indexes.length; ++i) {
         this.addItem(indexes[i]);
      }

   }

   /**
    * The same as canFit in mode 0, so a full bag also shows the hint.
    */
   public final boolean canFitItem(Item item) {
      return this.canFit(item, 0);
   }

   /**
    * Takes one unit from every entry that matches both id and stars, not only the first.
    */
   public final void consumeItem(int id, int stars) {
      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         if (item.id == id && item.stars == stars) {
            --item.count;
            if (item.count <= 0) {
               this.removeFromBag(item);
               // removeElement shifts the later entries left, so stepping i back keeps the next
               // entry from being skipped.
               --i;
            }
         }
      }

   }

   /**
    * There is room when a box entry has the same id and passes canUse, or when the box holds fewer
    * than boxCapacity + 21 entries; boxCapacity 0 with 21 entries leaves 0 free. Every box entry
    * counts, unlike freeBagSlots. It shows the box-full hint itself.
    */
   public final boolean canStoreInBox(Item item) {
      boolean fits = true;
      boolean stackable = false;

      int free;
      for(int i = 0; i < boxItems.size(); ++i) {
         Item other = (Item)boxItems.elementAt(i);
         boolean same = other.isSameId(item);
         if (same) {
            boolean usable = other.canUse();
            if (same && usable) {
               stackable = true;
               break;
            }
         }
      }

      free = boxItems.size();
      free = this.boxCapacity + this.PAGE_COLS * 3 - free;
      if (free <= 0) {
         free = 0;
      }

      boolean hasRoom = false;
      if (stackable || free > 0) {
         hasRoom = true;
      }

      if (!hasRoom) {
         this.showHint("箱子已满");
         fits = false;
      }

      return fits;
   }

   /**
    * Fills visibleItems with one page of the bag and sets slotCount and bagSlots for it, which
    * paging and drawing then read.
    */
   public final void showBagPage() {
      this.visibleItems.removeAllElements();
      int skipped = 0;
      // Skips the first pageIndex * 21 bag items that satisfy isUnequipped, so the page starts at
      // that running count and not at a raw index into bagItems. Items that fail the test take no
      // place on any page.
      int firstIndex = this.pageIndex * (this.PAGE_COLS * 3);

      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         if (item.isUnequipped()) {
            if (skipped >= firstIndex) {
               this.visibleItems.addElement(item);
            } else {
               ++skipped;
            }
         }
      }

      this.slotCount = this.visibleItems.size() + this.bagCapacity;
      // Page 0 always offers 21 cells. Page p from 1 on gets bagCapacity - (p - 1) * 21, at most
      // 21: with bagCapacity 30, page 1 has 21 cells and page 2 has 9.
      if (this.pageIndex == 0) {
         this.slotCount = this.PAGE_COLS * 3;
      } else {
         this.slotCount = this.bagCapacity - (this.pageIndex - 1) * (this.PAGE_COLS * 3);
         if (this.slotCount >= this.PAGE_COLS * 3) {
            this.slotCount = this.PAGE_COLS * 3;
         } else {
            this.slotCount %= this.PAGE_COLS * 3;
         }
      }

      this.bagSlots = this.bagCapacity + this.PAGE_COLS * 3;
   }

   /**
    * Each removal rebuilds the stats, so removing an equipped item drops its bonuses at once.
    */
   public final void removeFromBag(Item item) {
      bagItems.removeElement(item);
      this.recalculate();
   }

   /**
    * Takes one unit from the first in-bag entry with this id and a code from 0 to 9999. The filter
    * returns the bag's own objects, so the decrement changes the bag entry.
    */
   public final void consumeOneOf(int id) {
      Vector items = filterByCode(-1, 10000);

      Item item;
      for(int i = 0; i < items.size(); ++i) {
         item = (Item)items.elementAt(i);
         if (item.id == id && item.isInBag()) {
            --item.count;
            if (item.count <= 0) {
               this.removeFromBag(item);
            }
            break;
         }
      }

   }

   /**
    * Pages the same way as showBagPage, but every box item takes a place and bagSlots is left as
    * it was.
    */
   public final void showBoxPage() {
      this.visibleItems.removeAllElements();
      int skipped = 0;
      int firstIndex = this.pageIndex * (this.PAGE_COLS * 3);

      for(int i = 0; i < boxItems.size(); ++i) {
         Item item = (Item)boxItems.elementAt(i);
         if (skipped >= firstIndex) {
            this.visibleItems.addElement(item);
         } else {
            ++skipped;
         }
      }

      this.slotCount = this.boxCapacity + this.PAGE_COLS * 3;
      if (this.pageIndex == 0) {
         this.slotCount = this.PAGE_COLS * 3;
      } else {
         this.slotCount = this.boxCapacity - (this.pageIndex - 1) * (this.PAGE_COLS * 3);
         if (this.slotCount >= this.PAGE_COLS * 3) {
            this.slotCount = this.PAGE_COLS * 3;
         } else {
            this.slotCount %= this.PAGE_COLS * 3;
         }
      }

   }

   /**
    * Free cells are bagCapacity + 21 minus the items that pass isUnequipped, floored at 0:
    * bagCapacity 7 with 25 such items gives 3.
    */
   public final int freeBagSlots() {
      int used = 0;

      int free;
      for(int i = 0; i < bagItems.size(); ++i) {
         Item item = (Item)bagItems.elementAt(i);
         if (item.isUnequipped()) {
            ++used;
         }
      }

      free = this.bagCapacity + this.PAGE_COLS * 3 - used;
      if (free <= 0) {
         free = 0;
      }

      return free;
   }
}
