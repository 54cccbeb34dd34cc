package com.game.ai;

import com.game.sprite.BaseScreen;
import com.game.sprite.Command;
import com.game.sprite.SceneContext;
import javax.microedition.graphics.Graphics;

/**
 * Generic cursor-navigable menu panel that renders a centered list of text
 * items with an optional title bar.
 *
 * <p>The {@link #ListMenu(SceneContext)} constructor takes its item list and
 * initial cursor index from the current command of a
 * {@link com.game.sprite.SceneContext} (fields 0 and 1) and reports the
 * selection back to it.
 */
public final class ListMenu extends UiFrame
{

    private int selected;
    int listTop;
    int labelX;
    private String[] items;
    private int itemWidth;
    private int listHeight;
    /**
     * These defaults are overwritten by larger values in setItems when showHud is set.
     */
    private int rowGap = 2;     // 菜单项间隔
    private int itemPadding = 20;
    private int topMargin = 5;     // 菜单内项边缘
    String title = null;
    BaseScreen owner;
    private int returnLine = 0; // 确认后脚本跳回的行

    SceneContext listener; // 菜单监听器

    private int textColor = 0xffffff;

    /**
     * Creates an empty menu attached to an owning screen that receives the
     * keys produced by touches.
     */
    public ListMenu(BaseScreen owner)
    {
        this.owner = owner;
        this.setItems((String[]) null);
    }

    /**
     * Creates a menu with a preset item list, attached to an owning screen.
     */
    public ListMenu(BaseScreen owner, String[] items)
    {
        this.owner = owner;
        this.setItems(items);
    }

    /**
     * Creates a menu from the current command of the given scene context:
     * the item list comes from field 0 and the initial selected index from
     * field 1.
     */
    public ListMenu(SceneContext listener)
    {
        this.listener = listener;
        Command cmd = this.listener.current();

        this.listener.pause();
        this.setItems(cmd.getFields(0));
        // Only a positive field-1 value replaces the cursor set by setItems; a missing or zero
        // value leaves it at 0. The value is not bounds-checked.
        if (cmd.getIntOr(1, 0) > 0)
            this.selected = cmd.getIntOr(1, 0);

        // The count is stored now and passed to listener.remove in onLeave when the menu is
        // confirmed.
        this.returnLine = listener.getLineIndex();
    }

    /**
     * Moves the cursor with the up/down keys (wrapping at the ends),
     * confirms with the select keys by reporting the selection to the
     * scene context (if there is one), and dismisses with key 7.
     */
    @Override
    public final void onKey(int key)
    {
        switch (key)
        {
            case 1:
            case 50:
            {
                // The cursor wraps around. This assumes items is non-null and non-empty.
                if (selected > 0)
                    selected--;
                else
                    selected = items.length - 1;
                break;
            }

            case 2:
            case 56:
            {
                if (selected < items.length - 1)
                    selected++;
                else
                    selected = 0;
                break;
            }

            case 5:
            case 53:
            case 6:
            {
                // A menu without a scene context ignores select keys, and the owning screen reads
                // the selection itself.
                if (listener != null)
                {
                    // The order is remove, then select, then close; onLeave dereferences listener,
                    // so it runs only inside this null check. Closing the dialog resumes the listener.
                    onLeave();
                    listener.select(selected);
                    audio.handleDialogResult(0);
                }

                break;
            }

            case 7:
            {
                if (listener != null)
                    audio.handleDialogResult(0);
            }

            break;
        }
    }

    /**
     * Translates a touch within the menu's column into a cursor move;
     * touching the already-selected row confirms it with key 53, and touching
     * either end of the rows just below the list sends key 6 or 7. Keys go to
     * {@code owner} when there is one.
     */
    @Override
    public final void onPointer(int x, int y)
    {
        final int left = (screenWidth - itemWidth) / 2;
        if (x > left && x < left + itemWidth + 20)
        {
            // This maps y to a row index. Touches above the list return early, touches on the
            // selected row confirm it, and touches on the first two rows past the end can press
            // the buttons.
            int index = (y - listTop - topMargin)
                    / (fontHeight + rowGap);

            if (y < listTop + topMargin)
                return;
            if (selected == index)
            {
                if (owner != null)
                    owner.onKey(53);
                else
                    onKey(53);

            }
            else if (index > items.length - 1)
            {
                if (index == items.length || index == items.length + 1)
                {
                    // The button hot zones are 16 px wide, centered on the left and right edges of
                    // the panel, where drawDialog places the corner buttons.
                    if (x < screenWidth / 2 - itemWidth / 2 + 8 &&
                            x > screenWidth / 2 - itemWidth / 2 - 8)
                    {
                        if (owner != null)
                            owner.onKey(6);
                        else
                            onKey(6);
                    }
                    else if (x > screenWidth / 2 + itemWidth / 2 - 8 &&
                            x < screenWidth / 2 + itemWidth / 2 + 8)
                    {
                        if (owner != null)
                            owner.onKey(7);
                        else
                            onKey(7);
                    }
                }
            }// end of if
            else
            {
                selected = index;
            }
        }
    }

    /**
     * Renders the optional {@link #title} tab above the list, then the
     * framed item panel; the currently selected row is drawn via
     * {@code drawOutlinedText} in gold with the cursor hand icon to its right.
     */
    @Override
    public final void draw(Graphics g)
    {
        // listTop is recomputed on every draw and read by onPointer, so touches before the first
        // draw use 0.
        listTop = (screenHeight - listHeight) / 2;

        if (title != null)
        {
            // The title tab is 20 px wider than the panel and sits right above it, with its left
            // edge 10 px left of the panel.
            labelX = (screenWidth - itemWidth) / 2 - 10;
            int labelY = listTop - (fontHeight) - 6;

            drawTiledFrame(g, labelX, labelY, itemWidth + 20,
                    (fontHeight) + 6,
                    1);

            drawOutlinedText(g, title,
                    screenWidth >> 1, labelY + 3,
                    0, 0xffffff,
                    17);
        }

        drawDialog(g, itemWidth, listHeight, 1);
        for (int i = 0; i < items.length; ++i)
        {
            int pos = topMargin + listTop + (fontHeight + rowGap) * i;
            if (selected == i)
            {
                drawOutlinedText(g, items[i], screenWidth / 2, pos,
                        0xf9aa20, 0,
                        17);
            }
            else
            {
                g.setColor(textColor);
                g.drawString(items[i], screenWidth / 2,
                        pos, 17);
            }

            if (selected == i)
            {
                // The hand is drawn right after the selected text, at half its width to the right
                // of the screen center.
                handIcon.updateFrame(g,
                        screenWidth / 2 + textWidth(items[i]) / 2,
                        topMargin + listTop + (fontHeight + rowGap) * i);
            }
        }
    }

    /**
     * Replaces the item list and recomputes the panel's item width (from the
     * longest item's text width plus {@code itemPadding}) and total height;
     * enlarges the spacing constants when {@code showHud} is set. Resets the
     * cursor to the first item and updates the panel title to item 0 if the
     * list is non-null.
     */
    public final void setItems(String[] names)
    {
        // HUD mode enlarges spacing permanently for this instance; the values are not reset when
        // showHud is off.
        if (showHud)
        {
            rowGap = 15;
            topMargin = 20;
            itemPadding = 30;
        }

        this.items = names;
        if (this.items != null)
        {
            int maxLen = 0;
            for (int i = 0; i < this.items.length; i++)
            {
                if (textWidth(this.items[i]) > maxLen)
                    maxLen = textWidth(this.items[i]);
            }

            // With the longest item at 60 px and padding 20, itemWidth is 100.
            this.itemWidth = maxLen + this.itemPadding * 2;
            this.listHeight = this.items.length
                    * (fontHeight + rowGap) + this.topMargin * 2;
        }
        // The cursor is reset on every call. A null list leaves the previous width and height
        // unchanged.
        this.selected = 0;
        if (this.items != null)
            this.setTitle(this.items[0]);
    }

    /**
     * Passes this menu's return line back to the scene context; called
     * before the selected index is reported.
     */
    @Override
    public final void onLeave()
    {
        listener.jumpTo(returnLine);
    }

    /**
     * Returns the zero-based index of the currently highlighted item.
     */
    public final int getSelectedIndex()
    {
        return selected;
    }

    /**
     * Returns the text of the currently highlighted item.
     */
    public final String getSelectedItem()
    {
        return items[selected];
    }

}
