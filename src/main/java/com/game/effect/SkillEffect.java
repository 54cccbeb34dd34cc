/*
 * Implements a timed status effect on an Npc, defined by a row of "/Par.xls" that loadTable must
 * load first. The constructor reads name, duration, tier, value, sheet and pose from that row.
 * applyEffect applies the start effect for tags 3 and 7. paint draws the effect, then calls
 * onEnter on each enabled frame; onEnter counts priority down, deals periodic damage for tag 4,
 * and runs the end-of-effect action for tags 1 and 3.
 */
package com.game.effect;

import com.game.battle.Npc;
import com.game.sprite.ResourceArchive;
import com.game.sprite.Sprite;
import com.game.sprite.DataTable;

import javax.microedition.graphics.Graphics;

public final class SkillEffect extends Sprite {

    private Npc unit;

    public static DataTable table;

    public byte tier;

    private int value;

    /**
     * param[0] is the row; a nonzero param[1] overrides the duration; when param[1] is positive,
     * param[2] overrides the value, so the array then needs three entries.
     */
    public SkillEffect(int[] param, Npc target, boolean visible) {
        this.eventMode = 3;
        tag = param[0];
        unit = target;
        prefix = table.getString(tag, 1);

        if (param[1] != 0)
            priority = param[1];
        else
            priority = table.getInt(tag, 2);

        setVisible(visible);
        tier = table.getByte(tag, 3);
        value = table.getByte(tag, 4);
        if (param[1] > 0)
            value = param[2];
        flag = table.getByte(tag, 7);
        byte pose = table.getByte(tag, 6);
        String sheet = table.getString(tag, 5);
        setPosition(0, 0);
        setSheetCached(sheet);
        setPose(pose);
        setSequenceWhen(1);
    }

    /**
     * 装入特效数据表
     */
    public static void loadTable(ResourceArchive dp) {
        table = new DataTable("/Par.xls", dp);
    }

    public final void paint(Graphics g, int x, int y) {
        if (isVisible())
            updateFrame(g, x, y);

        if (isEnabled()) {
            onEnter();
        }
    }

    @Override
    public final void onEnter() {

        // Without a unit the effect ends at once.
        if (unit == null) {
            priority = 0;
            return;
        }

        priority--;

        switch (tag) {
        case 1:
            // Tag 1 adds its value to the unit's priority once, when the duration runs out.
            if (priority <= 0)
                unit.priority += value;
            break;
        case 3:
            // The frame time offset and walk step are restored to the unit's own values once the
            // timer expires.
            if (priority <= 0) {
                unit.setTimeOffset(0);
                unit.setWalkStep(unit.baseWalkStep);
            }

            break;
        case 4:
            // Damage fires every tenth tick and never drops the unit below 1 priority by this check
            // alone. Against the player, the amount goes straight to addHit as a kind 3 hit.
            if (priority % 10 == 0 && unit.priority > 1) {
                if (unit != game)
                    game.attackEnemy(value, unit, 1);
                else
                    game.addHit(0, value, 3);
            }
            break;
        }
    }

    public final void applyEffect() {
        if (unit == null) {
            return;
        }
        switch (tag) {
        case 3:

            // Tag 3 sets time offset 1 and a walk step equal to value; onEnter restores both when
            // the duration ends.
            unit.setTimeOffset(1);
            unit.setWalkStep(value);

            break;
        case 7:
            // Tag 7 pauses the unit for the effect's remaining duration.
            unit.pauseFor(priority);
            break;
        }
    }

    public final int getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return prefix;
    }
}
