/*
 * Draws and controls a centered 176 by 204 menu with two tabs over the game view. A focused flag
 * splits the input. While it is set, keys and touches go to the open page, either the inventory or
 * the skill screen. Otherwise they move between tabs, enter one, or set sceneState to 2 to close
 * the menu.
 */
package com.game.core;

import com.game.ai.SkillScreen;
import com.game.sprite.Sprite;

/**
 * 游戏内菜单：物品（背包、装备、镶嵌）和技能两个标签页。
 * 标签栏有焦点时左右键切换标签，确定键进入；标签页交还焦点后回到标签栏，返回键关闭菜单。
 */
public final class InGameMenu extends BaseScreen {

    /**
     * The tab count drives the wrap-around in onKey and the hit range in onPointer.
     */
    private static final String[] tabNames = {"物品", "技能"};

    /**
     * 触摸区域：第0层为标签（0起）、关闭5、确定6，第1层为物品界面的格子，第2层为技能格子
     */
    public Sprite touchRegions;

    public Sprite hitAreas;

    /**
     * 数字图片，各界面画数字用
     */
    public javax.microedition.graphics.Image digits;

    public javax.microedition.graphics.Image numberImage;

    public javax.microedition.graphics.Image levelDigits;

    public javax.microedition.graphics.Image compareDigits;

    public javax.microedition.graphics.Image moneyDigits;

    /**
     * 主角头像
     */
    public javax.microedition.graphics.Image portrait;

    private int tab;

    /**
     * 标签页是否拥有焦点
     */
    private boolean focused;

    private SkillScreen skillScreen;

    /**
     * left and top center the menu; a 240 pixel wide screen gives left = (240 - 176) / 2 = 32.
     */
    private int left;

    private int top;

    public InGameMenu(Sprite regions, javax.microedition.graphics.Image digitImage, javax.microedition.graphics.Image face) {
        // touchRegions and hitAreas are the same sprite, and the five digit fields below all hold
        // the one digit image.
        touchRegions = hitAreas = regions;
        digits = numberImage = levelDigits = compareDigits = moneyDigits = digitImage;
        portrait = face;
        left = (screenWidth - 176) / 2;
        top = (screenHeight - 204) / 2;
        // The skill screen starts 23 pixels below the top, under the 20 pixel tab bar.
        skillScreen = new SkillScreen(left, top + 23);
    }

    /**
     * 打开菜单，焦点在标签栏
     */
    public final void open() {
        returnFocus();
    }

    /**
     * 焦点交还标签栏
     */
    public final void returnFocus() {
        focused = false;
    }

    public final void reset() {
        returnFocus();
    }

    private void enterTab() {
        // Entering a tab opens or resets its page and hands it focus. Any other tab value leaves
        // focus on the bar.
        switch (tab) {
            case 0:
                inventory.open();
                focused = true;
                break;
            case 1:
                skillScreen.resetCursor();
                focused = true;
                break;
        }
    }

    @Override
    public final void onKey(int key) {
        // While a page has focus, every key is passed to it, and the bar handles none of them.
        if (focused) {
            switch (tab) {
                case 0:
                    inventory.onKey(key);
                    break;
                case 1:
                    skillScreen.onKey(key);
                    break;
            }
            return;
        }
        switch (key) {
            case 3:
            case 52:
                // Adding length minus 1 steps left without going negative, so tab 0 wraps to 1.
                tab = (tab + tabNames.length - 1) % tabNames.length;
                break;
            case 4:
            case 54:
                tab = (tab + 1) % tabNames.length;
                break;
            case 2:
            case 5:
            case 6:
            case 53:
            case 56:
                enterTab();
                break;
            // Key 7 closes the menu by returning the screen to game state 2.
            case 7:
                sceneState = 2;
                break;
        }
    }

    @Override
    public final void onPointer(int x, int y) {
        if (focused && tab == 0) {
            inventory.onPointer(x, y);
            return;
        }
        if (focused && tab == 1) {
            skillScreen.onPointer(x, y);
            return;
        }
        // Tapping a tab enters it at once. Region 6 acts like key 6 and enters the current tab.
        int hit = touchRegions.hitTest(x, y, 0);
        if (hit >= 0 && hit < tabNames.length) {
            tab = hit;
            enterTab();
        } else if (hit == 5) {
            sceneState = 2;
        } else if (hit == 6) {
            onKey(6);
        }
    }

    @Override
    public final void draw(javax.microedition.graphics.Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // 标签栏
        for (int i = 0; i < tabNames.length; i++) {
            // Tabs are 34 pixels wide on a 35 pixel pitch, which leaves a 1 pixel gap, and each
            // label is centered 17 pixels in.
            g.setColor(i == tab ? 0x3050A0 : 0x202020);
            g.fillRect(left + i * 35, top, 34, 20);
            g.setColor(i == tab ? 0xFFFF00 : 0x909090);
            g.drawString(tabNames[i], left + i * 35 + 17, top + 10 - fontHeight / 2, 17);
        }
        // Tab 0 draws the grid frame before the inventory contents.
        if (tab == 0) {
            inventory.drawGrid(g, left, top);
            inventory.draw(g);
        } else {
            skillScreen.draw(g);
        }
    }
}
