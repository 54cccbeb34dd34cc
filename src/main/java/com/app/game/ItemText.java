package com.app.game;

import com.game.sprite.ResourceArchive;
import com.game.sprite.SpriteTable;

/**
 * 道具文本
 */
public final class ItemText
{
  private static SpriteTable table;

  public ItemText(ResourceArchive paramResourceArchive)
  {
    // The table is static, so each construction replaces it for all static lookups. No lookup
    // works before construction.
    table = new SpriteTable("/Stone.xls", paramResourceArchive);
  }
  
  /**
   * 获取属性
   * @param paramItem 道具
   * @param paramInt 列
   */
  public static int getAttribute(Item paramItem, int paramInt)
  {
    // Rows match on column 1 = subtype and column 2 = grade; the first match wins. If no row
    // matches, the result is 0.
    int i = 0;
    int j = paramItem.getSubType();

    for (int k = 0; k < table.count; k++) {
      if ((table.getByte(k, 1) == j) && (table.getByte(k, 2) == paramItem.stars))
      {
        i = table.getByte(k, paramInt);
        break;
      }
    }

    // The cast to byte keeps the return in the −128..127 range of table bytes.
    return (byte)i;
  }

  /**
   * 获取属性描述
   * @param paramInt row
   * @param paramType type
   */
  private static String formatBonus(int paramInt, int paramType)
  {
    String str = "";
    String[] arrayOfString1 = { "生命上限", "法力上限", "命中", "金钱掉落", "躲避" };
    String[] arrayOfString2 = { "抗火", "抗冰", "抗毒", "抗电", "反弹" };
    String[] arrayOfString3 = { "点火伤害", "点冰伤害", "点毒素伤害并持续3秒", "点电伤害", "点偷取生命" };

    switch (paramType)
    {
    case 0:
      // Every four rows share one bonus name (row/4), so rows must be grouped four per stone kind,
      // and row/4 must stay below 5.
      str = "+" + table.getByte(paramInt, 3) + arrayOfString1[(paramInt / 4)];
      break;
    case 1:
      str = "+" + table.getByte(paramInt, 4) + "%" + arrayOfString2[(paramInt / 4)];
      break;
    case 2:
      str = "+" + table.getByte(paramInt, 5) + arrayOfString3[(paramInt / 4)];
    }

    return str;
  }

  /**
   * 获取道具描述
   * @param paramItem 道具
   */
  public static String getDescription(Item paramItem)
  {
    String localObject = "可镶嵌物品:\n";

    int i = paramItem.getSubType();
    int j;
    String helmet = "", armor = "", weapon = "";
    
    // slotType −1 lists the bonus for all three slots; otherwise only the text for the item's slot
    // is returned.
    if (paramItem.slot == -1) {
      for (j = 0; j < table.count; j++) {
        if ((table.getByte(j, 1) == i) && (table.getByte(j, 2) == paramItem.stars)) {
          helmet = "帽子:" + formatBonus(j, 0) + "\n";
          armor = "盔甲:" + formatBonus(j, 1) + "\n";
          weapon = "武器:" + formatBonus(j, 2);
          break;
        }
      }

      localObject = localObject + helmet + armor + weapon;
    } else {
      localObject = getAttributeText(paramItem, paramItem.slot);
    }

    return localObject;
  }

  /**
   * 获取名称
   * @param paramItem 道具
   */
  public static String getSetName(Item paramItem)
  {
    int i = paramItem.getSubType();
    String setName = "";

    for (int j = 0; j < table.count; j++) {
      if ((table.getByte(j, 1) == i) && (table.getByte(j, 2) == paramItem.stars))
      {
        setName = table.getString(j, 0);
        break;
      }
    }

    return setName;
  }

  public static String getAttributeText(Item paramItem, int paramInt)
  {
    int i = paramItem.getSubType();
    String str = "";

    for (int j = 0; j < table.count; j++)
      if ((table.getByte(j, 1) == i) && (table.getByte(j, 2) == paramItem.stars)) {
        switch (paramInt) {
        case 0:
          str = formatBonus(j, 0);
          break;
        case 1:
          str = formatBonus(j, 1);
          break;
        case 2:
          str = formatBonus(j, 2);
        }
        break;
      }

    return str;
  }
  
  /**
   * 单种宝石分级
   */
  public static int getTier(Item paramItem) {
    int i = 0;
    switch (paramItem.code) {
      case 1001:
        // Code 1001 has tiers 1 or 2 split at level 50. Codes 1002 and 1003 step a tier every 40
        // levels, capped at 3; for example, level 85 is tier 3. Other codes give 0.
        i = paramItem.level < 50 ? 1 : 2;
        break;
      case 1002:
        i = paramItem.level / 40 + 1;
        if (i > 3) i = 3;
        break;
      case 1003:
        i = paramItem.level / 40 + 1;
        if (i > 3) i = 3;
    }
    return i;
  }
}
