/*
 * Crafting screen built on the paged list. It opens in mode 103, listing ring items whose recipes
 * come from the static Compose table, which setResources must load first. Modes 101 and 102 list
 * normal gems at star 1 or 2, where three gems merge into one. Mode 100 shows an option menu that
 * chooses between these lists or starts an NPC quest script. onKey drives every change of mode,
 * and onPointer turns touches into the same key codes.
 */
package com.app.game;

import com.game.ai.Quest;
import com.game.battle.Npc;
import com.game.sprite.ResourceArchive;
import com.game.sprite.DataTable;

import java.util.Vector;

public final class ComposeScreen extends PagedListScreen {
	private static DataTable recipeTable;
	private int cost;
	public byte mode = 103;

	public ComposeScreen() {
		Vector list = new Vector();
		for (int i = 0; i < Item.getTotalCount(); i++) {
			Item item = new Item(i);
			if (item.isRing()) {
				list.addElement(item);
			}
		}
		items = list;
		setHeading("物品合成");
		showCurrent();
		// Loads the first item's fee and recipe text, as every key does.
		onKey(0);
	}

	public static void setResources(ResourceArchive archive) {
		recipeTable = new DataTable("/Compose.xls", archive);
	}

	private void showCurrent() {
		// A page holds columns * 2 cells, so with 4 columns, page 1 and cursor 3 the item is at
		// index 11; past the end nothing is selected.
		if (cursor + columns * 2 * pageIndex < items.size()) {
			selected = (Item) items.elementAt(cursor + columns * 2 * pageIndex);
			String text = new StringBuilder(String.valueOf(selected.getGemInfo())).append("\n费用：").append(cost).toString();
			infoBox.setText(text, 150);
			infoBox.resetScroll();
		} else {
			selected = null;
		}
		refresh();
	}

	private void tryCompose(int level) {
		if (game.score >= cost) {
			// More than 2 stacks one star lower are needed. Three are consumed and one item at the
			// selected star is added; level only feeds the message.
			if (Inventory.countStacks(selected.id, selected.stars - 1) > 2) {
				for (int i = 0; i < 3; i++) {
					inventory.consumeItem(selected.id, selected.stars - 1);
				}
				inventory.addVariant(selected, selected.stars);
				game.score -= cost;
				showHint("合成成功");
				return;
			}
			showHint(new StringBuilder(String.valueOf(level)).append("级宝石数量不足3个").toString());
		} else {
			showHint("金钱不足");
		}
	}

	/**
	 * Each item becomes a copy of a normal gem forced to the given star level.
	 */
	private static Vector buildRecipeList(int stars) {
		Vector list = new Vector();
		for (int i = 0; i < Item.getTotalCount(); i++) {
			Item item = new Item(i);
			if (item.isGem() && item.isNormal()) {
				item.stars = (byte) stars;
				list.addElement(item);
			}
		}
		return list;
	}

	private boolean hasMaterial(int index) {
		boolean found = false;
		if (selected != null) {
			int row = findRecipeRow(selected.id);
			// Recipe rows hold the product id in column 0, material 0 in columns 1–2, material 1
			// in columns 3–4 (id, then count) and the fee in column 5.
			short materialId = recipeTable.getShort(row, index * 2 + 1);
			byte need = recipeTable.getByte(row, index * 2 + 2);
			if (Inventory.countUnits(materialId) >= need) {
				found = true;
			}
		}
		return found;
	}

	private String materialText(int index) {
		String text;
		if (selected != null) {
			int row = findRecipeRow(selected.id);
			short materialId = recipeTable.getShort(row, index * 2 + 1);
			byte need = recipeTable.getByte(row, index * 2 + 2);
			String name = Item.getNameById(materialId);
			int have = Inventory.countUnits(materialId);
			text = new StringBuilder(String.valueOf(name)).append(": <1").append(have).append("/").append(need).append(">\n").toString();
			// Only a surplus drops the <1 markup and shows need/need, e.g. have 5 and need 3 gives
			// "Name: 3/3"; when have equals need the marked form stays.
			if (have > need) {
				text = new StringBuilder(String.valueOf(name)).append(": ").append(need).append("/").append(need).append("\n").toString();
			}
		} else {
			text = "";
		}
		return text;
	}

	private void consumeMaterial(int index) {
		if (selected != null) {
			int row = findRecipeRow(selected.id);
			short materialId = recipeTable.getShort(row, index * 2 + 1);
			byte need = recipeTable.getByte(row, index * 2 + 2);
			for (int i = 0; i < need; i++) {
				inventory.consumeItem(materialId, 0);
			}
		}
	}

	private static int findRecipeRow(int id) {
		int row = 0;
		while (true) {
			if (row < recipeTable.count) {
				if (recipeTable.getShort(row, 0) == id) {
					break;
				}
				row++;
			} else {
				// Returns -1 when no row's column 0 matches the id.
				row = -1;
				break;
			}
		}
		return row;
	}

	@Override
	public final void onKey(int key) {
		int questIndex = 0;
		switch (mode) {
		case 100:
			optionMenu.onKey(key);
			switch (key) {
			case 5:
			case 6:
			case 53:
				cursor = 0;
				pageIndex = 0;
				// The cursor and page reset before the list is replaced, so the first cell of the
				// new list is shown.
				int choice = optionMenu.getSelectedIndex();
				switch (choice) {
				case 0:
					mode = 101;
					items = buildRecipeList(1);
					cost = 500;
					break;
				case 1:
					mode = 102;
					items = buildRecipeList(2);
					cost = 100;
					break;
				case 2:
					if (currentActor != null) {
						Npc npc = currentActor;
						int questCount = Quest.count();
						int activeCount = 0;
						for (; questIndex < questCount; questIndex++) {
							Quest quest = new Quest();
							quest.loadRecord(questIndex);
							// Quests with status 1 or 2 count as taken; the script runs only while
							// fewer than 7 are taken.
							if (quest.status > 0 && quest.status < 3) {
								activeCount++;
							}
						}
						if (activeCount < 7) {
							audio.handleDialogResult(0);
							session.runSource(npc.script);
						} else {
							showHint("任务最多能接7个");
						}
					}
					break;
				}
				if (choice != 2) {
					showCurrent();
					return;
				}
				return;
			case 7:
				audio.handleDialogResult(0);
				return;
			default:
				return;
			}
		case 101:
		case 102:
			moveCursor(key);
			switch (key) {
			case 5:
			case 53:
				// The level passed is chosen by the option menu's stored selection, not by the gem
				// list.
				switch (optionMenu.getSelectedIndex()) {
				case 0:
					tryCompose(2);
					break;
				case 1:
					tryCompose(3);
					break;
				case 2:
					tryCompose(4);
					break;
				}
				break;
			case 7:
				// Back returns to the option menu; showCurrent still runs below.
				mode = 100;
				break;
			}
			showCurrent();
			return;
		case 103:
			moveCursor(key);
			switch (key) {
			case 5:
			case 6:
			case 53:
				// The fee checked here is the one loaded at the end of the previous onKey call,
				// since cost is refreshed only after the key is handled.
				if (hasMaterial(0) && hasMaterial(1)) {
					if (game.score >= cost) {
						inventory.addItem(selected.id);
						consumeMaterial(0);
						consumeMaterial(1);
						game.score -= cost;
						showHint("合成成功");
					} else {
						showHint("金钱不足");
					}
				} else {
					showHint("材料不齐全");
				}
				break;
			case 7:
				audio.handleDialogResult(0);
				break;
			}
			if (selected != null) {
				int row = findRecipeRow(selected.id);
				cost = recipeTable.getShort(row, 5);
				String ingredients = "需材料:\n" + materialText(0) + materialText(1);
				// As with materials, a surplus of money shows cost/cost; otherwise the current
				// score is shown inside <1 markup.
				String costText = game.score > cost
				                  ? new StringBuilder(String.valueOf("合成费:")).append(cost).append("/").append(cost).append("\n").toString()
				                  : new StringBuilder(String.valueOf("合成费:")).append("<1").append(game.score).append("/").append(cost).append(">\n").toString();
				String text = "<2" + selected.getDescription() + ">\n" + ingredients + costText;
				infoBox.setText(text, 150);
			} else {
				infoBox.setText("", 150);
			}
			return;
		}
	}

	/**
	 * Same touch boxes as the shop list: cells, 20 back, 21 confirm; a second tap on a cell
	 * confirms it.
	 */
	@Override
	public final void onPointer(int x, int y) {
		if (mode == 100) {
			optionMenu.onPointer(x, y);
			return;
		}
		int zone = audio.touchLayout.hitTest(x, y, 0);
		if (zone == 21) {
			onKey(53);
		} else if (zone == 20) {
			onKey(7);
		} else if (zone == cursor) {
			onKey(53);
		} else if (zone >= 0) {
			cursor = zone;
			onKey(0);
		}
	}

	@Override
	public final void draw(javax.microedition.graphics.Graphics graphics) {
		// Mode 100 draws only the option menu.
		if (mode == 100) {
			optionMenu.draw(graphics);
		} else {
			drawPanel(graphics);
		}
	}
}
