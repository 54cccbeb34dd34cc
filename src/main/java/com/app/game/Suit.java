/*
 * Reads suit rows from a shared /Suit.xls table set by init, which must run before a Suit is built
 * from a row or count is called. A Suit takes its id, name and attribute values from the table.
 * describe and findIndexes scan every item id for pieces whose suit id matches.
 */
package com.app.game;

import com.game.sprite.ResourceArchive;
import com.game.sprite.DataTable;

/**
 * 套装
 */
public final class Suit extends AttributeListing
{
  private static DataTable suitTable;
  public String name;
  public int typeId;
  int ownedCount;
  int totalCount;

  public Suit()
  {
  }
  
  public Suit(int row)
  {
    // The id comes from column 0 of the given row, and the name is then read from the row whose
    // index equals that id.
    this.typeId = row;
    this.typeId = suitTable.getByte(this.typeId, 0);
    this.name = suitTable.getString(this.typeId, 1);
    loadAttributes();
  }

  public static void init(ResourceArchive archive)
  {
	  suitTable = new DataTable("/Suit.xls", archive);
  }
  
  public static int count()
  {
    return suitTable.count;
  }
  
  private void loadAttributes()
  {
    // Fills the inherited values array from columns 2 onward of row typeId, bounded by both the
    // array length and the table width.
    for (int i = 0; (i < this.values.length) && (i < suitTable.getWidth()); i++)
      this.values[i] = suitTable.getInt(this.typeId, i + 2);
  }

  public final String describe(String heading)
  {
    String pieces = "\n";
    // ownedCount and totalCount start from 0 on each call.
    this.ownedCount = 0;
    this.totalCount = 0;
    for (int id = 0; id < Item.getTotalCount(); id++) {
      if (Item.getSuitIdById(id) == this.typeId) {
        int owned = Inventory.countUnits(id);
        // Owned pieces get the <9 markup; missing ones get <1 and a none marker.
        if (owned > 0) {
          pieces = pieces + "<9" + Item.getNameByIndex(id) + ">\n";
          this.ownedCount += 1;
        } else {
          pieces = pieces + "<1" + Item.getNameByIndex(id) + "(无)>\n";
        }
        this.totalCount += 1;
      }
    }
    loadAttributes();
    String title = "<9**" + this.name + "**>";
    String plainCount = this.ownedCount + "/" + this.totalCount;
    // An incomplete set is wrapped in <1 markup, so 2 of 4 owned gives <12/4>; a full set is shown
    // as plain text.
    String countText = this.ownedCount < this.totalCount ? 
      "<1" + this.ownedCount + "/" + this.totalCount + ">" : 
      plainCount;
    return title + countText + pieces + "\n<4" + heading + ":>\n" + describe();
  }

  public final int[] findIndexes()
  {
    int size = 0;
    // Counts the matches first so the array is sized exactly, then fills in the ids in ascending
    // order; no match gives an empty array.
    for (int i = 0; i < Item.getTotalCount(); i++) {
      if (Item.getSuitIdById(i) == this.typeId) size++;
    }
    int[] indexes = new int[size];
    int n = 0;
    for (int i = 0; i < Item.getTotalCount(); i++) {
      if (Item.getSuitIdById(i) == this.typeId) {
        indexes[(n++)] = i;
      }
    }

    return indexes;
  }
}
