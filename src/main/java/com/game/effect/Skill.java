/*
 * Implements a skill in two roles: a row of the static skill table and a live battle effect. As a
 * table row it backs menu entries, descriptions, mana cost, power and upgrades; loadTable must run
 * before the index constructor or any static query. As an effect it is built from a script
 * command, where kind picks an attack, a scripted effect, a projectile or a timed follow effect.
 * Each frame, draw moves and paints it according to actionState, tests hits against enemies or the
 * player, and runs its script with input 1. In states 0 and 3, priority is the remaining lifetime
 * and counts down to stop(). Script sub-commands reach it through onLogic and onMessage.
 */
package com.game.effect;

import com.game.battle.Npc;
import com.game.core.ScriptLoader;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Point;
import com.game.sprite.Rect;
import com.game.sprite.ResourceArchive;
import com.game.sprite.SceneContext;
import com.game.sprite.ScriptEngine;
import com.game.sprite.Slot;
import com.game.sprite.Sprite;
import com.game.sprite.DataTable;

import java.util.Vector;

import javax.microedition.graphics.Graphics;

public final class Skill extends Sprite {

    /**
     * Waypoints, one row per step: x, y, pose and sequence flag. x and y are relative to the owner
     * when moveMode is 0 and absolute when it is 1. loadPath sets it; setOffset and opcode 8 set
     * it to null.
     */
    private int[][] path;

    /** 当前路径点 */
    int pathStep;

    /**
     * pathStep advances on frames where priority is a multiple of this value; priority drops by
     * one per frame in state 0, so a period of 3 moves one waypoint every three frames.
     */
    int pathPeriod;

    /**
     * When true, a hit hands the struck Npc the stored eventCommand and hit data; when the player
     * is hit, onCollide is also called on the player.
     */
    public boolean autoRetarget;

    /**
     * Used only through message slot 5.
     */
    private int lastIndex;

    /**
     * Holds the input code of the latest triggerScript call, so a script can read it through slot
     * 3.
     */
    private int pendingInput;

    /** 为真时随拥有者的可见状态显示 */
    private boolean followOwner;

    /**
     * 
     * <pre>
     * 行为状态:
     * -1:拥有者结束时停止
     * 0:按偏移或路径移动的攻击
     * 1:跟随拥有者
     * 2:按偏移跟随拥有者
     * 3:按偏移跟随拥有者并计时
     * </pre>
     */
    private byte actionState;

    /** 命中主角的判定方式, 1:isNearby, 其他:inRange */
    private byte targetMode;

    /** 命中后结束 */
    private boolean stopAfterHit;

    /**
     * The loading variant (0 to 3) given to the script constructor.
     */
    private int kind;

    /**
     * Value 0 marks a passive skill in describe and keeps it off the settings menu; value 1 makes
     * describe show damage percent and mana cost.
     */
    public byte costType;

    /**
     * Upper bound for upgrade(); read from column 7.
     */
    public byte maxLevel;

    /**
     * Learn, upgrade, settings, details; getMenuItems adds only indices 1 to 3.
     */
    public static final String[] menuItems = { "学习", "升级", "设置", "详细" };

    /** 是否队友 */
    private byte teamFlag = 0;
    /** 移动模式,0:路径坐标相对拥有者计算,1:路径坐标为绝对坐标 */
    private int moveMode = 0;

    /**
     * Offset from the owner's position that updateFollow keeps in states 2 and 3. Kind 0 derives
     * it from the spawn point minus the owner's position; kind 3 reads it directly.
     */
    private int ownerOffsetX;

    private int ownerOffsetY;

    /**
     * Supplies the position, heading and attack command the effect follows. It may be the player
     * (game), which also puts the effect on the player's side in hit tests.
     */
    protected Npc owner;

    private Command eventCommand;

    /** 技能的数据表 */
    private static DataTable skillTable;

    /**
     * Cached copy of the player's level stat for this skill; upgrade() refreshes it.
     */
    private byte skillLevel;

    public Skill() {
        // eventMode 1 marks a Skill; the script constructor and onCollide branch on eventMode (0
        // for Npc, 1 for Skill).
        eventMode = 1;
    }

    /**
     * Builds a table entry from row index. It reads name (column 1), cost type (2), max level (7),
     * base value (6, stored in speed) and the player's current level for this row. priority is
     * raised to at least 30.
     */
    public Skill(final int index) {
        eventMode = 1;
        prefix = skillTable.getString(tag = index, 1);
        if (priority < 30)
            priority = 30;
        costType = skillTable.getByte(tag, 2);
        maxLevel = skillTable.getByte(tag, 7);
        speed = getBaseValue(tag);
        skillLevel = game.getLevelStat(tag);
    }

    /**
     * A non-solid effect on the "lv" sheet, placed one pixel above the owner. Its lifetime is the
     * animation's total duration, so state 0 stops it when the animation time runs out.
     */
    public Skill(final Npc owner) {
        super("lv");
        Point pt = owner.position;
        setPosition(pt.x, pt.y - 1);
        setSolid(false);
        this.eventMode = 1;
        this.owner = owner;
        this.priority = getTotalDuration();
    }

    /**
     * A non-solid effect in state 1: each frame draw snaps it to the npc's position and shows it
     * only while the npc is visible and alive.
     */
    public Skill(Npc npc, final String sheet) {
        super(sheet);
        setPoint(npc.position);
        setSolid(false);
        this.eventMode = 1;
        this.mode = -1;
        this.owner = npc;
        this.actionState = 1;
    }

    public Skill(Npc npc, final String sheet, final byte param) {
        super(sheet);
        final Rect box = npc.getCurrentBox();
        // x is random within the npc's box width around its centre; y is random between half the
        // box height and the full box height above its position.
        setPosition(randomBetween(npc.position.x - box.width / 2,
                npc.position.x + box.width / 2), randomBetween(npc.position.y
                - box.height / 2, npc.position.y - box.height));

        this.eventMode = 1;
        setSolid(false);
        this.mode = 1;
    }

    /**
     * Configures the effect from the engine's current command; fields are read by index, and the
     * owner is inherited from the parent sprite.
     */
    public Skill(ScriptEngine engine, int kind) {
        eventMode = 1;
        setSolid(false);
        this.kind = kind;
        switch (kind) {
        // Projectile. Field 1 gives lifetime, stop-after-hit and target mode; field 2 the start
        // point; field 3 the pose; field 4 the mode; field 5 the flight.
        case 2: {// 加载飞行道具
            Command cmd = engine.current();
            setSheetCached(cmd.getText(0));
            applyResult(cmd.getIntsCount(1, 3));
            Sprite parent = engine.getParent();
            int[] pos = cmd.getIntsCount(2, 2);
            if (parent != null) {

                // The owner is inherited from a Npc parent directly, or from a Skill parent's
                // owner.
                if (parent.eventMode == 0)
                    owner = (Npc) parent;
                else if (parent.eventMode == 1)
                    owner = ((Skill) parent).owner;

                // A start point summing to zero means "start at the owner".
                if (pos[0] + pos[1] == 0)
                    setPoint(owner.position);
            }

            if (pos.length == 2) {
                setPositionArray(new int[] { pos[0], pos[1] });
            }

            setPoseArray(cmd.getIntsCount(3, 2));
            mode = (byte) cmd.getIntOr(4, 0);
            // The value from getFieldCount picks the flight: 3 flies toward a point, 5 aims at a
            // point built from a box and the owner's heading, and anything else leaves a zero
            // offset.
            int flag = cmd.getFieldCount();
            int[] temp = new int[2];
            if (flag == 3) {
                // 朝目标点飞行: 目标x, 目标y, 帧数
                int[] dest = cmd.getIntsFilled(5, 3, 1);
                // A frame count of zero or less becomes 1, so the divisions below cannot divide by
                // zero.
                if (dest[2] <= 0)
                    dest[2] = 1;
                int dx = Math.abs(dest[0] - position.x);
                int dy = Math.abs(dest[1] - position.y);
                // The major axis moves 50 units spread over the frames; the minor axis is scaled
                // down by the axis ratio. With dx 100, dy 25 and 5 frames: ratio 4, minor 12, step
                // (10, 2).
                if (dx > dy) {
                    int ratio = dx / (dy <= 0 ? 1 : dy);
                    int minor = 50 / (ratio <= 0 ? 1 : ratio);
                    temp[0] = 50 / dest[2];
                    temp[1] = minor / dest[2];
                } else if (dx < dy) {
                    temp[0] = 50 / (dy / (dx <= 0 ? 1 : dx)) / dest[2];
                    temp[1] = 50 / dest[2];
                }
                // Steps are computed from absolute distances, so signs are flipped here to point
                // at the target.
                if (dest[0] < position.x)
                    temp[0] *= -1;
                if (dest[1] < position.y)
                    temp[1] *= -1;
                // Lifetime grows by the flight's frame count.
                priority = dest[2] + priority;
            } else if (flag == 5) {
                // range reuses field 5 with five values; range[4] is the number of frames to reach
                // the target.
                int[] range = cmd.getIntsCount(5, 5);
                int[] box = cmd.getIntsCount(5, 4);
                byte dir = owner.getHeading();
                int[] target = new int[2];
                // With box (10, 20, 5, 30) and heading 0 the target is (15, 50); from (0, 0) over
                // 5 frames the step is (3, 10).
                switch (dir) {
                case 0:
                    target[0] = box[0] + box[2];
                    target[1] = box[3] + box[1];
                    break;
                case 1:
                    target[0] = box[0] + box[2];
                    target[1] = box[1] - box[3];
                    break;
                case 2:
                case 3:
                    target[0] = box[0] + box[3];
                    target[1] = box[2] + box[1];
                    break;
                default:
                    break;
                }
                setOrientation(dir);
                temp[0] = (target[0] - position.x) / range[4];
                temp[1] = (target[1] - position.y) / range[4];
            }
            setOffset(temp);

            setResetValue(cmd.getIntOr(6, 0));

            // A lifetime of -1 in field 1 means follow the owner (state 1); any other value is a
            // timed effect.
            if (priority == -1)
                this.actionState = 1;
            else
                this.actionState = 0;

            // If field 7 is true, the projectile faces the owner's heading.
            if (cmd.isTrue(7))
                setOrientation(owner.getHeading());
            setActive(true);
        }
            break;
        // Attack. Field 0 holds three strings: sheet, a "1" flag that makes the player the owner,
        // and an optional numeric id for tag.
        case 0: {// 加载攻击

            Command cmd = engine.current();
            String[] value = cmd.getStrings(0, 3);
            setSheetCached(value[0]);

            // If the sheet did not load, configuration is skipped; only speed and the active flag
            // are set below.
            if (isLoaded()) {
                // 第1种属性设置
                applyResult(cmd.getIntsCount(1, 3));
                // 第2种属性设置，设置位置，以及转为位置偏移
                Sprite parent = engine.getParent();
                int[] temp = cmd.getIntsCount(2, 2);
                if (parent != null) {
                    if (parent.eventMode == 0) {
                        owner = (Npc) parent;

                    } else if (parent.eventMode == 1) {
                        owner = ((Skill) parent).owner;
                    }

                    if (value[1].equals("1"))
                        owner = game;
                    else
                        teamFlag = 0;

                    // A non-numeric id only prints a message; tag keeps its previous value.
                    if (!value[2].equals("")) {
                        try {
                            tag = Integer.parseInt(value[2]);
                        } catch (NumberFormatException ex) {
                            System.out.println("技能的ID有问题");
                        }
                    }

                    if (temp[0] + temp[1] == 0) {
                        setPoint(owner.position);
                    }
                }

                // Two values give an absolute point and record it relative to the owner for the
                // follow states. Four values give point plus offset: (100, 50, 8, -4) places at
                // (108, 46).
                if (temp.length == 2) {
                    final int[] pos = { temp[0], temp[1] };
                    if (owner != null) {
                        ownerOffsetX = temp[0] - owner.position.x;
                        ownerOffsetY = temp[1] - owner.position.y;

                    }
                    setPositionArray(pos);
                } else {
                    temp = cmd.getIntsCount(2, 4);
                    setPosition(temp[0] + temp[2], temp[1] + temp[3]);
                }

                // 第三种属性设置，设置动作范围
                setPoseArray(cmd.getIntsCount(3, 2));
                mode = (byte) cmd.getIntOr(4, 0);
                // 设置偏移量
                int flag = cmd.getFieldCount();
                int[] option = cmd.getIntsCount(5, 2);

                // A count of 3 turns field 5 into target x, target y and frames, giving a step and
                // lifetime that reach the target exactly. From x 40 to 100 over 6 frames the step
                // is 10.
                if (flag == 3) {
                    int[] dest = cmd.getIntsFilled(5, 3, 1);
                    option[0] = (dest[0] - position.x) / dest[2];
                    option[1] = (dest[1] - position.y) / dest[2];
                    priority = dest[2];
                }

                // Field 6 picks heading-based placement and is ignored when flying to a point. 1
                // rotates the step and turns the sprite; 2 repositions by heading; 3 does both; 4
                // rotates without turning, then repositions.
                int rotation = cmd.getIntOr(6, 0);
                if (rotation > 0 && flag != 3) {
                    switch (rotation) {
                    case 1:
                        applyRotation(option, owner, 0);
                        break;

                    case 2:
                        applyOffset(temp, owner);
                        break;

                    case 3:
                        applyRotation(option, owner, 0);
                        applyOffset(temp, owner);
                        break;

                    case 4:
                        applyRotation(option, owner, 1);
                        applyOffset(temp, owner);
                        break;
                    default:
                        break;
                    }
                } else {
                    setOffset(option);
                }

                // A leader owner is replaced by the player.
                if (owner != null) {
                    if (!owner.isLeader()) {
                        speed = owner.baseAttack;
                    } else {
                        owner = game;
                        speed = game.baseAttack;
                    }
                }

                if (cmd.getIntOr(7, 0) > 0)
                    setOrientation(cmd.getIntOr(7, 0));

                this.setResetValue(cmd.getIntOr(8, 0));

                followOwner = cmd.isTrue(9);
                autoRetarget = cmd.isTrue(10);
                // Lifetime -2 selects following at an offset (state 2), -1 plain following (state
                // 1), and anything else the timed state 0.
                if (priority == -2)
                    this.actionState = 2;
                else if (priority == -1)
                    this.actionState = 1; // 表示跟随
                else
                    this.actionState = 0;

                setActive(true);
            }
        }
            break;
        // Scripted effect. "<name>.s" is looked up in the current package first, then in the
        // global resources; without a script it is a plain timed sprite.
        case 1: {
            final Sprite parent = engine.getParent();
            Command cmd = engine.current();
            if (parent != null) {
                if (parent.eventMode == 0)
                    owner = (Npc) parent;
                else if (parent.eventMode == 1)
                    owner = ((Skill) parent).owner;
            }
            String macro = session.getCurrentPackage().getText(cmd.getText(0) + ".s");
            if (macro == null) {
                // 全局路径
                macro = resources.getText(cmd.getText(0) + ".s");
            }
            this.flag = cmd.getIntOr(1, 0);
            final int[] pos = cmd.getIntsCount(2, 2);
            // With a parent and a zero x, the effect starts at the owner's position.
            if (parent != null && pos[0] == 0) {
                setPoint(owner.position);
            } else {
                setPositionArray(cmd.getIntsCount(2, 2));
            }
            this.priority = cmd.getIntOr(3, 0);
            if (macro != null) {
                scriptHandler = new ScriptEngine(this, macro);
            }
        }
            break;
        // Timed follow effect on the player: fixed offset from field 2, lifetime from field 1,
        // state 3.
        case 3: {// 加载技能特效ID
            Command cmd = engine.current();
            setSheetCached(cmd.getText(0));
            priority = cmd.getIntOr(1, 0);
            final int[] offset = cmd.getIntsCount(2, 2);
            ownerOffsetX = offset[0];
            ownerOffsetY = offset[1];

            setPoseArray(cmd.getIntsCount(3, 2));
            mode = (byte) cmd.getIntOr(4, 0);
            owner = game;
            actionState = 3;
        }
            break;
        default:
            break;
        }
        // For every kind, speed ends as the player's base attack; draw tests hits only while speed
        // is positive.
        this.speed = game.baseAttack;
        this.setActive(true);
    }

    public static void loadTable(final ResourceArchive dp) {
        // The file name includes the current scale value.
        skillTable = new DataTable("/hero" + scale + ".xls", dp);
    }

    /**
     * 进行旋转
     * 
     * @param offset
     *            ：旋转的前值
     * @param npc
     *            : 拥有者
     * @param turn
     *            ：判断是否要刷新方向值
     */
    private void applyRotation(int[] offset, Npc npc, int turn) {
        // Rotates the step by heading: 0 keeps it, 1 reverses it, 2 maps (x, y) to (y, -x), 3 maps
        // (x, y) to (-y, x). For example (5, 0) at heading 2 becomes (0, -5).
        setOffset(offset);
        byte dir = npc.getHeading();
        switch (dir) {
        case 1:
            this.offsetY = -this.offsetY;
            this.offsetX = -this.offsetX;
            break;
        case 2:
            int oldX = offsetX;
            this.offsetX = this.offsetY;
            this.offsetY = -oldX;
            break;
        case 3:
            oldX = offsetX;
            this.offsetX = -this.offsetY;
            this.offsetY = oldX;
            break;
        }
        // turn == 0 also turns the sprite to face the same way.
        if (turn == 0)
            setOrientation(dir);
    }

    /**
     * Only four-value points (x, y, a, b) move: heading 1 gives (x-a, y-b), 2 gives (x+b, y-a), 3
     * gives (x-b, y+a). Heading 0 keeps the earlier (x+a, y+b). For example (100, 50, 8, -4) at
     * heading 2 gives (96, 42).
     */
    private void applyOffset(int[] pos, Npc npc) {
        if (pos.length == 4) {
            byte dir = npc.getHeading();
            switch (dir) {
            case 1:
                this.setPosition(pos[0] - pos[2], pos[1]
                        - pos[3]);
                break;
            case 2:
                this.setPosition(pos[0] + pos[3], pos[1]
                        - pos[2]);
                break;
            case 3:
                this.setPosition(pos[0] - pos[3], pos[1]
                        + pos[2]);
                break;
            default:
                break;
            }
        }
    }

    /**
     * script指令：加载路径
     */
    private void loadPath(final Command cmd) {
        // Field 0 is the period (default 1); each later field is one four-value waypoint, so the
        // path has one row fewer than the command has fields.
        final int size = cmd.size() - 1;
        path = new int[size][4];
        pathPeriod = cmd.getIntOr(0, 1);
        for (int pathNum = 0; pathNum < size; pathNum++) {
            // 依次为相对x、y坐标 图片帧 波的序号
            final int[] arr = cmd.getIntsCount(pathNum + 1, 4);
            path[pathNum] = arr;
        }
    }

    /**
     * Reads lifetime into priority, stop-after-hit when data[1] is 1 (never cleared here) and
     * target mode; returns the same array.
     */
    private int[] applyResult(int[] data) {
        priority = data[0];
        if (data[1] == 1)
            stopAfterHit = true;
        targetMode = (byte) data[2];
        return data;
    }

    public static byte getIconIndex(int id) {
        // Column 10 of the skill's row.
        return skillTable.getByte(id, 10);
    }

    /**
     * Mana cost is the base plus a per-level gain times the player's level. For example, base 20,
     * gain 3 and level 4 give 32.
     */
    public static int getManaCost(final int skill) {
        byte level = game.getLevelStat(skill);
        byte gain = skillTable.getByte(skill, 9);
        return skillTable.getShort(skill, 3) + gain * level;
    }

    public static int getCooldown(final int skill) {
        // Column 4, read as a byte.
        return skillTable.getByte(skill, 4);
    }

    public static int getDataCount() {
        return skillTable.count;
    }

    /**
     * Returns column 8, which describe and getPower use as the per-level
     * growth.
     */
    public static int getLevelGain(int skill) {
        return skillTable.getShort(skill, 8);
    }

    private static int getBaseValue(int skill) {
        // Column 6: the value that power and describe grow from.
        return skillTable.getInt(skill, 6);
    }

    private void flipDirection() {
        // Reverses the step. The byte cast keeps results within -128..127, so a step of 5 becomes
        // -5.
        this.offsetX = (byte) -offsetX;
        this.offsetY = (byte) -offsetY;
    }

    public final void setTarget(Npc npc) {
        // Only a solid skill changes hands. It takes the new owner, reverses its step and runs its
        // script with input 2.
        if (this.owner != npc && isSolid()) {
            if (isSolid()) {
                this.owner = npc;
                flipDirection();
            }
            triggerScript(2);
        }
    }

    @Override
    public final void onCollide(Sprite other) {

        // Only Npcs (eventMode 0) react. The hit effect spawns even when there is no owner.
        if (other.eventMode != 0)
            return;
        Npc npc = (Npc) other;

        if (this.owner != null) {
            // Auto-retarget hands over the stored event command and hit data. Otherwise the owner's
            // attack command is used.
            if (this.autoRetarget) {
                npc.setSource(eventCommand, npc);
                npc.addHitEffect(getHitData());
            } else {
                npc.setSource(this.owner.attackCommand, owner);
            }
        }
        ScriptLoader.spawnHitEffect(npc, null);
    }

    /**
     * 处理子脚本指令
     * 
     * @param ctx
     *            脚本环境
     * @param opcode
     *            指令序号
     */
    @Override
    public final void onLogic(SceneContext ctx, int opcode) {
        // Unlisted opcodes are ignored. Opcode 4 goes through setOffset, so it also drops any
        // path; opcode 8 drops the path, so draw falls back to straight movement.
        final Command cmd = ctx.current();
        int[] temp;
        switch (opcode) {
        case 0:
            setVisible(cmd.isTrue(0));
            break;
        case 4:
            temp = cmd.getIntsCount(0, 2);
            if (cmd.isTrue(1))
                applyRotation(temp, owner, 0);
            else
                setOffset(temp);
            break;
        case 5:
            flipDirection();
            break;
        case 7:
            moveMode = 1;
            // The step is reset before the new path loads so the index cannot exceed the new
            // path's length.
            pathStep = 0;
            loadPath(cmd);
            break;
        case 6:
            pathStep = 0;
            moveMode = 0;
            loadPath(cmd);
            break;
        case 8:
            path = null;
            break;
        case 2:
            // Jumps to a waypoint; the value is cut to a byte.
            pathStep = (byte) cmd.getIntOr(0, 0);
            break;
        case 9:
            autoRetarget = cmd.isTrue(0);
            break;
        case 10:
            stopAfterHit = true;
            break;
        case 11:
            setResetValue(cmd.getIntOr(0, 0));
            break;
        case 12:
            this.actionState = (byte) cmd.getIntOr(0, 0);
            break;
        case 13:
            if (cmd.isTrue(0)) {
                this.owner = game;
            }
            break;
        case 14:
            tag = cmd.getIntOr(0, 0);
            break;
        }
    }

    @Override
    public final void onEvent(Command cmd) {
        eventCommand = cmd;
        // Field 4's four values become the hit data that autoRetarget passes to struck Npcs.
        setHitData(cmd.getIntsCount(4, 4));
    }

    @Override
    public final void onMessage(final Slot slot, int access) {
        // access 0 writes the slot value into the field; any other access reads the field into the
        // slot. Offset 8 is write-only.
        switch (slot.offset) {
        // Slot 2 exposes the remaining lifetime; slot 3 lets a script read the input code it was
        // triggered with.
        case 0:
            if (access == 0)
                position.x = slot.value;
            else
                slot.value = position.x;
            break;
        case 1:
            if (access == 0)
                position.y = slot.value;
            else
                slot.value = position.y;
            break;
        case 2:
            if (access == 0)
                priority = slot.value;
            else
                slot.value = priority;
            break;
        case 3:
            if (access == 0)
                pendingInput = slot.value;
            else
                slot.value = pendingInput;
            break;
        case 8:
            if (access == 0)
                tag = slot.value;
            break;
        case 4:
            if (access == 0)
                this.flag = slot.value;
            else
                slot.value = this.flag;
            break;
        case 5:
            if (access == 0)
                lastIndex = slot.value;
            else
                slot.value = lastIndex;
            break;
        case 6:
            if (access == 0)
                this.mode = (byte) slot.value;
            else
                slot.value = mode;
            break;
        case 7:
            if (access == 0) {
                spriteId = slot.value;
            } else
                slot.value = spriteId;
            break;
        }

    }

    @Override
    public final void onScript(final String name, int value) {
        // Script variables are stored in the owner's script handler; without an owner they are
        // dropped.
        if (owner != null) {
            owner.scriptHandler.put(name, value);
        }
    }

    @Override
    public final void draw(final Graphics g) {
        // With followOwner set and an owner present, visibility mirrors the owner's; otherwise the
        // effect is always shown.
        final boolean shown = followOwner && owner != null ? owner.isVisible()
                : true;

        if (isEnabled() && shown) {
            switch (actionState) {
            case 0: // 攻击效果（作为攻击对象）
                if (path != null) {

                    if (moveMode == 0) {
                        // 将坐标值设置在偏移值上
                        final Point pt = owner.position.offset(path[pathStep][0],
                                path[pathStep][1]);
                        setPose(path[pathStep][2]);
                        setSequenceWhen(path[pathStep][3]);
                        position.setPosition(pt.x, pt.y);
                    } else {
                        this.setPosition(path[pathStep][0], path[pathStep][1]);
                    }
                    if (isVisible() && isOnScreen())

                        updateFrame(g, position);
                    // 每隔pathPeriod帧进行路点迭代
                    if (priority % (pathPeriod) == 0)
                        pathStep++;
                    // Wraps to the first waypoint after the last, so the path loops for the whole
                    // lifetime.
                    if (pathStep > path.length - 1)
                        pathStep = 0;
                } else {
                    // Without a path, the effect moves by its fixed per-frame step.
                    moveBy(offsetX, offsetY);
                }
                if (isVisible() && isOnScreen())
                    updateFrame(g, position);
                break;
            case 3: // 跟随并计时
            case 2: // 跟随效果
                updateFollow(g);
                break;
            }

            // Each hit calls resetCooldown().
            if (speed > 0 && isVisible() && canAct()) {
                // Player-side effects (owned by the player, an owner in faction 1, or teamFlag 1)
                // scan every registered sprite. Only visible, targetable, on-screen, solid Npcs
                // with positive priority that touch it are hit, and one frame can hit several.
                if ((owner != null && (owner == game || owner.faction == 1))
                        || teamFlag == 1) {
                    // 攻击敌方单位
                    Vector list = ObjectRegistry.getAll();
                    Sprite sprite;
                    Npc npc;
                    for (int i = 0; i < list.size(); i++) {
                        sprite = (Sprite) list.elementAt(i);
                        if (sprite.eventMode != 0 || !sprite.isSolid()
                                || sprite.priority <= 0
                                || !sprite.isOnScreen() || game == sprite)
                            continue;

                        npc = (Npc) sprite;
                        if (npc.isTargetable() && isTouching(npc)
                                && npc.isVisible()) {
                            game.attackMonster(npc, this);
                            onCollide(npc);
                            if (stopAfterHit)
                                priority = 0;
                            resetCooldown();
                        }
                    }

                } else {
                    // 攻击主角
                    boolean hit = false;
                    // Target mode 1 tests with isTouchingCached; every other mode uses isTouching.
                    switch (targetMode) {
                    case 1:
                        hit = isTouchingCached(game);
                        break;
                    default:
                        hit = isTouching(game);
                        break;
                    }

                    if (hit) {
                        // The player takes the hit from the owner, and the owner's own onCollide
                        // runs against the player.
                        if (owner != null) {
                            getHitData();
                            game.takeHit(owner);
                            owner.onCollide(game);
                        }
                        if (this.autoRetarget) {
                            onCollide(game);
                        }
                        if (stopAfterHit)
                            priority = 0;
                        resetCooldown();
                    }
                }
            }
        }

        // State 1: each frame followOwner is refreshed to "owner visible and alive" and the effect
        // snaps to the owner. It stops when the owner's priority reaches zero and draws only while
        // followOwner holds.
        if (shown && actionState == 1 && isVisible()) {
            if (owner != null) {
                followOwner = owner.isVisible() && !owner.isDead();
                setPoint(owner.position);
                if (owner.priority <= 0)
                    stop();
            }
            if (followOwner)
                updateFrame(g, position);
        }

        if (isEnabled()) {
            // Input 1 runs the script on every enabled frame.
            triggerScript(1);
            // 死亡判定
            switch (actionState) {
            // States 0 and 3 end when their lifetime runs out; state -1 ends when the owner is
            // finished. States 1 and 2 end only through the owner checks or an outside stop().
            case 0:
            case 3:
                priority--;
                if (priority <= 0)
                    stop();
                break;
            case -1:
                if (owner != null && owner.isFinished())
                    stop();
                break;
            }
        }

    }

    private void updateFollow(Graphics g) {
        if (isVisible()) {
            if (owner != null) {
                // Keeps the stored offset from the owner. When the owner's priority reaches zero
                // it stops, but still draws this frame.
                setPosition(owner.position.x + ownerOffsetX, owner.position.y
                        + ownerOffsetY);
                if (owner.priority <= 0)
                    stop();
            }

            updateFrame(g, position);
        }
    }

    @Override
    public final void setOffset(final int[] offset) {
        super.setOffset(offset);
        // Any fixed step replaces path movement.
        path = null;
    }

    @Override
    public final void triggerScript(int input) {
        if (scriptHandler != null) {
            // The input is stored first so the script can read it through slot 3. The handler is
            // stepped until idle, so the whole script runs within this call.
            pendingInput = input;
            scriptHandler.close();
            while (!scriptHandler.isIdle())
                scriptHandler.step();
        }
    }

    public final int getLevel() {
        return skillLevel;
    }

    /**
     * The skill parameter is the level shown as "n/max". current is level times growth plus speed:
     * level 2, growth 15, speed 100 give 130, and 145 for the next level. Cost type 1 shows it as
     * damage percent plus a positive mana cost; other types show plain current and next values.
     */
    public final String describe(final int skill) {
        String text = prefix;

        skillTable.getByte(tag, 5);

        text = "<1" + text + ">";

        if (costType == 0)
            text = text + "(被动)";

        text += " (" + skill + "/" + maxLevel + ")" + "\n";

        String description = skillTable.getString(tag, 11);
        text += "<2" + description;

        // 解析文字
        byte level = game.getLevelStat(tag);
        int growth = getLevelGain(tag);
        int current = level * growth + this.speed;

        if (costType == 1) {
            text += current + "%的伤害>\n";

            text += "下一级:" + (current + growth) + "%的伤害\n";
            int cost = getManaCost(tag);
            if (cost > 0)
                text += "法力消耗" + ":" + cost;
        } else {
            text += ">\n\n目前数值为" + ":" + current;
            text += "\n下一级为:" + (current + growth);
        }

        return text;
    }

    public final int getPower() {
        // Uses the table's base value directly, not speed: level 3, gain 10, base 50 give 80.
        byte level = game.getLevelStat(tag);
        int base = getBaseValue(tag);
        return level * getLevelGain(tag) + base;
    }

    public final boolean upgrade() {
        // Upgrades stop at maxLevel. skillLevel is re-read from the player after each upgrade.
        final boolean hasUpgraded = skillLevel < maxLevel;
        if (hasUpgraded) {
            game.incLevelStat(tag);
            skillLevel = game.getLevelStat(tag);
        }
        return hasUpgraded;
    }

    public final String[] getMenuItems() {
        // Upgrade appears only below the max level and Details always; Learn (index 0) is never
        // added. A passive skill at level 0 with max 5 gets [Upgrade, Details].
        final Vector vector = new Vector();
        if (this.skillLevel < maxLevel)
            vector.addElement(menuItems[1]);
        // A learned active skill can be put on a shortcut slot.
        if (this.skillLevel > 0 && costType != 0)
            vector.addElement(menuItems[2]);
        vector.addElement(menuItems[3]);

        final String[] aItems = new String[vector.size()];

        for (int idx = 0; idx < vector.size(); idx++)
            aItems[idx] = (String) vector.elementAt(idx);

        return aItems;
    }

}
