/*
 * Moves items between the bag and the storage box. The command's first argument picks the side: 1
 * for the bag, 2 for the box. With no overlays, keys move the inventory cursor and confirm opens
 * an action menu. Overlays live in screenStack, where only the top one gets input and all are
 * drawn bottom to top.
 */
package com.app.game;

import com.game.ai.ListMenu;
import com.game.ai.UiFrame;
import com.game.core.GameScreen;
import com.game.sprite.BaseScreen;
import com.game.sprite.Command;
import com.game.sprite.Screen;

import java.util.Vector;

public final class NavigationScreen extends BaseScreen {
	Item selectedItem;
	public Vector screenStack = new Vector();
	private int mode;

	public NavigationScreen(Command cmd) {
		mode = cmd.getIntOr(0, 0);
		GameScreen.inventory.pageIndex = 0;
		GameScreen.inventory.cursor = 0;
		if (mode == 1) {
			GameScreen.inventory.showBagPage();
		} else if (mode == 2) {
			GameScreen.inventory.showBoxPage();
		}
	}

	@Override
	public final void onKey(int key) {
		if (screenStack.size() > 0) {
			Screen top = (Screen) screenStack.lastElement();
			top.onKey(key);
			// Index 3 marks a detail dialog, which only key 7 removes; any other top entry is an
			// action menu whose index is the side it was opened from.
			if (top.getIndex() == 3) {
				switch (key) {
				case 7:
					screenStack.removeElement(screenStack.lastElement());
					break;
				}
			} else {
				int selectedIndex = ((ListMenu) top).getSelectedIndex();
				switch (key) {
				case 5:
				case 6:
				case 53:
					// Option 0 moves the item to the other side when it fits, option 1 replaces
					// the menu with a detail dialog, and option 2 just closes; the menu is removed
					// in all three cases.
					if (selectedIndex == 0) {
						if (top.getIndex() == 1) {
							if (GameScreen.inventory.canStoreInBox(selectedItem) && selectedItem != null) {
								Inventory.moveToBox(selectedItem);
								GameScreen.inventory.showBagPage();
							}
						} else if (selectedItem != null) {
							if (GameScreen.inventory.canFitItem(selectedItem)) {
								Inventory.moveToBag(selectedItem);
								GameScreen.inventory.showBoxPage();
							}
						}
						screenStack.removeElement(screenStack.lastElement());
					} else if (selectedIndex == 1) {
						DialogPanel dialog = new DialogPanel(176, 208, this);
						dialog.setItem(selectedItem);
						dialog.setIndex(3);
						dialog.setText(selectedItem.getDetailText(1));
						screenStack.removeElement(screenStack.lastElement());
						screenStack.addElement(dialog);
					} else if (selectedIndex == 2) {
						screenStack.removeElement(screenStack.lastElement());
					}
					break;
				case 7:
					screenStack.removeElement(screenStack.lastElement());
					break;
				}
			}
		} else {
			GameScreen.inventory.moveCursor(key, mode);
			switch (key) {
			case 5:
			case 6:
			case 53:
				selectedItem = GameScreen.inventory.selectedItem;
				if (selectedItem != null) {
					String[] items = Item.getMenuItems(mode - 1);
					ListMenu menu = new ListMenu(this, items);
					// Storing mode as the menu index lets the confirm branch know which side to
					// move from, while mode - 1 picks the option labels.
					menu.setIndex(mode);
					screenStack.addElement(menu);
					break;
				}
				break;
			case 7:
				audio.handleDialogResult(0);
				break;
			}
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		if (screenStack.size() > 0) {
			((Screen) screenStack.lastElement()).onPointer(x, y);
		} else {
			int zone = audio.touchLayout.hitTest(x, y, 3);
			// For cell zones below 21, tapping the current cell confirms and tapping another only
			// moves the cursor; zones 21 to 23 act as keys 7, 1 and 2.
			if (zone < 21) {
				if (GameScreen.inventory.cursor == zone) {
					onKey(53);
				} else if (zone >= 0) {
					GameScreen.inventory.cursor = zone;
				}
			} else if (zone == 21) {
				onKey(7);
			} else if (zone == 22) {
				onKey(1);
			} else if (zone == 23) {
				onKey(2);
			}
		}
	}

	@Override
	public final void draw(javax.microedition.graphics.Graphics graphics) {
		GameScreen.inventory.paintBox(graphics);
		UiFrame.arrowSprite.setFrame(6);
		UiFrame.arrowSprite.updateFrame(graphics, screenWidth / 2, screenHeight / 2);
		for (int i = 0; i < screenStack.size(); i++) {
			((Screen) screenStack.elementAt(i)).draw(graphics);
		}
	}
}
