package com.game.ai;

import com.game.core.BaseScreen;
import com.game.effect.Skill;
import com.game.sprite.Sprite;
import java.util.Vector;
import javax.microedition.graphics.Graphics;

/**
 * Skill tree screen: a 12-cell grid of the player's skills with direction-key
 * navigation, an action sub-menu (learn/upgrade/assign-to-slot/info), and a
 * picker for the 4 shortcut slots. Spends the shared skill-point pool and
 * renders a tooltip for the focused skill.
 */
public final class SkillScreen extends BaseScreen
{
    private int cursor; // 光标的移动
    private byte slot;
    private Vector skillList;
    private Skill currentSkill;
    private ListMenu skillMenu;
    private byte pickerWidth;
    private byte pickerHeight;
    private byte[] slotNumbers;
    private InfoPanel infoPanel;
    private int originX;
    private int originY;
    private byte subState;

    /**
     * Copies the given panel origin, builds the skill list, applies layout
     * constants, and clears the sub-state.
     */
    public SkillScreen(int x, int y)
    {
        skillList = new Vector();
        currentSkill = new Skill();
        skillMenu = new ListMenu(this);
        // The slot picker box is pickerWidth by pickerHeight (127x76).
        pickerWidth = 127;
        pickerHeight = 76;
        // These are the labels shown under the four shortcut slots when the HUD is hidden.
        slotNumbers = new byte[]{
                1, 3, 7, 9
        };
        infoPanel = new InfoPanel(this);
        this.originX = x;
        originY = y;
        loadSkills();
        // -1 means inactive. 10 is the grid, 11 the action menu, 12 the slot picker and 13 the
        // info popup.
        subState = -1;
    }

    /**
     * Moves the cursor around the skill grid, leaves the grid when moving up
     * past a column's top or on key 7, and opens the action sub-menu with the
     * select keys.
     */
    private void handleMenuKey(int key)
    {
        switch (key)
        {
            case 1: // 上
            case 50:
            {
                // Moving up from the top cell of a column (index 0, 4 or 8, so the cursor becomes
                // -1, 3 or 7) leaves the grid. The extra values 11 and 14 are also checked.
                cursor--;
                if (cursor < 0 || cursor == 3 || cursor == 7 ||
                        cursor == 11 || cursor == 14)
                {
                    cursor = 0;
                    closeMenu();
                }
                break;
            }

            case 7: // 退出
            {
                closeMenu();
                break;
            }

            case 3:
            case 52: // 4
            {
                // Left moves one column (4 cells). For example, 5 becomes 1, and moving left from
                // the first column clamps to 0.
                if (cursor < 14)
                    cursor -= 4;
                else if (cursor < 18)
                    cursor -= 3;
                if (cursor <= 0)
                    cursor = 0;
                break;
            }

            case 4:
            case 54: // 6
            {
                // Right moves 4 cells, but cell 11 steps to 12. The result is capped at 13, and
                // draw later clamps it to 11.
                if (cursor < 12)
                {
                    if (cursor == 11)
                        cursor++;
                    else
                        cursor += 4;
                }
                else if (cursor < 15)
                    cursor += 3;
                if (cursor > 13)
                    cursor = 13;
                break;
            }

            case 53: // 开火
            case 5:
            case 6:
            {
                // The sub-menu items are rebuilt from the focused skill each time, so the choices
                // match its current learn or upgrade state.
                skillMenu.setItems(currentSkill.getMenuItems());
                subState = 11;
                break;
            }

            case 2: // 下
            case 56:
            {
                cursor++;
                if (cursor > 11)
                    cursor = 11;
                break;
            }

            default:
                break;
        }
    }

    /**
     * Upgrades the focused skill if a skill point is free, spending the point
     * only when the upgrade succeeds.
     */
    private void tryLevelUp()
    {
        if (skillPoints > 0)
        {
            // The point is spent only if the upgrade succeeds; a failed upgrade shows no message.
            if (currentSkill.upgrade())
            {
                skillPoints--;
                subState = 10;
                showHint("升级成功");
            }
        }
        else
            showHint("技能点不足");
    }

    /**
     * Spends a free skill point to learn the focused skill.
     */
    private void tryLearn()
    {
        if (skillPoints > 0)
        {
            // Unlike tryLevelUp, the point is spent before upgrade, and its result is ignored.
            skillPoints--;
            currentSkill.upgrade();
            subState = 10;
            showHint("学习成功");
        }
        else
            showHint("技能点不足");
    }

    /**
     * Rebuilds {@link #skillList} with one {@link Skill} entry per record
     * counted by {@link Skill#getDataCount}.
     */
    private void loadSkills()
    {
        skillList.removeAllElements();
        int count = Skill.getDataCount();
        for (int i = 0; i < count; i++)
        {
            Skill skill = new Skill(i);
            skillList.addElement(skill);
        }

    }

    /**
     * Hands focus back to the in-game menu and deactivates the grid.
     */
    private void closeMenu()
    {
        audio.inGameMenu.returnFocus();
        subState = -1;
    }

    /**
     * Dispatches input by sub-state: grid navigation and slot assignment
     * read {@code key} directly, delegating per-item behavior to nested
     * handlers.
     */
    @Override
    public final void onKey(int key)
    {
        switch (subState)
        {
            case 10:
                handleMenuKey(key);
                break;

            case 11: // 活动的子菜单.
            {
                // The menu handles the key first, so a select reads the item under the cursor
                // after any move. Key 7 also reaches ListMenu, which reports a dialog result only
                // when it has a listener.
                skillMenu.onKey(key);
                switch (key)
                {
                    case 6:
                    case 53: // 开火
                    case 5:
                    {
                        String text = skillMenu.getSelectedItem();
                        // Actions are matched by comparing the text against Skill.menuItems, so the
                        // labels must stay identical.
                        if (text.equals(Skill.menuItems[0]))
                        {
                            tryLearn();
                            break;
                        }
                        if (text.equals(Skill.menuItems[1]))
                        {
                            tryLevelUp();
                            break;
                        }
                        if (text.equals(Skill.menuItems[2]))
                            subState = 12;
                        else if (text.equals(Skill.menuItems[3]))
                        {
                            infoPanel.setText(currentSkill.describe(
                                    game.getLevelStat(currentSkill.tag)));
                            subState = 13;
                        }

                    }
                    break;

                    case 7: // 退出
                    {
                        subState = 10;
                        break;
                    }

                    default:
                        break;
                }
                // end for switch
                break;
            }

            case 12:
            {
                switch (key)
                {
                    case 3:
                    case 52: // 4
                    {
                        slot--;
                        if (slot <= 0)
                            slot = 0;
                        break;
                    }

                    case 4:
                    case 54: // 6
                    {
                        slot++;
                        if (slot > 3)
                            slot = 3;
                        break;
                    }

                    case 53: // 开火.
                    case 5:
                    case 6:
                    {
                        // A skill can occupy only one shortcut slot. Any old slot holding it is
                        // cleared (-1) before assignment, and the range is stored alongside it.
                        for (int i = 0; i < game.skillIds.length; i++)
                        {
                            if (game.skillIds[i] == currentSkill.tag)
                                game.skillIds[i] = -1;
                        }

                        game.skillIds[slot] = currentSkill.tag;
                        game.maxCooldowns[slot] = Skill.getCooldown(currentSkill.tag);
                        break;
                    }

                    case 7: //退出
                        subState = 10;
                        break;
                }
                break;
            }

            case 13: // 显示信息
            {
                switch (key)
                {
                    default:
                        break;

                    case 5:
                    case 6:
                    case 53: //开火
                    {
                        // A skill at level 0 is treated as unlearned, so confirming learns it;
                        // otherwise it upgrades.
                        if (currentSkill.getLevel() <= 0)
                            tryLearn();
                        else
                            tryLevelUp();
                        break;
                    }

                    case 7:
                    {
                        subState = 10;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Forwards touches to the active sub-panel, or, while the grid is active,
     * maps them through the in-game menu's hit areas to a tab switch or a
     * grid cell; touching the focused cell again confirms it.
     */
    @Override
    public final void onPointer(int x, int y)
    {
        if (subState == 13)
        {
            infoPanel.onPointer(x, y);
            return;
        }

        if (subState == 11)
        {
            skillMenu.onPointer(x, y);
            return;
        }

        if (subState == 12)
        {
            // The slot picker, laid out as in draw: the first touch on a slot selects it, a second
            // touch sets it, and the box's right corner button backs out.
            int posX = (screenWidth - pickerWidth) / 2;
            int posY = (screenHeight - pickerHeight) / 2;
            int pitch = UiFrame.rectFrames[4].getWidth() + 7;
            if (checkHit(posX + 13, posY + 10, pitch * 4, UiFrame.rectFrames[4].getHeight()))
            {
                int index = (pointer.x - posX - 13) / pitch;
                if (slot != index)
                    slot = (byte) index;
                else
                    onKey(53);
            }
            else if (checkHit(posX + pickerWidth - softKeyTiles.tileWidth / 2 - 2,
                    posY + pickerHeight - softKeyTiles.tileHeight / 2 - 4, softKeyTiles.tileWidth, softKeyTiles.tileHeight))
                onKey(7);
            return;
        }

        if (subState == 10)
        {
            if (audio.inGameMenu.hitAreas != null)
            {
                int index = audio.inGameMenu.hitAreas.hitTest(x, y, 0);
                // Hit areas 0 to 4 switch tabs. The skill list is reloaded and focus is handed
                // back before the in-game menu handles the touch, and index 5 sets sceneState to 2.
                if (index >= 0 && index < 5)
                {
                    loadSkills();
                    closeMenu();
                    audio.inGameMenu.onPointer(x, y);
                }
                else if (index == 5)
                    sceneState = 2;
                // Layer 2 gives a grid cell. The first touch on a cell focuses it, and a second
                // touch on it opens the action menu.
                int curIndex = audio.inGameMenu.hitAreas.hitTest(x, y, 2);
                System.out.println("当前点:" + curIndex);
                if (curIndex >= 0)
                {
                    if (cursor != curIndex)
                        cursor = curIndex;
                    else
                        handleMenuKey(53);
                }
            }   //if
        }
    }

    /**
     * Draws the 12-cell grid of {@link UiFrame#rectFrames} slots with skill
     * icons and level numbers, the focus hand with tooltip, then the active
     * sub-state's panel (action menu, info popup, or slot picker).
     */
    @Override
    public final void draw(Graphics g)
    {
        UiFrame.drawTiledFrame(g, originX + 4, originY, 169, 165, 1);
        int posX = originX + 38; // 背景位置
        int posY = originY + 20;

        final int skillSlotHeight = audio.skillIconSprite.tileHeight + 3;

        g.setColor(0);
        g.fillRect(posX + 35 + 8, posY, 4, (skillSlotHeight + 10) * 3);
        g.fillRect(posX + 70 + 8, posY, 4, (skillSlotHeight + 10) * 3);

        // This reads elements 0 to 11 without a check, so skillList must hold at least 12 entries.
        // Because i < 12, only the first branch ever runs.
        for (int i = 0; i < 12; i++)
        {
            Skill skill = (Skill) skillList.elementAt(i);
            byte currentLevel = game.getLevelStat(skill.tag);
            if (i < 12)
            {
                // The grid is column-major: 4 rows per column and 35 px per column. Cell 5 is in
                // column 1, row 1.
                g.drawImage(UiFrame.rectFrames[4], posX + 35 * (i / 4),
                        posY + (skillSlotHeight + 12) * (i % 4));
                audio.skillIconSprite.drawFrame(g, posX + 3 + 35 * (i / 4),
                        posY + 3 + (skillSlotHeight + 12) * (i % 4),
                        Skill.getIconIndex(skill.tag));
                if (currentLevel > 0)
                    drawNumber(g, audio.inGameMenu.digits, currentLevel,
                            posX + 12 + 35 * (i / 4),
                            posY + 10 + (skillSlotHeight + 12) * (i % 4));

            }
            else if (i < 18)
            {
                g.drawImage(UiFrame.rectFrames[4], posX + 35 * (i / 3 - 1),
                        posY + (skillSlotHeight + 12) * (i % 3));
                audio.skillIconSprite.drawFrame(g, posX + 3 + 35 * (i / 3 - 1),
                        posY + 3 + (skillSlotHeight + 12) * (i % 3),
                        i);
                if (currentLevel > 0)
                    drawNumber(g, audio.inGameMenu.digits, currentLevel,
                            posX + 12 + 35 * (i / 3) - 35,
                            posY + 10 + (skillSlotHeight + 12) * (i % 3));
            }
            else
            {
                g.drawImage(UiFrame.rectFrames[4], posX + 8 + 37 * (i / 3 - 3),
                        posY + (skillSlotHeight + 10) * 3);
                audio.skillIconSprite.drawFrame(g, posX + 16 + 35 * (i / 3 - 3),
                        posY + 3 + (skillSlotHeight + 10) * 3,
                        i);
                if (currentLevel > 0)
                    drawNumber(g, audio.inGameMenu.digits, currentLevel,
                            posX + 16 + 35 * (i / 3 - 3) + 12,
                            posY + 13 + (skillSlotHeight + 10) * 3);

            }
        }

        // This clamps the cursor before the list lookup, since handleMenuKey can leave it at 12 or
        // 13.
        if (cursor > 11)
            cursor = 11;
        //绘制当前手的位置
        if (subState == 10)
        {
            // The focused skill is updated only while drawing the grid, and the menu and slot
            // actions act on it.
            currentSkill = (Skill) skillList.elementAt(cursor);
            if (cursor < 12)
            {
                UiFrame.handIcon.updateFrame(g, posX + 8 + 35 * (cursor / 4),
                        posY + 5 + (skillSlotHeight + 10) * (cursor % 4));
                UiFrame.drawTooltip(g, posX + 8 + 35 * (cursor / 4),
                        posY + 10 + (skillSlotHeight + 10) * (cursor % 4),
                        currentSkill.prefix);
            }
            else if (cursor < 18)
            {
                UiFrame.handIcon.updateFrame(g, posX + 8 + 35 * (cursor / 3 - 1),
                        posY + 5 + (skillSlotHeight + 10) * (cursor % 3));
                UiFrame.drawTooltip(g, posX + 8 + 35 * (cursor / 3 - 1),
                        posY + 10 + (skillSlotHeight + 10) * (cursor % 3),
                        currentSkill.prefix);
            }
            else
            {
                UiFrame.handIcon.updateFrame(g, posX + 13 + 37 * (cursor / 3 - 3),
                        posY + 5 + (skillSlotHeight + 10) * 3);
                UiFrame.drawTooltip(g, posX + 13 + 37 * (cursor / 3 - 3),
                        posY + 10 + (skillSlotHeight + 10) * 3,
                        currentSkill.prefix);
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffff00);
        g.drawString("\u6280\u80fd\u70b9:" + skillPoints, posX - 5, originY + 145,
                0);

        softKeyTiles.drawTile(g, originX,
                originY + 204 - softKeyTiles.tileHeight - 23,
                leftKeyFrame);

        softKeyTiles.drawTile(g, originX + 176 - softKeyTiles.tileWidth,
                originY + 204 - softKeyTiles.tileHeight - 23,
                rightKeyFrame);

        if (subState == 13)
            infoPanel.draw(g);
        else if (subState == 11)
            skillMenu.draw(g);
        else if (subState == 12)
        {
            // In the slot picker, slots are spaced one frame width plus 7 px apart, and empty
            // slots (-1) show no icon.
            UiFrame.drawBox(g, pickerWidth, pickerHeight);
            posX = (screenWidth - pickerWidth) / 2;
            posY = (screenHeight - pickerHeight) / 2;
            for (int j = 0; j < 4; j++)
            {
                g.drawImage(UiFrame.rectFrames[4], posX + 13 + (UiFrame.rectFrames[4].getWidth() + 7) * j,
                        posY + 10);
                if (game.skillIds[j] >= 0)
                    audio.skillIconSprite.drawFrame(g,
                            posX + 16 + (UiFrame.rectFrames[4].getWidth() + 7) * j,
                            posY + 13,
                            game.skillIds[j]);
                if (!showHud)
                    g.drawString("" + slotNumbers[j],
                            posX + 13 + (UiFrame.rectFrames[4].getWidth() + 7) * j +
                                    UiFrame.rectFrames[4].getWidth() / 2,
                            posY + 10 + UiFrame.rectFrames[4].getHeight() + 3,
                            17);
            }
            Sprite sprite = UiFrame.handIcon;
            // The hand sits 20 px right of the picker's left edge and 15 px below its top, offset
            // by the selected slot.
            posX += 20;
            int slotX = posX + (UiFrame.rectFrames[4].getWidth() + 7) * slot;
            posY += 15;
            sprite.updateFrame(g, slotX, posY);
        }
    }

    /**
     * Activates the skill grid with the cursor on the first cell.
     */
    public final void resetCursor()
    {
        subState = 10;
        cursor = 0;
    }
}
