package com.game.core;

import com.game.ai.Quest;
import com.game.ai.SkillScreen;
import com.game.ai.UiFrame;
import com.game.sprite.Sprite;

/**
 * 游戏内菜单：五个标签页（物品、技能、属性、任务、系统）。
 * 标签栏有焦点时左右键切换标签，确定键进入；标签页交还焦点后回到标签栏，返回键关闭菜单。
 */
public final class HelpScreen extends BaseScreen {

    private static final String[] tabNames = {"物品", "技能", "属性", "任务", "系统"};

    private static final String[] systemItems = {"声音设置", "返回菜单"};

    /**
     * 触摸区域：第0层为标签0-4、关闭5、确定6，第1层为物品界面的格子，第2层为技能格子
     */
    public Sprite touchRegions;

    public Sprite hitAreas;

    /**
     * 数字图片，各界面画数字用
     */
    public javax.microedition.b.f digits;

    public javax.microedition.b.f numberImage;

    public javax.microedition.b.f levelDigits;

    public javax.microedition.b.f compareDigits;

    public javax.microedition.b.f moneyDigits;

    /**
     * 主角头像
     */
    public javax.microedition.b.f portrait;

    private int tab;

    /**
     * 标签页是否拥有焦点
     */
    private boolean focused;

    private int systemCursor;

    private SkillScreen skillScreen;

    private int left;

    private int top;

    public HelpScreen(Sprite regions, javax.microedition.b.f digitImage, javax.microedition.b.f face) {
        touchRegions = hitAreas = regions;
        digits = numberImage = levelDigits = compareDigits = moneyDigits = digitImage;
        portrait = face;
        left = (screenWidth - 176) / 2;
        top = (screenHeight - 204) / 2;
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
        switch (tab) {
            case 0:
                inventory.open();
                focused = true;
                break;
            case 1:
                skillScreen.resetCursor();
                focused = true;
                break;
            case 4:
                systemCursor = 0;
                focused = true;
                break;
            default:
                break;
        }
    }

    private void onSystemKey(int key) {
        switch (key) {
            case 1:
            case 50:
                if (--systemCursor < 0) {
                    systemCursor = 0;
                    returnFocus();
                }
                break;
            case 2:
            case 56:
                if (systemCursor < systemItems.length - 1) {
                    systemCursor++;
                }
                break;
            case 5:
            case 6:
            case 53:
                if (systemCursor == 0) {
                    // 借用菜单的声音设置界面，返回时回到本菜单
                    savedState = sceneState;
                    sceneState = -6;
                } else {
                    audio.resetToMenu();
                }
                break;
            case 7:
                returnFocus();
                break;
        }
    }

    @Override
    public final void onKey(int key) {
        if (focused) {
            switch (tab) {
                case 0:
                    inventory.onKey(key);
                    break;
                case 1:
                    skillScreen.onKey(key);
                    break;
                case 4:
                    onSystemKey(key);
                    break;
            }
            return;
        }
        switch (key) {
            case 3:
            case 52:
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
        int hit = touchRegions.hitTest(x, y, 0);
        if (hit >= 0 && hit < 5) {
            tab = hit;
            enterTab();
        } else if (hit == 5) {
            sceneState = 2;
        } else if (hit == 6) {
            onKey(6);
        } else if (tab == 4) {
            for (int i = 0; i < systemItems.length; i++) {
                if (checkHit(left + 20, top + 33 + i * (fontHeight + 8), 136, fontHeight + 4)) {
                    focused = true;
                    systemCursor = i;
                    onSystemKey(5);
                }
            }
        }
    }

    @Override
    public final void draw(javax.microedition.b.e g) {
        g.e(0, 0, screenWidth, screenHeight);
        // 标签栏
        for (int i = 0; i < tabNames.length; i++) {
            g.a(i == tab ? 0x3050A0 : 0x202020);
            g.d(left + i * 35, top, 34, 20);
            g.a(i == tab ? 0xFFFF00 : 0x909090);
            g.a(tabNames[i], left + i * 35 + 17, top + 10 - fontHeight / 2, 17);
        }
        switch (tab) {
            case 0:
                inventory.drawGrid(g, left, top);
                inventory.draw(g);
                return;
            case 1:
                skillScreen.draw(g);
                return;
        }
        UiFrame.drawTiledFrame(g, left + 4, top + 23, 169, 165, 1);
        int x = left + 20;
        int y = top + 33;
        int lineHeight = fontHeight + 8;
        g.a(0xFFFFFF);
        switch (tab) {
            case 2:
                String[] lines = {"等级: " + game.level, "经验: " + game.exp + "/" + game.getExpToNext(),
                        "生命: " + game.priority + "/" + game.getMaxHp(), "法力: " + game.mana + "/" + game.getMaxMana(),
                        "物理攻击: " + game.getPhysAttack(), "魔法攻击: " + game.getMagicAttack(),
                        "技能点: " + multiplier};
                for (int i = 0; i < lines.length; i++) {
                    g.a(lines[i], x, y + i * lineHeight, 0);
                }
                break;
            case 3:
                Quest quest = new Quest();
                for (int i = 0, row = 0; i < Quest.count(); i++) {
                    quest.loadRecord(i);
                    if (quest.status > 0 && quest.status < 3) {
                        g.a(Quest.getName(i), x, y + row++ * lineHeight, 0);
                    }
                }
                break;
            case 4:
                for (int i = 0; i < systemItems.length; i++) {
                    g.a(focused && i == systemCursor ? 0xFFFF00 : 0xFFFFFF);
                    g.a(systemItems[i], x, y + i * lineHeight, 0);
                }
                if (focused) {
                    UiFrame.handIcon.updateFrame(g, x - 8, y + systemCursor * lineHeight + fontHeight / 2);
                }
                break;
        }
        fontHolder.drawTile(g, left, top + 204 - fontHolder.tileHeight - 2, stateZero);
        fontHolder.drawTile(g, left + 176 - fontHolder.tileWidth, top + 204 - fontHolder.tileHeight - 2, stateOne);
    }
}
