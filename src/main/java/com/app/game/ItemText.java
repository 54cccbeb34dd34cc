/*
 * Looks up gem rows in a shared table loaded from /Stone.xls and turns them into names, bonus
 * numbers and bonus text. Every lookup picks the first row whose column 1 equals the item's
 * subtype and whose column 2 equals its stars. Constructing an ItemText fills the static table, so
 * that must happen before any static call.
 */
package com.app.game;

import com.game.sprite.ResourceArchive;
import com.game.sprite.DataTable;

/**
 * 道具文本
 */
public final class ItemText
{
  /**
   * Shared by all instances; each construction replaces it.
   */
  private static DataTable table;

  public ItemText(ResourceArchive archive)
  {
    table = new DataTable("/Stone.xls", archive);
  }
  
  /**
   * 获取属性
   * @param item 道具
   * @param column 列
   */
  public static int getAttribute(Item item, int column)
  {
    // Stays 0 when no row matches.
    int value = 0;
    int subType = item.getSubType();

    for (int row = 0; row < table.count; row++) {
      if ((table.getByte(row, 1) == subType) && (table.getByte(row, 2) == item.stars))
      {
        value = table.getByte(row, column);
        break;
      }
    }

    return value;
  }

  /**
   * 获取属性描述
   * @param row row
   * @param slot slot
   */
  private static String formatBonus(int row, int slot)
  {
    // The bonus name is picked by row / 4, so rows come in groups of four per bonus kind; row 9,
    // for instance, uses the third name. A slot outside 0..2 returns an empty string.
    String text = "";
    String[] helmetBonuses = { "生命上限", "法力上限", "命中", "金钱掉落", "躲避" };
    String[] armorBonuses = { "抗火", "抗冰", "抗毒", "抗电", "反弹" };
    String[] weaponBonuses = { "点火伤害", "点冰伤害", "点毒素伤害并持续3秒", "点电伤害", "点偷取生命" };

    switch (slot)
    {
    case 0:
      // Slot 0 reads column 3, slot 1 reads column 4 and adds a percent sign, and slot 2 reads
      // column 5.
      text = "+" + table.getByte(row, 3) + helmetBonuses[(row / 4)];
      break;
    case 1:
      text = "+" + table.getByte(row, 4) + "%" + armorBonuses[(row / 4)];
      break;
    case 2:
      text = "+" + table.getByte(row, 5) + weaponBonuses[(row / 4)];
    }

    return text;
  }

  /**
   * 获取道具描述
   * @param item 道具
   */
  public static String getDescription(Item item)
  {
    String text = "可镶嵌物品:\n";

    int subType = item.getSubType();
    int row;
    String helmet = "", armor = "", weapon = "";
    
    // slot −1 lists the bonus for all three slots; otherwise only the text for the item's slot
    // is returned.
    if (item.slot == -1) {
      // With no matching row the three parts stay empty and only the header is returned.
      for (row = 0; row < table.count; row++) {
        if ((table.getByte(row, 1) == subType) && (table.getByte(row, 2) == item.stars)) {
          helmet = "帽子:" + formatBonus(row, 0) + "\n";
          armor = "盔甲:" + formatBonus(row, 1) + "\n";
          weapon = "武器:" + formatBonus(row, 2);
          break;
        }
      }

      text = text + helmet + armor + weapon;
    } else {
      // A slotted item gets only its own slot's line, without the header.
      text = getAttributeText(item, item.slot);
    }

    return text;
  }

  /**
   * 获取名称
   * @param item 道具
   */
  public static String getGemName(Item item)
  {
    int subType = item.getSubType();
    String gemName = "";

    for (int row = 0; row < table.count; row++) {
      if ((table.getByte(row, 1) == subType) && (table.getByte(row, 2) == item.stars))
      {
        // Column 0 holds the name; no match returns an empty string.
        gemName = table.getString(row, 0);
        break;
      }
    }

    return gemName;
  }

  public static String getAttributeText(Item item, int slot)
  {
    int subType = item.getSubType();
    String text = "";

    for (int row = 0; row < table.count; row++)
      if ((table.getByte(row, 1) == subType) && (table.getByte(row, 2) == item.stars)) {
        switch (slot) {
        case 0:
          text = formatBonus(row, 0);
          break;
        case 1:
          text = formatBonus(row, 1);
          break;
        case 2:
          text = formatBonus(row, 2);
        }
        break;
      }

    return text;
  }
  
  /**
   * 单种宝石分级
   */
  public static int getTier(Item item) {
    int tier = 0;
    // Code 1001 splits at level 50 into tiers 1 and 2. Codes 1002 and 1003 rise one tier per 40
    // levels, capped at 3, so level 79 gives 2 and level 85 gives 3. Any other code gives 0.
    switch (item.code) {
      case 1001:
        tier = item.level < 50 ? 1 : 2;
        break;
      case 1002:
        tier = item.level / 40 + 1;
        if (tier > 3) tier = 3;
        break;
      case 1003:
        tier = item.level / 40 + 1;
        if (tier > 3) tier = 3;
    }
    return tier;
  }
}
