package com.app.game;

import com.game.sprite.ResourceArchive;
import com.game.sprite.SpriteTable;

/**
 * 套装
 */
public final class Suit extends AttributeListing
{
  private static SpriteTable table2;
  public String name;
  public int typeId;
  int ownedCount;
  int totalCount;

  public Suit()
  {
  }
  
  public Suit(int paramInt)
  {
    this.typeId = paramInt;
    // The argument is a row index, and column 0 of that row becomes typeId. That id is then used
    // as the row for name and attributes.
    this.typeId = table2.getByte(this.typeId, 0);
    int i = this.typeId;
    String suitName = table2.getString(i, 1);
    this.name = suitName;
    loadAttributes();
  }

  public static void init(ResourceArchive paramResourceArchive)
  {
	  table2 = new SpriteTable("/Suit.xls", paramResourceArchive);
  }
  
  public static int count()
  {
    return table2.count;
  }
  
  private void loadAttributes()
  {
    // Values are copied from column 2 onward, bounded by both the array and the table width.
    for (int i = 0; (i < this.values.length) && (i < table2.getWidth()); i++)
      this.values[i] = table2.getInt(this.typeId, i + 2);
  }

  public final String describe(String paramString)
  {
    int i = this.typeId;
    String str = "\n";
    // ownedCount and totalCount start from 0 on each call.
    this.ownedCount = 0;
    this.totalCount = 0;
    for (int j = 0; j < Item.getTotalCount(); j++) {
      if (Item.getSuitIdById(j) == i) {
        int k = Inventory.countByType(j);
        if (k > 0) {
          str = str + "<9" + Item.getNameByIndex(j) + ">\n";
          this.ownedCount += 1;
        } else {
          // The "<n" prefix selects a text colour in the markup. Pieces the player lacks are
          // marked with (无).
          str = str + "<1" + Item.getNameByIndex(j) + "(无)>\n";
        }
        this.totalCount += 1;
      }
    }
    loadAttributes();
    String str2 = "<9**" + this.name + "**>";
    String s1 = this.ownedCount + "/" + this.totalCount;
    String str3 = this.ownedCount < this.totalCount ? 
      "<1" + this.ownedCount + "/" + this.totalCount + ">" : 
      s1;
    return str2 + str3 + str + "\n<4" + paramString + ":>\n" + describe();
  }

  public final int[] findIndexes()
  {
    // Two passes size the array exactly before filling it with the item ids of this suit.
    int j = 0;
    for (int i = 0; i < Item.getTotalCount(); i++) {
      if (Item.getSuitIdById(i) == this.typeId) j++;
    }
    int[] indexes = new int[j];
    int k = 0;
    for (int i = 0; i < Item.getTotalCount(); i++) {
      if (Item.getSuitIdById(i) == this.typeId) {
        indexes[(k++)] = i;
      }
    }

    return indexes;
  }
}
