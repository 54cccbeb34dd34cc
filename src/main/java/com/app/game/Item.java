package com.app.game;

import com.game.sprite.ResourceArchive;
import com.game.sprite.DataTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Item extends AttributeListing
{

	public int posX;

	public int posY;

	public short code;

	public byte level;

	public javax.microedition.graphics.Image icon;

	private String name;

	private short basePower;

	private int price;

	public int id;

	public byte suitId;

	private Suit suit;

	public static int upgradeBonus = 0;

	private byte upgradeCount;

	private boolean hasSockets;

	private int[] attrIds;

	private static DataTable goodsTable;

	private static ItemText itemText;

	public static final int COLORS[] = { 0xffffff, 0xff0000, 0x00ff00,
			0xffff00, 0xff00ff, 0xd96500, 0x958569, 0x7979d4, 0xbda6db,
			0x8bd442 };

	private byte randomized = 0;

	private byte flag = 0;

	public byte profession;

	public byte location = 0;

	public byte stars = 0;

	public byte count = 1;

	public int[] sockets = null;

	public boolean valid = true;

	public byte slot = -1;

	private static final short[] upgradableCodes = { 1001, 1002, 1003 };

	private static final byte[] extraBytes = { 5, 10, 6 };

	private static final short socketCodes[] = { 1001, 1002, 1003 };

	public static final String actionLabels[] = { "使用", "装备", "升级", "镶嵌", "详细",
			"丢弃", "回城", "取出", "存入" };

	public Item()
	{
	}

	/**
	 * 按物品 id 加载物品
	 */
	public Item(int itemId)
	{
		initFromIndex(itemId);
	}

	/**
	 * 按编码加载物品
	 * 
	 * @param itemId 星级*10000 + 孔类型*1000 + id
	 * @param flag
	 */
	public Item(int itemId, byte flag)
	{
		// Only the low three digits pick the table row; stars and slot are then taken from the
		// packed code.
		initFromIndex(itemId % 1000); // 按 index 加载物品的预设值

		stars = (byte) (itemId / 10000);
		slot = (byte) ((itemId / 1000) % 10);
		
	}

	/**
	 * 是否为消耗品
	 * @return
	 */
	private boolean isConsumable()
	{
		return isNormal() && getCategory() == 4;
	}

	/**
	 * 是否为药品 目前包括了药剂和魔瓶
	 * @return
	 */
	private boolean isPotion()
	{
		return isNormal() && getCategory() == 3;
	}

	/**
	 * 是否为药剂(恢复生命)
	 * @return
	 */
	private boolean isHealing()
	{
		int number = code % 100;
		return isPotion() && number > 0 && number < 20;
	}

	/**
	 * 如果是魔瓶的话
	 * @return
	 */
	private boolean isMagic()
	{
		int number = code % 100; //是取余
		return isPotion() && number > 20 && number < 30;
	}

	/**
	 * 生成属性值与使用等级的简单描述
	 */
	private String describeBase()
	{
		String text = (new StringBuilder(String.valueOf(getStatLabel())))
				.append(getPower()).toString();

		return level <= game.level ? text
				+ (new StringBuilder("<\n使用等级:")).append(level).toString()
				: text
						+ (new StringBuilder("<\n<1使用等级:")).append(level)
								.append(">").toString();
	}

	/**
	 * 判断是不是可升级的物品
	 * @return
	 */
	private boolean isUpgradable()
	{
		boolean found = false;
		for (int i = 0; i < upgradableCodes.length; i++)
			if (code == upgradableCodes[i])
			{
				found = true;
				break;
			}

		return found;
	}

	/**
	 * 根据属性返回攻击力、防御力、加血或加法的标签
	 * @return
	 */
	private String getStatLabel()
	{
		int isDefense = 0;
		int subType = code % 10;
		int[] subTypes = { 3, 6 };
		boolean isAttack = false;

		for (int m = 0; m < subTypes.length; m++)
		{
			if (subType != subTypes[m] || !isEquipment())
				continue;

			isAttack = true;
			break;
		}

		if (!isAttack)
		{
			int digit = code % 10;
			subTypes = new int[] { 1, 2, 4, 5 };
			int m = 0;
			while (m < subTypes.length)
			{
				if (digit == subTypes[m] && isEquipment())
				{
					isDefense = 1;
					break;
				}
				m++;
			}

			return isDefense != 0 ? "防御力:" : isHealing() ? "加血:" : isMagic() ? "加法:"
					: "";
		} else
		{
			return "攻击力:";
		}
	}

	/**
	 * 获取升级成功率
	 * @return
	 */
	private int getSuccessRate()
	{
		// The rate drops by 4 per upgrade and has a floor of 60; for example after 3 upgrades it
		// is 100 - 16 = 84.
		int rate = 100 - (upgradeCount + 1) * 4;
		return rate >= 60 ? rate : 60;
	}

	/**
	 * 获取升级次数信息
	 * @return
	 */
	private String getUpgradeInfo()
	{
		String text = "";
		text = isUpgradable() ? upgradeCount <= 0 ? (new StringBuilder(
				String.valueOf(text))).append("\n<1升级次数:").append(upgradeCount)
				.append("/").append(upgradeBonus + 5).append(">").toString(): text
				+ (new StringBuilder("\n升级次数:")).append(upgradeCount).append(
				"/").append(upgradeBonus + 5).toString()
				: "";
		return text;
	}

	private String getSocketInfo()
	{
		String text = "\n";

		for (int i = 0; i < sockets.length; i++)
		{
			Item gem = null;
			if (sockets[i] > 0)
				gem = new Item(sockets[i], (byte) 0);
			if (gem == null)
				text = (new StringBuilder(String.valueOf(text))).append("孔").append(
						i + 1).append("：<1没镶嵌宝石").append(">\n").toString();
			else
				text = (new StringBuilder(String.valueOf(text))).append("<2孔")
						.append(i + 1).append("：").append(
								gem.getDetailText(0)).append(">\n").toString();
		}

		return text;
	}

	public static int indexOfLabel(String label)
	{
		for (int i = 0; i < actionLabels.length; i++)
			if (label.equals(actionLabels[i]))
				return i;

		return -1;
	}

	public static void init(ResourceArchive resourceArchive)
	{
		goodsTable = new DataTable("/Goods.xls", resourceArchive);
		attributeTable = new DataTable("/Attribute.xls", resourceArchive);
		itemText = new ItemText(resourceArchive);
	}

	private static int[] collectAttributes(int subType, int count, Vector<int[]> rows)
	{
		int result[] = new int[count];
		// The subtype picks a digit of column 2: for subtype 2 the divisor is 10^4, so the fifth
		// digit from the right must be 1 for a row to count.
		int exponent = 6 - subType;
		int divisor = 1;
		for (int n = 0; n < exponent; n++)
			divisor *= 10;

		for (int row = 0; row < attributeTable.count; row++)
		{
			int digit = attributeTable.getInt(row, 2);
			digit = (digit / divisor) % 10;
			byte minLevel = attributeTable.getByte(row, 3);
			// Only rows whose required level in column 3 is at most the player level are kept.
			if (digit == 1 && minLevel <= game.level)
				rows.addElement(new int[] { row });
		}

		// The returned array is still all zeros; randomize fills it.
		return result;
	}

	private static String[] toStringArray(Vector<String> strings)
	{
		String array[] = new String[strings.size()];
		for (int i = 0; i < strings.size(); i++)
			array[i] = strings.elementAt(i);

		return array;
	}

	private String getProfessionLabel()
	{
		String label = "";
		switch (profession)
		{
			case 1: // '\001'
				label = "野蛮人";
				break;

			case 2: // '\002'
				label = "猎人";
				break;

			case 3: // '\003'
				label = "法师";
				break;
		}
		return "<1\n职业: " + label + ">";
	}

	/**
	 * 根据等级列出物品 id
	 * 
	 * @param level
	 * @return
	 */
	public static int[] listIdsByLevel(int level)
	{
		int n = 0;
		Vector<int[]> matches = new Vector<int[]>();

		int tens = level / 10;
		for (int row = 0; row < goodsTable.count; row++)
		{
			// Items are grouped by whole tens of their level, so level 35 matches items from 30 to
			// 39.
			boolean inBand = goodsTable.getByte(row, 3) / 10 == tens;
			Item item = new Item(row, (byte) 0); //加载该物品
			if (inBand && item.isEquipment() && item.isNormal())
				matches.addElement(new int[] { row });
		}

		int matchIds[] = new int[matches.size()];
		for (int m = 0; m < matches.size(); m++)
		{
			int entry[] = matches.elementAt(m);
			matchIds[m] = entry[0];
		}

		// Every 30 levels selects the next pair of fixed ids; the index is held between 0 and 2.
		int band = level / 30;
		int fixedPairs[][] = { { 1, 4 }, { 2, 5 }, { 3, 6 } };
		if (band > 2)
			band = 2;
		if (band < 0)
			band = 0;

		int fixedIds[] = fixedPairs[band];
		// The returned array is not used, so the result is the matching equipment indexes followed by
		// the two fixed ids.
		defaultSlots();
		int result[] = new int[matchIds.length + fixedIds.length];
		n = 0;

		for (int m = 0; m < matchIds.length; m++)
		{
			result[n] = matchIds[m];
			n++;
		}

		for (int m = 0; m < fixedIds.length; m++)
		{
			result[n] = fixedIds[m];
			n++;
		}

		return result;
	}

	public static String getNameByIndex(int id)
	{
		return goodsTable.getString(id, 2);
	}

	/**
	 * 通过物品 id 获取物品名称
	 * 
	 * @param id
	 * @return
	 */
	public static String getNameById(int id)
	{
		return goodsTable.getString(id, 2);
	}

	/**
	 * 通过物品id获取套装编号
	 * 
	 * @param id
	 * @return
	 */
	public static byte getSuitIdById(int id)
	{
		return goodsTable.getByte(id, 8);
	}

	/**
	 * 获取物品菜单项
	 * 
	 * @param mode
	 * @return
	 */
	public static String[] getMenuItems(int mode)
	{
		Vector<String> labels = new Vector<String>();
		switch (mode)
		{
			case 0:
				labels.addElement(actionLabels[8]);
				break;
			case 1:
				labels.addElement(actionLabels[7]);
				break;
		}
		labels.addElement(actionLabels[4]);
		labels.addElement("取消");

		return toStringArray(labels);
	}

	/**
	 * 通过物品id获取物品图标
	 * 
	 * @param id
	 * @return
	 */
	public static javax.microedition.graphics.Image getIconById(int id)
	{
		byte iconIndex = goodsTable.getByte(id, 7);
		return audio.icons[iconIndex];
	}

	private void initFromIndex(int index)
	{
		id = index;
		// An index past the table is only marked invalid; the table reads below still use it.
		if (id > goodsTable.count - 1)
			valid = false;

		suitId = Item.getSuitIdById(id); //获取套装编号

		code = goodsTable.getShort(id, 1);
		profession = goodsTable.getByte(id, 10); // 获取职业

		// code and the table's profession are set before loadName, so the name and the power cuts
		// below use this item's values.
		name = loadName(id);
		level = goodsTable.getByte(id, 3);
		basePower = goodsTable.getShort(id, 4);

		short power = basePower;
		// The cuts follow the table's profession; profession 0 (any) takes no cut.
		switch (code % 10)
		{
			default:
				break;

			case 1: // '\001'
			case 4: // '\004'
			case 5: // '\005'
				switch (profession)
				{
					case 2: // '\002'
						// Power is cut for each full ten levels; for example a profession-2 item
						// at level 25 with subtype 1 loses 8.
						power -= 4 * (level / 10);
						break;

					case 3: // '\003'
						power -= 3 * (level / 10);
						break;
				}
				break;

			case 2: // '\002'
				switch (profession)
				{
					case 2: // '\002'
						power -= 7 * (level / 10);
						break;

					case 3: // '\003'
						power -= 8 * (level / 10);
						break;
				}
				break;

			case 3: // '\003'
				switch (profession)
				{
					case 2: // '\002'
						power -= 8 * (level / 10);
						break;

					case 3: // '\003'
						power -= 12 * (level / 10);
						break;
				}
				break;
		}
		// A cut that would bring the power to zero or below is dropped, and the table value is
		// kept.
		if (power > 0)
		{
			basePower = power;
		}
		price = goodsTable.getInt(id, 5);
		icon = Item.getIconById(id);

		if (!isNormal())
			suit = new Suit(suitId);

		refreshStat();
	}

	/**
	 * 加载物品名称
	 * 
	 * @param index
	 * @return
	 */
	private String loadName(int index)
	{
		String text = "";
		if (isEquipment() && isNormal())
			switch (profession)
			{
				case 1: // '\001'
					text = goodsTable.getString(index, 2);
					break;

				case 2: // '\002'
					text = goodsTable.getString(index, 12);
					break;

				default:
					text = goodsTable.getString(index, 13);
					break;
			}

		// A name shorter than two characters in the profession column falls back to the common
		// name in column 2.
		if (text.length() < 2)
			text = goodsTable.getString(index, 2);
		return text;
	}

	/**
	 * 根据mode来生成不同的名称(mode为1时附加升级次数)
	 * 
	 * @param mode
	 * @return
	 */
	private String buildName(int mode)
	{
		String text = loadName(id);

		if (isNormal())
		{
			if (isGem()) //是宝石类型
				text = ItemText.getGemName(this);

			if (mode == 1)
				text = (new StringBuilder(String.valueOf(text)))
						.append("(").append(upgradeCount).append("/").append(
								upgradeBonus + 5).append(")").toString();
		} else if (!isNormal())
		{
			text = (new StringBuilder(String.valueOf(name))).append("(套装)")
					.toString();
		}

		return text;
	}

	public static int[] defaultSlots()
	{
		int[] ids =  new int[5]; 
		for (int i = 0; i < ids.length; i++)
			ids[i] = i + 81;

		return ids;
	}

	/**
	 * 获取物品总数
	 * 
	 * @return
	 */
	public static int getTotalCount()
	{
		return goodsTable.count;
	}

	/**
	 * 是否为当前职业可用或无职业限制的物品
	 * 
	 * @return
	 */
	public final boolean fitsProfession()
	{
		return profession == scale || profession == 0;
	}

	/**
	 * 判断物品是否在背包中
	 * @return
	 */
	public final boolean isInBag()
	{
		return location == 0;
	}

	/**
	 * 判断物品是否已经装备用上
	 * @return
	 */
	public final boolean isEquipped()
	{
		return location == 1;
	}

	public final boolean isRandomized()
	{
		return randomized == 1;
	}

	/**
	 * 是否未装备
	 * @return
	 */
	public final boolean isUnequipped()
	{
		// This uses the same test as isInBag, location == 0, so the two are true at the same time.
		return location == 0;
	}

	/**
	 * 移除装备
	 */
	public final void unequip()
	{
		location = 0;
	}

	public final void addCount()
	{
		count++;
	}

	/**
	 * 获取物品数量
	 * 
	 * @return
	 */
	public final int getCount()
	{
		return count;
	}

	/**
	 * 获取物品详细信息
	 * @return
	 */
	public final String getDetail()
	{
		String text = "";
		if (isEquipment())
			text = describeBase();
		else if (isGem())
			text = ItemText.getDescription(this);
		else if (isPotion())
			text = describeBase();
		else if (isRing() || isConsumable())
			text = getDescription();

		text = (new StringBuilder(String.valueOf(text)))
				.append("\n基本价格:").append(price)
				.toString();

		text = (new StringBuilder(String.valueOf(text)))
				.append("\n<2购买价格:")
				.append(getBuyPrice()).append("/").append(game.score)
				.append(">").toString();
		return text;
	}

	/**
	 * 得到物品属性与出售价格
	 * 
	 * @return
	 */
	public final String getShortInfo()
	{
		String text = describeBase();
		text = (new StringBuilder(String.valueOf(text))).append("\n价格:").append(
				price / 5).
		toString();
		return text;
	}

	public final String getGemInfo()
	{
		String text = "需3个";

		switch (stars)
		{
			case 1: // '\001'
				text = (new StringBuilder(String.valueOf(text))).append(
						"1级").append(name).toString();
				break;

			case 2: // '\002'
				text = (new StringBuilder(String.valueOf(text))).append(
						"2级").append(name).toString();
				break;
			case 3: // '\003'
				text = (new StringBuilder(String.valueOf(text))).append(
						"3级").append(name).toString();
				break;
		}
		text = (new StringBuilder(String.valueOf(getStatLabel()))).append(
				getPower() * (stars + 1)).append("\n").append(text).toString();
		return text;
	}

	/**
	 * 使用
	 */
	public final void use()
	{
		if (isHealing())
			game.addResource(0, getPower());
		else if (isMagic())
			game.addResource(1, getPower());
		else if (isBuff())
			game.applyBonus(code % 100, basePower);

		count--;
	}

	/**
	 * 装备
	 */
	public final void equip()
	{
		location = 1;
	}

	public final String[] getActions()
	{
		Vector<String> actions = new Vector<String>();
		if (isInBag())
		{
			if (isEquipment())
			{
				boolean usable = profession == scale
						|| profession == 0;
				if (usable) //物品profession是当前游戏人物的职业 或者是 没有职业
				{
					if (isRandomized())
					{
						actions.addElement(actionLabels[1]);
					} else
					{
						actions.addElement(actionLabels[4]);
						actions.addElement(actionLabels[1]);
					}
				}
			}

			// Code 4003 offers only the return action and never use.
			boolean returnsHome = code == 4003;
			if (returnsHome) //回城物品
			{
				actions.addElement(actionLabels[6]);
			} else
			{
				if (isPotion() || isRing())
					actions.addElement(actionLabels[0]);//使用
			}
		}
		if (isUpgradable()) //如果这件装备可以升级
			actions.addElement(actionLabels[2]);
		if (sockets != null) //镶嵌孔不为空
			actions.addElement(actionLabels[3]);
		// Detail is added at most once, whatever branch already added it.
		boolean addDetail = true;
		for (int i = 0; i < actions.size(); i++)
		{
			String label = actions.elementAt(i).toString();
			if (actionLabels[4].equals(label))
				addDetail = false;
		}

		if (addDetail)
			actions.addElement(actionLabels[4]);
		if (isInBag())
			actions.addElement(actionLabels[5]);
		return toStringArray(actions);
	}

	/**
	 * 随机赋予物品一个职业(法师 野蛮人 猎人)
	 */
	public final void randomizeProfession()
	{
		if (isNormal())
		{
			boolean keepsProfession = (code % 10) == 6;
			if (!keepsProfession)
				profession = (byte) randomBetween(1, 4);
		}

	}

	public final void socket(int socketIndex, Item gem)
	{
		// The -1 written first is overwritten on the next line; -1 is the "empty socket" marker
		// that applyGems skips.
		sockets[socketIndex] = -1;
		// The slot comes from this item's code, not the gem's, so code 1001 puts the gem in slot
		// 0, 1002 in slot 1 and 1003 in slot 2; codes ending in 0 give -1, which applyGems
		// ignores.
		gem.slot = (byte) ((code % 10) - 1);
		// Same packing read back by applyGems and Item(int, byte): stars*10000 + slot*1000 +
		// id%1000; for example stars 2, slot 1 from code 1002, index 45 gives 21045.
		sockets[socketIndex] = gem.id % 1000 + gem.slot * 1000 + gem.stars * 10000;
		//编码: 星级*10000 + 孔类型*1000 + id
	}

	/**
	 * 把镶嵌宝石的属性加到目标物品上
	 * 
	 * @param target
	 */
	public final void applyGems(Item target)
	{
		if (sockets != null)
		{
			for (int j = 0; j < sockets.length; j++)
			{
				if (sockets[j] < 0)
					continue;

				int gemId = sockets[j] % 1000;
				Item gem;
				gem = new Item(gemId);
				gem.stars = (byte) (sockets[j] / 10000);
				gem.slot = (byte) ((sockets[j] / 1000) % 10);
				switch (gem.slot)
				{
					default:
						break;

					case 0: // '\0'
					{
						int[] helmetStats = { 2, 3, 12, 8, 4 };
						// Like the other slots, the index is code%10 - 1, so codes ending in 1
						// to 5 pick the five entries.
						target.values[(helmetStats[(gem.code % 10) - 1])] += ItemText
								.getAttribute(gem, 3);

						break;
					}

					case 1: // '\001'
					{
						int[] armorStats = { 20, 21, 23, 22, 19 };
						target.values[(armorStats[(gem.code % 10) - 1])] += ItemText
								.getAttribute(gem, 4);
						break;
					}

					case 2: // '\002'
					{
						int[] weaponStats = { 13, 14, 16, 15, 17 };
						target.values[(weaponStats[(gem.code % 10) - 1])] += ItemText
								.getAttribute(gem, 5);
						break;
					}
				}
			}
		}
	}

	public final void read(DataInputStream in)
	{
		try
		{
			short packed = in.readShort();
			// id must be restored before initFromIndex, which resets code, name, level, power
			// and profession; every field read after this line overrides those defaults.
			id = packed / 10;
			location = (byte) (packed % 10);
			initFromIndex(id);//重新加载该物品
			byte byteValue = in.readByte();
			stars = (byte) (byteValue % 10);
			upgradeCount = (byte) (byteValue / 10);
			if (isGem()) //是宝石类型
				slot = in.readByte();
			byteValue = in.readByte();//镶嵌孔数
			// A count of zero or less leaves sockets at whatever it was before, which is null for
			// a new Item.
			if (byteValue > 0)
			{
				hasSockets = true;
				sockets = new int[byteValue];
				for (int i = 0; i < byteValue; i++)
					sockets[i] = in.readShort();

			}
			count = in.readByte();
			randomized = in.readByte();//是否强化了
			// The saved profession replaces the one from the table, but name and basePower were
			// already derived in initFromIndex from the table's value.
			profession = in.readByte();
			flag = in.readByte();
			if (randomized > 0)
			{
				byteValue = in.readByte();
				attrIds = new int[byteValue];
				for (int j = 0; j < byteValue; j++)
				{
					attrIds[j] = in.readInt();
					// Decodes value*100 + attribute index, so 1507 sets values[7] to 15; the index
					// must be below the length of values.
					values[attrIds[j] % 100] = attrIds[j] / 100;
				}

			}
		} catch (IOException e)
		{
			System.out.println("读取物品数据有问题");
			e.printStackTrace();
		}
	}

	public final void write(DataOutputStream out)
	{
		try
		{
			// Packs index and state into one short: id*10 + location, so index 123 equipped
			// writes 1231; read splits it back with /10 and %10, so location must stay 0..9 and
			// id below 3277.
			out.writeShort(id * 10 + location);//保存状态 0 和 1
			// stars in the units digit and upgradeCount in the tens; stars must stay 0..9 for read
			// to separate them, and the byte holds at most 127.
			out.writeByte(stars + upgradeCount * 10);
			// The slot byte is written only for gems, and read only for gems after initFromIndex,
			// so the code loaded from the index must give the same category on both sides.
			if (isGem()) //如果是宝石
				out.writeByte(slot);
			// When hasSockets is false a zero count is written even if sockets is set; read then
			// leaves sockets null and hasSockets false.
			if (hasSockets)
			{
				out.writeByte(sockets.length);
				for (int i = 0; i < sockets.length; i++)
					out.writeShort(sockets[i]);

			} else
			{
				out.writeByte(0);
			}
			out.writeByte(count);
			out.writeByte(randomized);
			out.writeByte(profession);
			out.writeByte(flag);
			// attrIds is written only when randomized is above zero, matching read; each int is
			// value*100 + attribute index.
			if (randomized > 0) //如果已随机强化
			{
				out.writeByte(attrIds.length);
				for (int j = 0; j < attrIds.length; j++)
					out.writeInt(attrIds[j]);

			}
		} catch (IOException e)
		{
			System.out.println("保存物品数据有问题");
			e.printStackTrace();
		}
	}

	/**
	 * 画上物品图标
	 * 
	 * @param graphics
	 * @param x
	 * @param y
	 */
	public final void draw(javax.microedition.graphics.Graphics graphics, int x, int y)
	{
		if (icon != null)
		{
			graphics.drawImage(icon, x, y);
			if (count > 1)
				drawNumber(graphics, audio.inGameMenu.numberImage, count, x - 1,
						y - 1);
		}
	}

	public final void render(javax.microedition.graphics.Graphics graphics)
	{
		draw(graphics, posX, posY);
	}

	/**
	 * 判断两件物品是否一样
	 * 
	 * @param other
	 * @return
	 */
	public final boolean isSameId(Item other)
	{
		return id == other.id;
	}

	/**
	 * 根据当前功效值刷新攻击或防御值
	 */
	private void refreshStat()
	{
		if (isEquipment())
		{
			switch (code % 10)
			{
				default:
					break;

				case 1: // '\001'
				case 2: // '\002'
				case 4: // '\004'
				case 5: // '\005'
					defense = getPower();
					break;

				case 3: // '\003'
				case 6: // '\006'
					attack = getPower(); //武器的攻击力
					break;
			}
		}
	}

	public final boolean isSameIdAndIdle(Item item)
	{
		return id == item.id && isUnequipped();
	}

	/**
	 * 获取物品的购买价格
	 * 
	 * @return
	 */
	public final int getBuyPrice()
	{
		// Value 24 in game.config is a discount in percent; 20 turns a price of 500 into 400.
		return (100 - game.config.values[24]) * price / 100;
	}

	public final boolean isSameCode(Item item)
	{
		return code == item.code;
	}

	/**
	 * 随机强化物品属性
	 */
	public final void randomize()
	{
		int amount;
		if (isNormal() && isEquipment())
		{
			stars = (byte) randomBetween(0, 3);
			hasSockets = false;
			sockets = null;
			// Sockets are cleared first, so only codes 1001, 1002 and 1003 keep sockets after
			// randomizing.
			for (int i = 0; i < socketCodes.length; i++)
				if (code == socketCodes[i])
				{
				
					// randomBetween(1, 5) is capped to 3, so a socket item gets 1 to 3 sockets,
					// all starting empty at -1; amount is never 0 here, so hasSockets is always true on
					// this path.
					amount = randomBetween(1, 5);
					if (amount > 3)
						amount = 3;
					if (amount > 0)
						hasSockets = true;
					else
						hasSockets = false;
					if (hasSockets)
					{
						sockets = new int[amount];
						for (int n = 0; n < amount; n++)
							sockets[n] = -1;

					}
				}
		}

		int roll = randomBetween(0, 100);
		randomBetween(1, 3);
		int subType = code % 10;
		// Outside hard mode there is a 41-in-100 roll (roll from 0 to 40) for 1 to 2 attributes;
		// otherwise 2 to 4, assuming randomBetween excludes the upper bound.
		if (roll <= 40 && !audio.hardMode)
			amount = randomBetween(1, 3);
		else
			amount = randomBetween(2, 5);

		values = new int[AttributeListing.statCount];
		Vector<int[]> rows = new Vector<int[]>();
		// Fills rows with the attribute rows allowed for this subtype and player level; the
		// returned array is only sized to hold amount results.
		int packed[] = collectAttributes(subType, amount, rows);
		int picks[] = new int[amount];
		for (int n = 0; n < amount; n++)
		{
			int pick = randomBetween(0, rows.size());
			picks[n] = pick;
			if (n > 0)
			{
				// Redraws until the pick differs from all earlier picks; m-- with the loop's ++
				// rechecks the same earlier slot after each redraw. If rows has fewer than amount
				// rows, this never ends.
				for (int m = 0; m < n; m++)
					if (picks[m] == pick)
					{
						pick = randomBetween(0, rows.size());
						picks[n] = pick;
						m--;
					}

			}
			int row[] = rows.elementAt(pick);
			int mapSize[] = worldMap.getMapSize();
			int maxValue = 0;
			// The first map code chooses the value column: 30..59 uses column 6, 60..89 column 7,
			// anything else column 5.
			switch (mapSize[0] / 30)
			{
				case 1:
					maxValue = attributeTable.getInt(row[0], 6);
					break;

				case 2:
					maxValue = attributeTable.getInt(row[0], 7);
					break;

				default:
					maxValue = attributeTable.getInt(row[0], 5);
					break;
			}
			int rolled;
			// Attribute rows 0 and 1 take their range from the goods table's column 9; in the
			// upper half of each ten of the map code (units digit 5..9) the roll is from range/2 to
			// range instead of 1 to range/2.
			if (row[0] != 0 && row[0] != 1)
			{
				rolled = randomBetween(1, maxValue);
			} else
			{
				int range = goodsTable.getShort(id, 9);
				System.out.println("如果是增加攻击里和防御力的随机值:" + range);
				rolled = (mapSize[0] % 10) / 5 <= 0 ? randomBetween(1, range / 2)
						: randomBetween(range / 2, range);
			}
			// Packs as value*100 + row, so the row index must stay below 100.
			rolled *= 100;
			packed[n] = row[0] + rolled;
		}

		attrIds = packed;
		for (int n = 0; n < packed.length; n++)
		{
			values[packed[n] % 100] = packed[n] / 100;
		}
		// The fee is charged while the item still counts as unrandomized; getCostFee is 0 after.
		game.score -= getCostFee();
		randomized = 1;
	}

	/**
	 * 获取产品的等级号
	 * @return
	 */
	public final int getTier()
	{
		//0 普通 1 随机强化 2 增益类 3 套装

		return isBuff() ? 2 : isSetItem() ? 3 : isRandomized() ? 1 : 0;
	}
	/**
	 * 随机强化需要消费多少金币
	 * 
	 * @return
	 */
	public final int getCostFee()
	{
		// Fee for an unrandomized item is (level/10)*100 + 50; for example level 27 costs 250.
		return !isRandomized() ? level / 10 * 100 + 50 : 0;
	}

	/**
	 * 获取物品基本价格
	 * 
	 * @return
	 */
	public final int getBasePrice()
	{
		return price;
	}

	/**
	 * 获取描述(不同类型的物品信息不全一样的)
	 * @param mode 为0时武器附加强化信息
	 * @return
	 */
	public final String getDetailText(int mode)
	{
		String text = "";

		if (!isNormal())
		{
			text = (new StringBuilder("<9")).append(name)
					.append(">").toString(); //套装物品的颜色

			
			if (profession == scale
					|| profession == 0)
				;
			else
				text = (new StringBuilder(String.valueOf(text))).append(getProfessionLabel())
						.toString();
			text = text + getUpgradeInfo();

			text = (new StringBuilder(String.valueOf(text))).append("\n")
					.append(describeBase()).append("\n").append("\n")
					.toString();
			// Both counts are reset before each describe call, so repeated displays do not add up.
			suit.totalCount = 0;
			suit.ownedCount = 0;

			String suitText = Inventory
					.isSetComplete(suit.typeId) ? suit
					.describe("附加属性") : suit
					.describe("集齐后有附加属性");
			text = text + suitText;
		} else if (isEquipment())
		{

			text = loadName(id);

			if (stars == 0)
				text = (new StringBuilder("<")).append(stars).append(text).append(">")
						.toString();//普通的物品颜色
			
			if (profession == scale
					|| profession == 0)
				;
			else
				text = (new StringBuilder(String.valueOf(text))).append(getProfessionLabel())
						.toString();//能够拾起不能用
			
			text = text + getUpgradeInfo();

			text = (new StringBuilder(String.valueOf(text))).append("\n")
					.append(describeBase()).toString();

			if (sockets != null) //如果镶嵌孔不为空
				text = (new StringBuilder(String.valueOf(text))).append(
						getSocketInfo()).toString();

			text = (new StringBuilder(String.valueOf(text))).append("\n").append(
					describe()).toString();
			if (mode == 0)
				if (!isRandomized() && isNormal())
				{
					text = (new StringBuilder(String.valueOf(text)))
							.append("\n<2未强化  强化费:").append(getCostFee())
							.append("\n").toString();
					text = (new StringBuilder(String.valueOf(text)))
							.append("确定键开始强化\n><1每个装备只有一次强化机会").append("\n有随机的一些稀有属性>")
							.toString();
				} else
				{
					text = (new StringBuilder(String.valueOf(text))).append(
							"<2已强化>").toString();
				}
		} else if (isGem())
		{
			text = ItemText.getDescription(this);
		} else if (isPotion())
		{
			text = describeBase();
		} else if (isRing() || isConsumable())
		{
            text = getDescription();
		}
		return text;
	}

	/**
	 * 是否为宝石
	 * 
	 * @return
	 */
	public final boolean isGem()
	{
		return isNormal() && getCategory() == 2;
	}

	public final void setCount(int amount)
	{
		count = (byte) amount;
	}

	/**
	 * 是否为普通物品(不包括套装)
	 * 
	 * @return
	 */
	public final boolean isNormal()
	{
		return suitId == 0;
	}

	/**
	 * 是否为套装物品
	 * 
	 * @return 是套装物品则返回true
	 */
	public final boolean isSetItem()
	{
		return suitId > 0;
	}

	public final String getInfoText(int slotIndex)
	{
		return ItemText.getAttributeText(this, slotIndex);
	}

	/**
	 * 判断物品是否为装备
	 * 
	 * @return 是装备则返回true
	 */
	public final boolean isEquipment()
	{
		return getCategory() == 1;
	}

	/**
	 * 是否为耳环
	 * 
	 * @return 是耳环则返回true
	 */
	public final boolean isRing()
	{
		return isNormal() && getCategory() == 5;
	}

	/**
	 * 获取物品种类
	 * 
	 * @return 整数 1代表装备 2 代表宝石 ...
	 */
	public final int getCategory()
	{
		return code / 1000;
	}

	public final int getSubType()
	{
		return code % 10;
	}

	/**
	 * 是否为增益类物品
	 * 
	 * @return 是增益类则返回true
	 */
	public final boolean isBuff()
	{
		return getCategory() == 5;
	}

	/**
	 * 尝试升级(可以升级或者升级失败)
	 * 
	 * @return 当次升级结果(包括了成功、失败等)
	 */
	public final int tryUpgrade()
	{
		int result = 1;
		int successRate = getSuccessRate();
		// At the cap the result is 4 and no roll is made; on a failed roll the result stays 1 and
		// the count is unchanged.
		if (upgradeCount >= upgradeBonus + 5)
			result = 4;
		else if (randomPercent() <= successRate && upgradeCount < upgradeBonus + 5)
		{
			upgradeCount++;
			refreshStat();
			result = 0;
		}
		return result;
	}

	/**
	 * 获取物品的功效值
	 * 
	 * @return
	 */
	public final int getPower()
	{
		// Each upgrade adds ItemText.getTier(this) to the table power.
		return basePower + upgradeCount * ItemText.getTier(this);
	}

	/**
	 * 获取物品出售价格
	 * 
	 * @return
	 */
	protected final int getSellPrice()
	{
		return price / 5;
	}

	/**
	 * 重新加载物品名称
	 */
	public final void refreshName()
	{
		name = loadName(id);
	}

	/**
	 * 返回物品名称与职业
	 * 
	 * @return
	 */
	@Override
	public final String toString()
	{
		return (new StringBuilder(String.valueOf(name))).append(" 类型:")
				.append(profession).toString();
	}

	/**
	 * 获取升级花费费用
	 * 
	 * @return
	 */
	public final int getUpgradeCost()
	{
		// Cost is (level/10 + 1)*70*(upgradeCount + 1), so a level 25 item after 2 upgrades costs
		// 3*70*3 = 630; set items cost three times that.
		int cost = (level / 10 + 1) * 70 * (upgradeCount + 1);
		return isSetItem() ? cost * 3 : cost;
	}

	/**
	 * 获取升级后的属性
	 * @return
	 */
	public final String getUpgradePreview()
	{
		String text = "";
		int power = getPower();
		text = (new StringBuilder(String.valueOf(text))).append("升级次数:").append(
				upgradeCount).append("/").append(upgradeBonus + 5).toString();
		text = (new StringBuilder(String.valueOf(text))).append("\n").append(
				getStatLabel()).append(power).append("→<2").append(
				(power + ItemText.getTier(this))).append(">").toString();
		int successRate = getSuccessRate();
		String rateText = (new StringBuilder("\n成功几率:"))
				.append(successRate).append("%").toString();
		String costText = (new StringBuilder("\n需金币:"))
				.append(getUpgradeCost()).append("/").append(game.score)
				.toString();
		String capText = "";
		if (upgradeCount >= upgradeBonus + 5)
		{
			rateText = "";
			costText = "";
			capText = "\n\n<1升级封顶了>\n兑换里的<4升级上限石>可以增加升级上限";
		}
		return text + rateText + costText + capText;
	}

	/**
	 * 获取物品名称(不附加升级次数)
	 * @return
	 */
	@Override
	public final String getTitle() //mode 0
	{
		return buildName(0);
	}

	/**
	 * 获取物品名称(附加升级次数)
	 * 
	 * @return 物品的名称
	 */
	public final String getNameWithUpgrade() //mode 1
	{
		return buildName(1);
	}

	
	/**
	 * 获取物品介绍
	 * @return
	 */
	public final String getDescription() {
		
		return goodsTable.getString(id, 14);
	}
	
	/**
	 * 是否可以使用
	 * @return
	 */
	public final boolean canUse() {
		
		int limit = goodsTable.getByte(id, 6);
		
		// Use is allowed only while the stack count is below the limit in column 6.
		return count<limit;
	}
	
}
