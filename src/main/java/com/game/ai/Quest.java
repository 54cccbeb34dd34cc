/*
 * Combines a shared quest table, loaded once by init, with a per-quest status read from the script
 * session's values. Table columns are 1 name, 2 gold, 3 experience and 4 target resource name. An
 * instance binds to one row through loadRecord, and the reward getters depend on that call.
 * drawIfDefeated rereads the status on every call.
 */
package com.game.ai;

import com.game.battle.Npc;
import com.game.sprite.BaseScreen;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.ResourceArchive;
import com.game.sprite.Sprite;
import com.game.sprite.DataTable;

import java.util.Vector;

import javax.microedition.graphics.Graphics;

/**
 * 任务记录：名称、奖励和目标来自任务表，状态来自主脚本的编号变量 m0..mN
 * （0 未接，1、2 进行中，3 完成）
 */
public final class Quest {

    private static DataTable questTable;

    public int status;

    private int index;

    public static void init(ResourceArchive archive) {
        questTable = new DataTable("/Quest.xls", archive);
    }

    public static int count() {
        return questTable.count;
    }

    public static String getName(int index) {
        return questTable.getString(index, 1);
    }

    /**
     * 所有任务的目标怪物资源名，脚本属性24据此计数场景中剩余的目标
     */
    public static String[] getTargets() {
        // One entry per quest row, so a quest index also indexes this array.
        String[] targets = new String[count()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = questTable.getString(i, 4);
        }
        return targets;
    }

    public final void loadRecord(int index) {
        this.index = index;
        status = BaseScreen.session.createReader().getValue(index);
    }

    public final int rewardGold() {
        return questTable.getInt(index, 2);
    }

    public final int rewardExp() {
        return questTable.getInt(index, 3);
    }

    /**
     * 任务进行中且场景里已没有目标怪物时，在NPC头顶画出交任务的标记
     */
    public final void drawIfDefeated(Graphics g, int x, int y, Npc npc) {
        // Rereading the status here picks up script changes made since the last load. The mark
        // appears only when no registered sprite carries the target name.
        loadRecord(index);
        if (status > 0 && status < 3) {
            String target = questTable.getString(index, 4);
            Vector objects = ObjectRegistry.getAll();
            for (int i = 0; i < objects.size(); i++) {
                if (((Sprite) objects.elementAt(i)).getResourceName().equals(target)) {
                    return;
                }
            }
            BaseScreen.drawOutlinedText(g, "?", x, y - BaseScreen.fontHeight, 0, 0xFFFF00, 17);
        }
    }
}
