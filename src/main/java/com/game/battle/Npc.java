/*
 * Runs one scripted map actor (the hero or an NPC): it reads its behaviour from sprite-script
 * opcodes, moves on its own, takes and deals hits, and draws itself with its overlays. `onLogic`
 * turns each script opcode into field values. Each frame `draw` runs the `onEnter` AI pass
 * (targeting, sight checks, path following or wandering) and applies delayed hit results. It then
 * draws the body, hp bar, text bubble and debug boxes, and calls `attackTarget`. An attack runs
 * `attackTarget`, then `rollHit`, then `onCollide`, then the target's `setSource`; a later `draw`
 * of the target applies knockback, map shake and the attacker's hit data. Static fields (`leader`
 * with its offsets, `pendingTarget`, `targetLocked`, `pauseAi`) are shared by all instances.
 * `loadTable` must run before any `draw` or `getNpcName`, and `loadSprite` before any movement,
 * because it creates the path scanner.
 */
package com.game.battle;

import com.game.ai.Quest;
import com.game.core.ScriptLoader;
import com.game.effect.SkillEffect;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.PathScanner;
import com.game.sprite.Point;
import com.game.sprite.Rect;
import com.game.sprite.ResourceArchive;
import com.game.sprite.SceneContext;
import com.game.sprite.ScriptEngine;
import com.game.sprite.Sprite;
import com.game.sprite.DataTable;

import java.util.Vector;

import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Image;

public class Npc extends Mob {
    // 静态成员
    private static DataTable npcTable;
    /**
     * Shadow image drawn centred on the unraised screen point under each NPC whose `showFoot` is
     * set; loaded by `loadTable`.
     */
    private static Image footImage;
    /**
     * Actor set by opcode 36; while the hero's `followsLeader` is set, `draw` copies this actor's
     * position plus the two offsets below onto the hero every frame.
     */
    public static Npc leader;
    public static int leaderOffsetX;
    public static int leaderOffsetY;
    /**
     * Talkable NPC (rank 9) that the hero was within 30 pixels of on the last frame;
     * `resetEffects` clears it, so any `tick` resets it.
     */
    public static Npc pendingTarget;
    /**
     * While true, `draw` no longer forces an actor whose animation is at its end back to standing.
     */
    public static boolean pauseAi = false;
    /**
     * Set once a talk script (trigger 9) has fired, so it fires only once; cleared when the hero
     * leaves `pendingTarget`'s range.
     */
    public static boolean targetLocked = false;

    // 核心字段
    private Npc nearestEnemy;
    /**
     * Attacker stored by `setSource`; `draw` reads its position and heading for knockback
     * direction and its hit data for the effect applied on impact, so it must be set whenever
     * `hitDelay` is.
     */
    private Npc source;
    // Quest marker drawn over a talkable NPC; set when its script opens the quest menu (cmd 15).
    public Quest quest;
    /**
     * Pixel offset added to the drawn position; `draw` halves it each frame, so 7 decays 3, 1, 0.
     */
    private byte shakeX;
    private byte shakeY;
    public boolean followsLeader = false;
    public int faction = 0;
    boolean fastAttack = false;
    public boolean showFoot = true;
    /**
     * 0 standing, 1 walking, passed to `setPose`; the halo trail is recorded only while it is 1.
     */
    public byte moveState = 0;
    boolean moved = false;
    /**
     * Frames spent on screen with priority at or below zero; reset by `tick` on revival.
     */
    private int idleTicks = 0;
    public boolean inactive = false;
    private String bubbleText = "";
    /**
     * Frames the text bubble stays up; opcode 28 defaults it to 40 and `draw` counts it down only
     * while drawing a living actor.
     */
    private int bubbleTime = 0;
    public boolean hasGroup = false;
    /**
     * Label from opcode 10 handed to `ScriptLoader.spawnHitEffect` on each collision hit.
     */
    private String hitEffectName = null;
    public int baseMana;
    // Base (maximum) hp, cached by loadDefinition after initStats.
    public int maxHpCache;
    public byte stance;
    /**
     * Set by `deactivate` and opcode 20; while true, `draw` skips the route move and knockback of
     * a delayed hit.
     */
    public boolean visible3;
    /**
     * Checked on the other actor when the hero asks `canCollide`; false lets the hero report a
     * collision with this NPC.
     */
    private boolean blocksPlayer = true;
    /**
     * Touch test used by `attackTarget`: 0 uses `isTouching`, 1 `isTouchingCached`, any other
     * value never attacks.
     */
    private byte aiType = 0;
    /**
     * Frames left before `deactivate`; counted down in `draw` only while on screen.
     */
    private int deathDelay = 0;
    /**
     * When positive, `addHit` turns each damaging hit into `maxHpCache / hitsToKill`; set by
     * opcode 10 and again by opcode 51.
     */
    public int hitsToKill = 0;
    /**
     * Set by opcode 5 with a default of 1 when the argument is missing.
     */
    int hitsToKillHero = 0;
    public String displayName;
    // Quest-start script that ComposeScreen runs on the main engine when the quest is accepted.
    public String script;
    /**
     * Idle frames between wander walks; opcode 35 sets it and also restarts `moveCooldown` from
     * it.
     */
    private int moveCooldownMax;
    /**
     * Upper bound for the random wander walk length and for the reroll after a blocked step.
     */
    private int wanderRange;
    /**
     * Shared countdown: the wander cycle uses it as idle time, and `stepPath` decrements it on
     * each call and waits for it to drop below zero before stepping.
     */
    private int moveCooldown;
    /**
     * Steps left in the current wander walk; below 2 the walk ends.
     */
    private int walkTimer;
    /**
     * Pixel width of `bubbleText`, cached so the bubble can be centred without measuring each
     * frame.
     */
    private int nameWidth;
    /**
     * Formation group from opcode 30; -1 (the default) clears `hasGroup`, zero or more sets it.
     */
    public int groupId;
    int pullStrength = 0;
    byte pullTicks = 0;
    byte scale4 = 1;
    int pullRange = 0;
    int buffTicks = 0;
    /**
     * Frames between pulse advances; `draw` takes the frame counter modulo it, so it must be
     * nonzero whenever `buffTicks` is positive.
     */
    int buffInterval = 0;
    /**
     * Ring diameters cycled by `draw` while `buffTicks` is positive, wrapping back to the first
     * entry.
     */
    int[] pulseSizes;
    boolean isBlocking = false;
    /**
     * When false, the out-of-sight branch of `onEnter` discards the path on every pass.
     */
    boolean selectable = true;
    boolean dirty;
    /**
     * Formation offsets and height offset that `offsetFollower` applies to a follower, rotated by
     * this actor's heading.
     */
    private int formationDx;
    private int formationDy;
    private int zOrder;
    int pulseIndex = 0;
    /**
     * Frames until a received hit takes effect; `setSource` loads it and `draw` fires the hit when
     * it reaches 1.
     */
    int hitDelay = 0;

    // 战斗属性与脚本指令设置的标志
    public int baseAttack;
    /**
     * Six per level from `initStats`; `getDefense` adds effect 9 for non-hero actors.
     */
    public int baseDefense;
    // Rank: 1 elite, 2 boss, 3 no experience, 9 talkable (opcodes 39 and 44).
    public byte rank;
    // Base walk step (opcodes 3 and 35); separate from Sprite's collision height.
    public byte baseWalkStep;
    // Frame from which a held attack may restart (opcode 0).
    int pathDelay;
    /**
     * Default distances copied into `distanceX` and `distanceY` at the start of each `onEnter`,
     * before the faction branch overrides them.
     */
    int baseScaleX;
    int baseScaleY;
    /**
     * Random value from `initStats` or opcode 8.
     */
    int patrolRadius;
    /**
     * From opcode 10; when the argument is missing it defaults to the map's hit rate.
     */
    int teamId;
    // Evasion subtracted from the attacker's hit chance.
    byte evasion;
    /**
     * Added to the drawn vertical position and to the sight box; followers copy the leader's
     * value, and `offsetFollower` sets it to the leader's `zOrder`.
     */
    int heightOffset;
    int waitTicks;
    /**
     * Counts damaging hits; once above 40, each hit reaction also resets `waitCount` and stands
     * the actor.
     */
    int attackCount;
    /**
     * With `showHalo` on, each walking frame appends one afterimage and drops the oldest once the
     * list is longer than `haloLength`.
     */
    boolean showHalo;
    int haloLength;
    /**
     * Cleared by `deactivate`; `canCollide` requires it before reporting a collision with the
     * hero.
     */
    boolean canMove;
    boolean noAggro;
    /**
     * While true, `addEffect` rejects every three-value effect spec; opcode 20 sets it to the
     * negation of its fifth flag.
     */
    boolean canAttackLeader;
    /**
     * Set by opcode 51 so a later opcode 35 keeps the sight box it set.
     */
    boolean hasCustomSight;
    boolean isTalking;
    boolean isSelfPlayer;
    /**
     * While true, opcode 27 keeps retrying its line; otherwise it closes the script context.
     */
    boolean autoOpen;
    boolean rotateSight;
    boolean showGuard;
    /**
     * Debug flags: an odd value draws the sight area, and 2 or 3 also draws both attack boxes.
     */
    byte showVision;
    int showHpBar;
    boolean guarded;
    Rect guardArea = new Rect();

    /**
     * Leaves `initStats` unrun; `loadDefinition` calls it later.
     */
    public Npc() {
    }

    /**
     * `level` must be set before `initStats`, because every derived stat is computed from it.
     */
    public Npc(String spriteName, int level) {
        super(spriteName);
        this.level = level;
        initStats();
    }

    /**
     * Must run before any `draw` (uses `footImage`) or `getNpcName`.
     */
    public static void loadTable(ResourceArchive archive) {
        npcTable = new DataTable("/Npc.xls",archive);
        footImage = loadImage("/res/foot.png");
    }

    /**
     * Asks the path scanner how many pixels are free in `dir`, up to the walk step; a non-positive
     * answer stands the actor and returns false, otherwise `knock` moves it that far. `target`
     * exists only after `loadSprite`.
     */
    private boolean tryMove(byte dir) {
        int walkStep = getWalkStep();
        int steps = target.distanceToBlocker(dir, walkStep);
        boolean result;
        if (steps <= 0) {
            stand();
            result = false;
        } else {
            knock(dir, steps);
            result = true;
        }
        return result;
    }

    /**
     * Once more than 10 path steps have passed, applies the waypoint's turn rule `steps[3]`: 0
     * faces `dir`, 1 calls `followTarget`, 2 picks either at random. The counter is then reset.
     * The move itself is always attempted.
     */
    private boolean handleSteps(int[] steps, byte dir) {
        if (pathCount > 10) {
            switch (steps[3]) {
                case 0:
                    setHeading(dir);
                    break;
                case 1:
                    followTarget();
                    break;
                case 2:
                    if (randomBetween(0, 100) > 50) {
                        setHeading(dir);
                    } else {
                        followTarget();
                    }
                    break;
                default:
                    break;
            }
            pathCount = 0;
        }
        return tryMove(dir);
    }

    /**
     * Recursion goes down one level per call; for levels 10 to 69, units digits 0 and 1 also take
     * the +4 branch, so attackForLevel(10) = attackForLevel(9) + 4 = 69 + 4 = 73.
     */
    private int attackForLevel(int level) {
        int tier = level / 10;
        // Base case: levels below 2 get 32. Within each band of ten (tier under 7), units digits
        // 5-9 add 5 per level and digits 2-4 add 4; from level 70 upward every level adds 8.
        // Example: attackForLevel(2) = 36, attackForLevel(5) = 36+4+4+5 = 49.
        return level < 2 ? 32 : tier < 7 ? level % 10 > 4 ? attackForLevel(level - 1) + 3 + 2 : attackForLevel(level - 1) + 2 + 2 : attackForLevel(level - 1) + 8;
    }

    /**
     * Reads argument 3 of the command as three ints and shakes the map by its first two; a null
     * command does nothing. Used when a delayed hit lands and by `attackTarget` when not touching.
     */
    public static void shakeMap(Command route) {
        if (route != null) {
            int[] pos = route.getIntsCount(3, 3);
            int[] dest = { pos[0], pos[1] };
            if (dest.length == 2) {
                if (dest.length == 2) {
                    worldMap.startShake(dest[0], dest[1], 0);
                }
            }
        }
    }

    /**
     * Priority acts as hit points here (the hp bar divides it by `maxHpCache`). For example, level
     * 20 gives 300 and defence 120, while level 40 gives 800 and defence 240, because levels from
     * 30 up use 20 per level instead of 15.
     */
    private void initStats() {
        showFoot = true;
        canMove = true;
        patrolRadius = randomBetween(30, 50);
        waitLimit = randomBetween(20, 40);
        offsets = new int[] {
            2,
            8
        };
        priority = level * 20;
        if (level < 30) {
            priority = level * 15;
        }
        baseDefense = level * 6;
        baseAttack = attackForLevel(level);
    }

    private boolean isSpecialState() {
        return rank == 500;
    }

    /**
     * Returns column 1 of the given row of the NPC table loaded by `loadTable`.
     */
    public static String getNpcName(int index) {
        return npcTable.getString(index, 1);
    }

    /**
     * A non-hero collides with the hero; the hero itself, when in faction 1, collides with the
     * enemy found by the last `onEnter` scan instead.
     */
    private void followTarget() {
        if (this != game) {
            onCollide(game);
        } else if (faction == 1 && nearestEnemy != null) {
            onCollide(nearestEnemy);
        }
    }

    /**
     * After resetting effects, revives a defeated, solid, enabled actor below elite rank: counters
     * are zeroed, it becomes visible, hp returns to `maxHpCache` and it stands. Elites and bosses
     * are left down.
     */
    public final void tick() {
        resetEffects();
        if (isSolid() && rank < 2 && priority <= 0 && enabled) {
            waitTicks = 0;
            idleTicks = 0;
            setVisible(true);
            priority = maxHpCache;
            stand();
        }
    }

    @Override
    public final boolean canSkip() {
        return alive;
    }

    /**
     * Both branches leave priority at 1. With `fastAttack` off, the 14-frame `deathDelay` blinks
     * the actor, and `draw` deactivates it on its fourteenth on-screen frame.
     */
    public final void startAttack() {
        if (fastAttack) {
            priority = 1;
            triggerScript(7);
        } else {
            priority = 1;
            deathDelay = 14;
            setBlink(deathDelay, 2);
        }
    }

    public final boolean isLeader() {
        return leader == this;
    }

    public final boolean isElite() {
        return rank == 1;
    }

    public final boolean isBoss() {
        return rank == 2;
    }

    public final boolean givesNoExp() {
        return rank == 3;
    }

    public final int getAttack() {
        int attack = this.baseAttack;
        // The hero skips the effect bonus; other actors add the value of effect 10 when it is
        // present.
        if (this != game) {
            SkillEffect effect = findEffect(10);
            if (effect != null) {
                attack += effect.getValue();
            }
        }
        return attack;
    }

    public final int getDefense() {
        int defense = this.baseDefense;
        if (this != game) {
            SkillEffect effect = findEffect(9);
            if (effect != null) {
                defense += effect.getValue();
            }
        }
        return defense;
    }

    /**
     * A locked actor keeps its pose, but `pathDelay` is cleared in every case.
     */
    public final void stand() {
        if (!locked) {
            this.moveState = 0;
            setPose(this.moveState);
        }
        pathDelay = 0;
    }

    public final void walk() {
        if (!locked) {
            this.moveState = 1;
            setPose(this.moveState);
        }
    }

    /**
     * Besides resetting this actor's effects, it clears the shared `pendingTarget` for all actors.
     * Effects are reset and re-entered but stay in the list.
     */
    public final void resetEffects() {
        markReady();
        pendingTarget = null;
        for (int i = 0; i < skillEffects.size(); i++) {
            SkillEffect effect = (SkillEffect) skillEffects.elementAt(i);
            effect.priority = 0;
            effect.onEnter();
        }
    }

    /**
     * Turns the actor into a non-solid, dead, immobile prop with its shadow hidden; `draw`'s
     * `deathDelay` and opcode 37 lead here.
     */
    public final void deactivate() {
        setSolid(false);
        this.inactive = true;
        this.visible3 = true;
        alive = false;
        canMove = false;
        noAggro = false;
        showFoot = false;
    }

    public final void addHit(int type, int amount, int kind) {
        // Kind 3 hits are ignored when immunities[3] is set, and all hits are ignored on
        // non-solid sprites.
        if ((kind != 3 || !immunities[3]) && isSolid()) {
            // The hero ignores kind-3 hits while hero config value 28 is positive.
            if (this == game && kind == 3) {
                if (Hero.config.values[28] > 0) {
                    return;
                }
            }
            // Effect 8 blocks all damage, and zero or negative amounts are neither counted nor
            // applied.
            if (!hasEffect(8) && amount > 0) {
                attackCount++;
                // A positive hitsToKill replaces the damage with a fixed fraction of max hp, so the
                // NPC dies in hitsToKill hits regardless of attack; for example a max hp of 300 and
                // hitsToKill 3 means 100 damage per hit.
                if (hitsToKill > 0) {
                    amount = maxHpCache / hitsToKill;
                    type = 0;
                }
                // Hit reaction plays unless the NPC is talking or elite; in special state 500 only
                // kind 0 hits trigger it.
                if (!isTalking && !isElite() && (!isSpecialState() || isSpecialState() && kind == 0)) {
                    if (isSpecialState()) {
                        System.out.println("----------->>");
                    }
                    triggerScript(5);
                    // After more than 40 counted hits, each reaction also resets `waitCount` and
                    // stops the actor.
                    if (attackCount > 40) {
                        waitCount = 0;
                        stand();
                    }
                }
                // Any hit on a non-boss discards the current path.
                if (!isBoss()) {
                    path.removeAllElements();
                }
                // Passes the possibly replaced amount and type to the two-argument `addHit`
                // overload.
                addHit(type, amount);
            }
        }
    }

    @Override
    public final void onCollide(Sprite other) {
        Npc target;
        // Only targets with event mode 0 are struck, and effect 8 on the target cancels the
        // strike.
        if (other.eventMode == 0 && !(target = (Npc)other).hasEffect(8)) {
            if (attackCommand != null) {
                // The first two ints of attackCommand are the pause lengths for this NPC and for the
                // target.
                int[] values = attackCommand.getIntsCount(0, 2);
                // The hero as target is also stopped and given a zero hit reaction before both
                // pauses apply.
                pauseFor(values[0]);
                if (target == game) {
                    target.stand();
                    target.onHit(0);
                }
                target.pauseFor(values[1]);
                // Passing the command lets the target's `draw` apply knockback and movement after
                // its `hitDelay`.
                target.setSource(attackCommand, this);
            } else {
                // A null route keeps the target's current `hitDelay`, but `draw` will still apply
                // this actor's hit data when that delay fires.
                target.setSource(null, this);
            }
            // Spawns the hit effect hitEffectName; while opcode 10 has not set it, the default is used.
            ScriptLoader.spawnHitEffect(target, this.hitEffectName);
        }
    }

    /**
     * Applies one script opcode to this actor; opcodes 23, 31, 33 and those above 51 fall through
     * without effect. Most cases read arguments by index with a default when missing.
     */
    @Override
    public final void onLogic(SceneContext context, int opcode) {
        Command cmd = context.current();
        switch (opcode) {
            case 0:
                {
                    onHit(0);
                    // Argument 0 gives the frame and the restart frame; argument 1 gives the
                    // anchors; argument 2 gives a script wait, defaulting to 0.
                    int[] pos = cmd.getIntsCount(0, 2);
                    setFrame(pos[0]);
                    pathDelay = pos[1];
                    hitCommand = null;
                    setAnchors(cmd.getIntsCount(1, 3));
                    scriptHandler.setWait(cmd.getIntOr(2, 0));
                    break;
                }
            case 1:
                setSequence(cmd.getIntOr(0, 0), cmd.isTrue(1));
                break;
            case 2:
                // Opcodes pass a true flag to disable, so the flag is inverted.
                showFoot = !cmd.isTrue(0);
                break;
            case 3:
                this.walkStep = (byte) cmd.getIntOr(0, 0);
                // With argument 1 true, the step also becomes the base that wandering and the
                // 150-frame idle reset restore.
                if (cmd.isTrue(1)) {
                    this.baseWalkStep = this.walkStep;
                }
                break;
            case 4:
                setActive(!cmd.isTrue(0));
                break;
            case 5:
                this.hitsToKillHero = cmd.getIntOr(0, 1);
                break;
            case 6:
                setPosition(cmd.getIntOr(0, 0), cmd.getIntOr(1, 0));
                break;
            case 7:
                this.isFixed = true;
                break;
            case 8:
                patrolRadius = randomInRange(cmd.getIntsCount(0, 2));
                // Resetting `waitCount` makes the new patrol radius start from a fresh count.
                waitCount = 0;
                break;
            case 9:
                {
                    int count = cmd.size();
                    // One byte per argument goes into `stepKinds`, so a script must not pass more
                    // arguments than that array holds.
                    for (int index = 0; index < count; ++index) {
                        this.stepKinds[index] = (byte) cmd.getIntOr(index, 0);
                    }
                    break;
                }
            case 10:
                {
                    // Argument 0 holds the x attack box offset and size, and argument 1 the y box.
                    // The offsets are added to the position in each `onEnter`.
                    int[] bounds = cmd.getIntsCount(0, 4);
                    this.attackRangeX.setSize(bounds[2], bounds[3]);
                    boundLeft = bounds[0];
                    boundTop = bounds[1];
                    int[] boundsY = cmd.getIntsCount(1, 4);
                    this.attackRangeY.setSize(boundsY[2], boundsY[3]);
                    boundRight = boundsY[0];
                    this.boundBottom = boundsY[1];
                    teamId = cmd.getIntOr(2, worldMap.getHitRate());
                    // `chanceRate` is the base hit chance used by `rollHit` against the hero,
                    // defaulting to 100.
                    this.chanceRate = cmd.getIntOr(3, 100);
                    this.evasion = (byte) cmd.getIntOr(4, 0);
                    this.hitEffectName = cmd.getLabel();
                    this.hitsToKill = cmd.getIntOr(6, 0);
                    setScreenMargin(cmd.getIntOr(7, 80));
                    break;
                }
            case 11:
                waitLimit = randomInRange(cmd.getIntsCount(0, 2));
                this.baseHeight = (byte) cmd.getIntOr(1, 0);
                // Replacing the wait and offsets invalidates the current path, so it is cleared.
                offsets = cmd.getIntsCount(2, 2);
                path.removeAllElements();
                break;
            case 12:
                readAttack(cmd);
                break;
            case 13:
                this.showHalo = cmd.isTrue(0);
                this.haloLength = cmd.getIntOr(1, 1);
                break;
            case 14:
                readSpawn(cmd);
                break;
            case 15:
                this.pullStrength = (byte) cmd.getIntOr(0, 0);
                this.pullTicks = (byte) cmd.getIntOr(1, 0);
                this.pullRange = cmd.getIntOr(2, 0);
                break;
            case 16:
                this.showVision = (byte) cmd.getIntOr(0, 0);
                this.showGuard = cmd.isTrue(1);
                this.showPath = cmd.isTrue(2);
                setShowBodyBox(cmd.isTrue(3));
                setShowAttackBox(cmd.isTrue(4));
                setShowHitBox(cmd.isTrue(5));
                break;
            case 17:
                {
                    int[] pos = cmd.getIntsCount(0, 2);
                    // Headings 0 and 1 use `setRange` unless the flag is set; headings 2 and 3
                    // invert that choice.
                    switch (this.heading) {
                        case 0:
                        case 1:
                            if (cmd.isTrue(1)) {
                                setRange2(pos);
                            } else {
                                setRange(pos);
                            }
                            break;
                        case 2:
                        case 3:
                            if (cmd.isTrue(1)) {
                                setRange(pos);
                            } else {
                                setRange2(pos);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 18:
                {
                    setHitData(cmd.getIntsCount(1, 4));
                    boolean flag = cmd.isTrue(2);
                    // Argument 0 equal to 1 applies the hit data to the hero; any other value
                    // applies it to this actor.
                    if (cmd.getIntOr(0, 0) == 1) {
                        game.addEffect(getHitData(), flag);
                    } else {
                        addEffect(getHitData(), flag);
                    }
                    break;
                }
            case 19:
                this.selectable = cmd.isTrue(0);
                break;
            case 20:
                this.inactive = cmd.isTrue(0);
                this.visible3 = cmd.isTrue(1);
                alive = cmd.isTrue(2);
                setSolid(!cmd.isTrue(3));
                this.canAttackLeader = !cmd.isTrue(4);
                break;
            case 21:
                path.removeAllElements();
                followTarget();
                break;
            case 22:
                if (!isAtEnd()) {
                    // Blocks the script on this line until the current animation reaches its end.
                    context.retryLine();
                }
                break;
            case 24:
                // Pulse diameters come from `getInts`, with argument 1 as the frame interval and
                // argument 2 as the number of pulses.
                this.pulseSizes = cmd.getInts();
                this.buffInterval = cmd.getIntOr(1, 0);
                this.buffTicks = cmd.getIntOr(2, 0);
                break;
            case 25:
                {
                    // Maps heading to sequence: 2 to 3, 3 to 2, 0 to 1, 1 to 0.
                    byte[] firstOrder = new byte[4];
                    firstOrder[0] = 2;
                    firstOrder[1] = 3;
                    firstOrder[3] = 1;
                    byte[] secondOrder = new byte[4];
                    secondOrder[0] = 3;
                    secondOrder[1] = 2;
                    secondOrder[2] = 1;
                    for (int index = 0; index < firstOrder.length; ++index) {
                        if (this.heading == firstOrder[index]) {
                            setSequence(secondOrder[index], false);
                            break;
                        }
                    }
                    break;
                }
            case 26:
                readJump(cmd);
                break;
            case 27:
                if (this.autoOpen) {
                    context.retryLine();
                } else {
                    context.close();
                }
                break;
            case 28:
                this.bubbleText = cmd.getText(0);
                this.nameWidth = textWidth(this.bubbleText);
                this.bubbleTime = cmd.getIntOr(1, 40);
                break;
            case 29:
                this.canMove = cmd.isTrue(0);
                this.blocksPlayer = cmd.isTrue(1);
                break;
            case 30:
                {
                    // A missing group argument gives -1, which leaves the actor outside any
                    // formation.
                    this.groupId = cmd.getIntOr(0, -1);
                    int[] offsets = cmd.getIntsCount(1, 3);
                    this.formationDx = offsets[0];
                    this.formationDy = offsets[1];
                    this.zOrder = offsets[2];
                    if (this.groupId >= 0) {
                        this.hasGroup = true;
                    } else {
                        this.hasGroup = false;
                    }
                    break;
                }
            case 32:
                followTarget();
                break;
            case 34:
                this.locked = cmd.isTrue(0);
                break;
            case 35:
                {
                    this.displayName = cmd.getText(0);
                    this.walkStep = (byte) cmd.getIntOr(1, 0);
                    this.baseWalkStep = this.walkStep;
                    int[] moveCool = cmd.getIntsCount(2, 2);
                    this.moveCooldownMax = moveCool[0];
                    this.wanderRange = moveCool[1];
                    this.moveCooldown = this.moveCooldownMax;
                    int[] size = cmd.getIntsCount(3, 2);
                    // The patrol rectangle is centred on `x`, `y`, so a size of 100 by 60 spans
                    // `x` minus 50 to `x` plus 50.
                    this.patrolArea.setPosition(x - size[0] / 2, y - size[1] / 2);
                    this.patrolArea.setSize(size[0], size[1]);
                    int[] box = cmd.getIntsCount(4, 5);
                    // A sight box set earlier by opcode 51 is preserved. sightArea is parked far
                    // off-screen until draw positions it.
                    if (!this.hasCustomSight) {
                        this.sightBox.setPosition(box[0], box[1]);
                        this.sightArea.setPosition(-1000, -1000);
                        this.sightBox.setSize(box[2], box[3]);
                    }
                    this.rotateSight = box[4] == 1;
                    // When the command has a label, text argument 5 creates a `Skill` overlay
                    // bound to this actor and registers it.
                    if (cmd.getLabel() != null) {
                        com.game.effect.Skill overlay = new com.game.effect.Skill(this, cmd.getText(5));
                        ScriptLoader.registerObject(overlay);
                    }
                    this.fastAttack = cmd.isTrue(6);
                    this.isSelfPlayer = cmd.isTrue(7);
                    this.isTalking = cmd.isTrue(8);
                    break;
                }
            case 36:
                if (cmd.isTrue(0)) {
                    // Makes this actor the leader and attaches the hero to it; argument 2 flags
                    // hide the hero and its shadow. The false branch detaches the hero and shows
                    // both again.
                    leader = this;
                    game.followsLeader = true;
                    int[] offset = cmd.getIntsCount(1, 2);
                    leaderOffsetX = offset[0];
                    leaderOffsetY = offset[1];
                    int[] hidden = cmd.getIntsCount(2, 2);
                    game.setVisible(hidden[0] == 0);
                    game.showFoot = hidden[1] == 0;
                } else {
                    game.followsLeader = false;
                    game.setVisible(true);
                    game.showFoot = true;
                }
                break;
            case 37:
                deactivate();
                break;
            case 38:
                this.stance = (byte) cmd.getIntOr(0, 0);
                break;
            case 39:
                this.rank = (byte) cmd.getIntOr(0, 0);
                break;
            case 40:
                setSolid(!cmd.isTrue(0));
                break;
            case 41:
                setCollisionHeight(cmd.getIntOr(0, 0));
                break;
            case 42:
                this.enabled = cmd.isTrue(0);
                break;
            case 43:
                priority = cmd.getIntOr(0, 0);
                // With argument 1 true, the new hp also becomes the maximum used by the hp bar,
                // revival and `hitsToKill`.
                if (cmd.isTrue(1)) {
                    this.maxHpCache = priority;
                }
                break;
            case 44:
                this.rank = (byte) cmd.getIntOr(0, 0);
                break;
            case 45:
                this.stepDone[0] = cmd.isTrue(0);
                this.stepDone[1] = cmd.isTrue(1);
                this.stepDone[2] = cmd.isTrue(2);
                this.stepDone[3] = cmd.isTrue(3);
                break;
            case 46:
                this.immunities[0] = cmd.isTrue(0);
                this.immunities[1] = cmd.isTrue(1);
                this.immunities[2] = cmd.isTrue(2);
                this.immunities[3] = cmd.isTrue(3);
                break;
            case 47:
                this.noAggro = cmd.isTrue(0);
                break;
            case 48:
                this.aiType = (byte) cmd.getIntOr(0, 0);
                break;
            case 49:
                setBlink(cmd.getIntOr(0, 0), cmd.getIntOr(1, 0));
                break;
            case 50:
                this.isBlocking = cmd.isTrue(0);
                break;
            case 51:
                {
                    this.hasCustomSight = true;
                    // Missing values are filled with -1; box[0] of -1 keeps the current sight box.
                    int[] box = cmd.getIntsFilled(0, 4, -1);
                    if (box[0] != -1) {
                        this.sightBox.setPosition(box[0], box[1]);
                        this.sightArea.setPosition(-1000, -1000);
                        this.sightBox.setSize(box[2], box[3]);
                    }
                    // This overrides any `hitsToKill` from opcode 10, with 0 when the argument is
                    // missing.
                    this.hitsToKill = cmd.getIntOr(1, 0);
                    break;
                }
        }
    }

    @Override
    public final void onEvent(Command event) {
        // Keeps the command for `onCollide` and `attackTarget`, and its argument 4 as the hit data
        // passed to targets.
        attackCommand = event;
        setHitData(event.getIntsCount(4, 4));
    }

    public final void setSource(Command route, Npc from) {
        this.hitCommand = route;
        this.source = from;
        if (route != null) {
            // Argument 5 of the route sets the delay, defaulting to 1, which makes the next `draw`
            // fire the hit.
            hitDelay = route.getIntOr(5, 1);
        }
    }

    public final void loadSprite(String name) {
        // Names of length 0 or 1 give no script engine; the path scanner is created in both cases,
        // and `tryMove` depends on it.
        if (name != null && name.length() > 1) {
            scriptState = 0;
            scriptHandler = new ScriptEngine(this, name);
            triggerScript(1);
        } else {
            scriptHandler = null;
        }
        target = new PathScanner(this);
    }

    // Gives an actor without a sprite script an empty script engine, so scripts can still bind to
    // its variables.
    public final void initLabel() {
        scriptHandler = new ScriptEngine(this, "");
    }

    @Override
    public final void draw(Graphics gfx) {
        // The AI pass runs only when not paused and hp is above 1.
        if (!paused && priority > 1) {
            onEnter();
        }
        // hitDelay counts down from the route value; the route's effects fire on the frame it
        // reaches 1.
        if (hitDelay == 1) {
            hitDelay = 0;
            Command route = this.hitCommand;
            if (route != null) {
                int[] values = route.getIntsCount(2, 3);
                if (values != null && !this.inactive) {
                    // Mode 2 pushes away from the attacker along the axis with the larger gap: an
                    // actor at x 100 hit from x 60, with a smaller vertical gap, gets direction 3.
                    if (values[2] == 2) {
                        int dir;
                        Sprite src = this.source;
                        Point pos = position;
                        Point other = src.position;
                        Point dirPoint = other;
                        if (pos.distanceX(dirPoint) > pos.distanceY(dirPoint)) {
                            dir = position.x - other.x > 0 ? 3 : 2;
                        } else {
                            dir = position.y - other.y > 0 ? 1 : 0;
                        }
                        startKnockback(values[0], (byte) dir, values[1], 1);
                    } else if (values[2] == 1) {
                        // Mode 1 reverses this actor's own heading (0 and 1 swap, 2 and 3 swap);
                        // any other mode uses the attacker's heading.
                        byte[] dirs = new byte[4];
                        dirs[0] = 1;
                        dirs[2] = 3;
                        dirs[3] = 2;
                        byte facing = dirs[this.heading];
                        startKnockback(values[0], facing, values[1], 1);
                    } else {
                        startKnockback(values[0], this.source.heading, values[1], 1);
                    }
                }
                int[] moveVals = route.getIntsCount(1, 2);
                // Argument 1 of the route gives a move that is skipped for `visible3` actors or
                // when its first value is 0.
                if (!this.visible3 && moveVals != null && moveVals[0] != 0) {
                    startMove(moveVals[0], moveVals[1]);
                }
            }
            // Shake and the attacker's hit data apply even without a route, so `source` must be
            // non-null whenever `hitDelay` is set.
            shakeMap(route);
            addEffect(this.source.getHitData(), true);
        } else if (hitDelay > 1) {
            hitDelay--;
        }
        if (isOnScreen()) {
            if (priority > 0) {
                if (followsLeader) {
                    // Followers snap to the leader each frame instead of moving on their own.
                    this.position.x = leader.position.x + leaderOffsetX;
                    this.position.y = leader.position.y + leaderOffsetY;
                    this.heightOffset = leader.heightOffset;
                }
                // While a wait timer runs, its offset is applied only on odd counts, which makes
                // the sprite jitter.
                int shakeDx = waitTimeX % 2 == 1 ? waitX : 0;
                int shakeDy = waitTimeY % 2 == 1 ? waitY : 0;
                Point world = getWorldPosition();
                int sx = world.x + shakeX + shakeDx;
                int sy = world.y + shakeY + shakeDy;
                // `screenY` adds altitude and `heightOffset`; the shadow uses `sy` without them,
                // so it stays on the ground.
                int screenY = altitude + sy + heightOffset;
                if (showHalo && moveState == 1) {
                    if (isMirrored()) {
                        // Each afterimage stores x, y, body frame and a mirror flag; mirrored
                        // entries are redrawn through the flipped `draw` overload.
                        int[] entry = { sx, screenY, getBodyIndex(), 1 };
                        trail.addElement(entry);
                    } else {
                        int[] entry = new int[4];
                        entry[0] = sx;
                        entry[1] = screenY;
                        entry[2] = getBodyIndex();
                        trail.addElement(entry);
                    }
                    for (int index = 0; index < trail.size(); ++index) {
                        int[] point = (int[]) trail.elementAt(index);
                        if (point[3] == 0) {
                            drawFrame(gfx, point[2], point[0], point[1]);
                        } else {
                            draw(gfx, point[2], point[0], point[1], true);
                        }
                    }
                    if (trail.size() > haloLength) {
                        trail.removeElementAt(0);
                    }
                }
                if (rotateSight) {
                    int hx;
                    int hy;
                    int hw;
                    int hh;
                    // Rotates the sight box into screen space for each facing, swapping width and
                    // height for sideways directions 2 and 3.
                    switch (this.heading) {
                        case 0:
                            hx = sx + this.sightBox.x;
                            hy = screenY + this.sightBox.y;
                            hw = this.sightBox.width;
                            hh = this.sightBox.height;
                            break;
                        case 1:
                            hx = sx + this.sightBox.x;
                            // Heading 1 mirrors the box upward; for example, box y 10 and height
                            // 40 give a top edge at `screenY` minus 50.
                            hy = screenY - (this.sightBox.y + this.sightBox.height);
                            hw = this.sightBox.width;
                            hh = this.sightBox.height;
                            break;
                        case 2:
                            hx = sx + this.sightBox.y;
                            hy = screenY - (this.sightBox.x + this.sightBox.width);
                            hw = this.sightBox.height;
                            hh = this.sightBox.width;
                            break;
                        case 3:
                            hx = sx - (this.sightBox.y + this.sightBox.height);
                            hy = screenY - (this.sightBox.x + this.sightBox.width);
                            hw = this.sightBox.height;
                            hh = this.sightBox.width;
                            break;
                        default:
                            hx = 0;
                            hy = 0;
                            hw = 0;
                            hh = 0;
                            break;
                    }
                    this.sightArea.setPosition(hx, hy);
                    this.sightArea.setSize(hw, hh);
                } else {
                    // Without rotation, the sight box is a fixed offset from the drawn position.
                    this.sightArea.setPosition(this.sightBox.x + sx, this.sightBox.y + screenY);
                    this.sightArea.setSize(this.sightBox.width, this.sightBox.height);
                }
                if (showFoot) {
                    gfx.drawImage(footImage, sx - footImage.getWidth() / 2, sy - footImage.getHeight() / 2);
                }
                if (buffTicks > 0) {
                    // Every `buffInterval` frames, the ring advances one size and uses up one
                    // pulse, wrapping to the first size after the last.
                    if (com.game.core.BaseScreen.frameCounter % buffInterval == 0) {
                        pulseIndex++;
                        buffTicks--;
                    }
                    if (pulseIndex > pulseSizes.length - 1) {
                        pulseIndex = 0;
                    }
                    int size = pulseSizes[pulseIndex];
                    gfx.setColor(16711680);
                    gfx.drawOval(sx - size / 2, screenY - size / 2, size, size);
                }
                drawEffects(gfx, sx, screenY, 0);
                updateFrame(gfx, sx, screenY);
                if (isSolid() && showHpBar != 0) {
                    // Bar width is hp scaled to 20 pixels and capped: 150 of 300 gives 10.
                    int barW = this.priority * 20 / this.maxHpCache;
                    if (barW > 20) {
                        barW = 20;
                    }
                    int barColor = 65280;
                    int barBg;
                    // Elites and bosses get their own bar and frame colours; every other rank uses
                    // the defaults.
                    switch (this.rank) {
                        case 1:
                            barColor = 14582813;
                            barBg = 5575175;
                            break;
                        case 2:
                            barColor = 8458146;
                            barBg = 0;
                            break;
                        default:
                            barBg = 0;
                            break;
                    }
                    gfx.setColor(barColor);
                    gfx.fillRect(sx - 10, screenY + 5, barW, 2);
                    gfx.setColor(barBg);
                    gfx.strokeRect(sx - 10 - 1, screenY + 4, 21, 3);
                }
                if (this.bubbleTime > 0 && canSkip()) {
                    this.bubbleTime--;
                    gfx.setColor(16776960);
                    gfx.drawString(this.bubbleText, sx - this.nameWidth / 2, screenY - getBodyHeight() - 20, 0);
                }
                drawHits(gfx, screenY);
                drawEffects(gfx, sx, screenY, 1);
                this.shakeX /= 2;
                this.shakeY /= 2;
                // Talk check for faction-0 actors of rank 9 while the hero is within 30 by 30
                // pixels. Trigger 9 fires only if this frame finds a `pendingTarget` already set,
                // no lock, an idle session and an enabled actor; it then clears the hero's keys
                // and locks. So talking starts no earlier than the second frame in range.
                if (this.rank == 9 && this.faction == 0) {
                    if (quest != null) {
                        quest.drawIfDefeated(gfx, sx, screenY - getBodyHeight(), this);
                    }
                    Rect box = getDistanceTo(game);
                    if (canSkip() && box.width < 30 && box.height < 30) {
                        if (!targetLocked && session.isIdle() && isEnabled() && pendingTarget != null) {
                            triggerScript(9);
                            if (game != null) {
                                game.clearKeys();
                            }
                            targetLocked = true;
                        }
                        if (this != game) {
                            pendingTarget = this;
                        }
                    } else if (pendingTarget == this) {
                        pendingTarget = null;
                        targetLocked = false;
                    }
                }
                // Advances a busy script one step per drawn frame.
                if (isEnabled() && scriptHandler != null && !scriptHandler.isIdle()) {
                    scriptHandler.step();
                }
            } else {
                // Actors at zero hp become non-solid and count idle frames.
                setSolid(false);
                idleTicks++;
                if (idleTicks == 150 && isSolid()) {
                    this.walkStep = this.baseWalkStep;
                }
            }
            Point view = worldMap.getView();
            // Debug overlays chosen by `showVision`, `showGuard` and `showPath`.
            if (this.showVision % 2 == 1) {
                this.sightArea.draw(gfx, 0, heightOffset, 0, "视野");
                gfx.drawString("" + waitLimit, this.sightArea.x + this.sightArea.width / 2, this.sightArea.y, 0);
            }
            if (showVision / 2 == 1) {
                if (attackRangeX.width > 1) {
                    attackRangeX.drawAt(gfx, view, 16711935, "x攻击");
                }
                if (attackRangeY.width > 1) {
                    attackRangeY.drawAt(gfx, view, 16711935, "y攻击");
                }
            }
            if (this.showGuard) {
                this.patrolArea.drawAt(gfx, view, 0, "巡逻");
            }
            if (this.showPath) {
                drawPath(gfx);
            }
            // The attack check runs every on-screen frame unless effect 8 is active or the actor
            // cannot act.
            if (!hasEffect(8) && canAct()) {
                attackTarget();
            }
            // Wait timers count down to zero and stop there.
            waitTimeX--;
            waitTimeY--;
            if (waitTimeX < 0) {
                waitTimeX = 0;
            }
            if (waitTimeY < 0) {
                waitTimeY = 0;
            }
            if (isAtEnd() && !pauseAi) {
                stand();
            }
            // deathDelay counts down frames with the sprite non-solid and paused; the NPC is
            // deactivated when it reaches 1.
            if (deathDelay == 1) {
                deactivate();
                deathDelay = 0;
            } else if (deathDelay > 0) {
                deathDelay--;
                setSolid(false);
                pauseFor(deathDelay);
            }
        }
    }

    public final void addEffect(int[] spec, boolean flag) {
        // The hero ignores specs of type 3 while hero config value 28 or 29... value 29 is
        // positive.
        if (this == game && spec != null) {
            switch (spec[0]) {
                case 3:
                    if (Hero.config.values[29] > 0) {
                        return;
                    }
                    break;
            }
        }
        // Only three-value specs are applied, and type 0 or a set `canAttackLeader` rejects them.
        if (spec != null && spec.length == 3) {
            if (this.canAttackLeader || spec[0] == 0) {
                return;
            }
            SkillEffect effect = new SkillEffect(spec, this, flag);
            for (int i = 0; i < skillEffects.size(); ++i) {
                SkillEffect other = (SkillEffect) skillEffects.elementAt(i);
                // An effect with the same tier and tag replaces the old one: the old one is reset,
                // re-entered and removed, and the index steps back so the next element is not
                // skipped.
                if (other.tier == effect.tier && other.tag == effect.tag) {
                    other.priority = 0;
                    other.onEnter();
                    skillEffects.removeElement(other);
                    --i;
                }
            }
            effect.applyEffect();
            skillEffects.addElement(effect);
        }
    }

    /**
     * Per-frame AI pass. It places the attack boxes, measures the distance to the target chosen by
     * faction, runs stun and move timers, then chooses between chasing, triggering or wandering.
     */
    @Override
    public void onEnter() {
        this.distanceX = baseScaleX;
        this.distanceY = baseScaleY;
        attackRangeX.setPosition(position.x + boundLeft, position.y + boundTop);
        this.attackRangeY.setPosition(position.x + boundRight, position.y + this.boundBottom);
        if (this.faction == 0) {
            // Faction 0 measures against the hero.
            Rect box = getDistanceTo(game);
            this.distanceX = box.width;
            this.distanceY = box.height;
        } else if (this.faction == 1) {
            Vector all = ObjectRegistry.getAll();
            int size = all.size();
            Npc best = null;
            int index = 0;
            int bestScore = 0;
            int count = 0;
            while (index < size) {
                Sprite candidate = (Sprite) all.elementAt(index);
                int score;
                if (candidate.eventMode != 0 || candidate.priority <= 0 || !candidate.isOnScreen() || candidate == this || candidate == Mob.game) {
                    score = bestScore;
                } else {
                    Rect candidateBox = getDistanceTo(candidate);
                    int candidateW = candidateBox.width;
                    score = candidateW + candidateBox.height;
                    if (count == 0) {
                        best = (Npc) candidate;
                        bestScore = score;
                    }
                    if (bestScore > score) {
                        best = (Npc) candidate;
                    } else {
                        score = bestScore;
                    }
                    ++count;
                }
                ++index;
                bestScore = score;
            }
            this.nearestEnemy = best;
            if (this.nearestEnemy != null) {
                Rect enemyBox = getDistanceTo(this.nearestEnemy);
                this.distanceX = enemyBox.width;
                this.distanceY = enemyBox.height;
                // Binds the chosen enemy under the name "j" so scripts can refer to it.
                nameMap.put("j", this.nearestEnemy);
            }
            if (priority <= 0) {
                setBlink(7, 2);
                triggerScript(7);
            }
        }
        tickStun();
        tickMove();
        // Only active, ready actors that are neither leader nor follower move on their own.
        if (isActive() && !this.followsLeader && leader != this && isReady()) {
            // Keeps the position inside the map: negatives become 1 and values at or past the edge
            // become the last pixel.
            if (position.x < 0) {
                position.x = 1;
            }
            if (position.y < 0) {
                position.y = 1;
            }
            if (position.x >= worldMap.getMapWidth()) {
                position.x = worldMap.getMapWidth() - 1;
            }
            if (position.y >= worldMap.getMapHeight()) {
                position.y = worldMap.getMapHeight() - 1;
            }
            // Movement stops while there is no script engine, or while scripts 5, 6 or 7 are
            // running.
            if (scriptHandler == null || (scriptState == 5 || scriptState == 6 || scriptState == 7) && !scriptHandler.isIdle()) {
                return;
            }
            // Seeing or nearing the hero uses up wait time, counts a wait, runs trigger 3 and
            // steps along the path.
            if (sightArea.containsPoint(game.getWorldPosition()) || isNearHero()) {
                waitLimit--;
                ++waitCount;
                triggerScript(3);
                if (canSkip()) {
                    stepPath(0);
                }
            } else if (this.faction == 1) {
                // Faction-1 actors out of sight run trigger 300 instead of wandering.
                triggerScript(300);
            } else {
                if (!selectable) {
                    path.removeAllElements();
                }
                setWalkStep(this.baseWalkStep);
                if (canSkip()) {
                    if (isIdle()) {
                        setWalkStep(this.baseWalkStep);
                        // Wander cycle: count moveCooldown down while idle, then choose a
                        // direction and walk for a random walkTimer of steps, then reset the
                        // cooldown to moveCooldownMax.
                        if (this.moveCooldown > 0 && this.walkTimer <= 0) {
                            this.moveCooldown--;
                            if (this.moveCooldown < 2) {
                                this.walkTimer = randomBetween(6, this.wanderRange);
                                this.moveCooldown = 0;
                                // Outside the patrol area, the heading turns back toward `x`, `y`
                                // along the larger gap; inside it, the heading is random.
                                if (!this.patrolArea.contains(position.x, position.y)) {
                                    this.heading = Math.abs(position.x - x) > Math.abs(position.y - y) ? (position.x > x ? (byte) 2 : (byte) 3) : (position.y > y ? (byte) 0 : (byte) 1);
                                } else {
                                    this.heading = (byte) randomBetween(0, 4);
                                }
                                setPose(0);
                                setHeading(this.heading);
                            }
                        } else if (this.walkTimer >= 0) {
                            setPose(1);
                            this.walkTimer--;
                            if (!tryMove(this.heading)) {
                                // A blocked step rerolls the walk length instead of ending the
                                // walk.
                                this.walkTimer = randomBetween(1, this.wanderRange);
                            }
                            if (this.walkTimer < 2) {
                                triggerScript(1);
                                stand();
                                this.moveCooldown = this.moveCooldownMax;
                                this.walkTimer = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void loadDefinition(String name) {
        // The `.s` definition is looked up in the current package first, then in shared resources.
        String primary = session.getCurrentPackage().getText(new StringBuilder(String.valueOf(name)).append(".s").toString());
        String resolved = primary == null ? resources.getText(new StringBuilder(String.valueOf(name)).append(".s").toString()) : primary;
        initStats();
        loadSprite(resolved);
        // Max hp is cached only after `initStats` and `loadSprite`, so it picks up the hp those
        // calls leave in `priority`.
        this.maxHpCache = this.priority;
    }

    @Override
    public final boolean canCollide(Sprite other) {
        // Trigger 8 runs on every check. The hero collides only with NPCs whose `blocksPlayer` is
        // false; other actors collide only with the hero, and only when aggro is on and they can
        // move.
        boolean result = false;
        triggerScript(8);
        if (this == game) {
            if (!((Npc) other).blocksPlayer) {
                result = true;
            }
        } else if (other == game && !noAggro && canMove) {
            result = true;
        }
        return result;
    }

    public void sufferAttack(Npc attacker) {
        // The hero forwards to `game`'s `sufferAttack`; any other actor has `game` strike the
        // attacker.
        if (this == game) {
            game.sufferAttack(attacker);
        } else {
            game.strike(attacker);
        }
    }

    public final void offsetFollower(Npc target) {
        // Rotates the formation offsets by heading; for example, with offsets 10 and 5 and heading
        // 2, the follower goes to x + 10, y − 5.
        switch (this.heading) {
            case 0:
                target.setPosition(position.x + formationDx, position.y + formationDy);
                break;
            case 1:
                target.setPosition(position.x - formationDx, position.y - formationDy);
                break;
            case 2:
                target.setPosition(position.x + formationDx, position.y - formationDy);
                break;
            case 3:
                target.setPosition(position.x - formationDx, position.y + formationDy);
                break;
            default:
                break;
        }
        // The follower is marked so the leader's position drives it in `draw`, and its height
        // offset becomes `zOrder`.
        target.followsLeader = true;
        target.heightOffset = this.zOrder;
    }

    public final void addHitEffect(int[] values) {
        addEffect(values, true);
    }

    public final boolean rollHit(Npc target) {
        boolean result = false;
        int roll = randomBetween(0, 100);
        int chance;
        int percent;
        // Against anyone but the player, the chance uses the player's crit chance minus the
        // target's evasion; against the player, this NPC's chanceRate field minus the player's evasion is
        // used as the percentage.
        if (target != game) {
            chance = game.getCritChance() - target.evasion;
        } else {
            percent = this.chanceRate - game.getEvasion();
            chance = percent;
        }
        // A negative chance is replaced by 10. With `chanceRate` 100 and hero evasion 30, a roll
        // below 70 hits.
        percent = chance < 0 ? 10 : chance;
        return roll < percent ? true : result;
    }

    public final void setHitCommand(Command route) {
        this.hitCommand = route;
    }

    public final boolean stepPath(int mode) {
        boolean reached = false;
        // The cooldown drops on every call, even when the path is empty or the actor is busy.
        this.moveCooldown--;
        if (path.size() > 0 && isIdle() && this.moveCooldown < 0) {
            // Each step is read as x, y, cooldown, turn mode, walkStep and combo, indexed 0 to 5;
            // step[3] and step[5] equal to -1 or 0 mean no action.
            int[] step = (int[]) path.elementAt(pathIdx);
            ++pathCount;
            byte savedStep = this.walkStep;
            walk();
            int dx = position.x - step[0];
            int dy = position.y - step[1];
            boolean movedX;
            boolean movedY;
            if (Math.abs(dx) > Math.abs(dy)) {
                // The larger gap is walked through `handleSteps` at the waypoint's walk step; the
                // smaller gap is then tried directly, and its result replaces the moved flag.
                setWalkStep(step[4]);
                movedX = position.x < step[0] ? handleSteps(step, (byte) 3) : position.x > step[0] ? handleSteps(step, (byte) 2) : false;
                if (dy > 0) {
                    movedX = tryMove((byte) 0);
                    movedY = true;
                } else if (dy < 0) {
                    movedX = tryMove((byte) 1);
                    movedY = true;
                } else {
                    movedY = true;
                }
            } else {
                movedY = position.y < step[1] ? handleSteps(step, (byte) 1) : position.y > step[1] ? handleSteps(step, (byte) 0) : true;
                if (dx < 0) {
                    movedY = tryMove((byte) 3);
                    movedX = false;
                } else if (dx > 0) {
                    movedY = tryMove((byte) 2);
                    movedX = false;
                } else {
                    movedX = false;
                }
            }
            // The walk step saved before walking doubles as a snap tolerance: within that many
            // pixels the position jumps onto the waypoint, so an overshooting step still counts as
            // arrival.
            if (Math.abs(position.x - step[0]) < savedStep) {
                position.x = step[0];
            }
            if (Math.abs(position.y - step[1]) < savedStep) {
                position.y = step[1];
            }
            // A waypoint also counts as reached when one coordinate matches and the move flag
            // checked for it is false, so a blocked actor still advances.
            int blockedY = position.y == step[1] && !movedX ? 1 : 0;
            int blocked = position.x == step[0] && !movedY ? 1 : blockedY;
            if (position.x == step[0] && position.y == step[1] || blocked != 0) {
                reached = true;
            }
            // Only mode 0 advances: it sets the waypoint's cooldown, applies its follow rule,
            // wraps the index to 0 after the last waypoint so the path loops, and stands. Other
            // modes only report arrival.
            if (reached && mode == 0) {
                // Setting pathCount to 1000 makes the next handleSteps call apply the waypoint's
                // turn rule at once, since it requires more than 10 steps.
                pathCount = 1000;
                this.moveCooldown = step[2];
                if (step[3] == 1) {
                    followTarget();
                }
                ++pathIdx;
                if (pathIdx > path.size() - 1) {
                    pathIdx = 0;
                }
                moved = true;
                if (step[5] != -1) {
                    waitCount = step[5];
                }
                stand();
            }
        }
        return reached;
    }

    public void attackTarget() {
        // Only non-hero actors attack. A touching actor that wins `rollHit` blocks, damages the
        // hero, delivers its command through `onCollide` and restarts its cooldown.
        if (this != game) {
            boolean hit = false;
            switch (this.aiType) {
                case 0: {
                    hit = isTouching(game);
                    break;
                }
                case 1: {
                    hit = isTouchingCached(game);
                    break;
                }
            }
            if (hit) {
                if (rollHit(game)) {
                    setBlocked(true);
                    game.sufferAttack(this);
                    onCollide(game);
                    resetCooldown();
                } else {
                    System.out.println("没命中");
                }
            } else if (attackCommand != null && attackCommand.getIntsCount(3, 3)[2] == 1) {
                shakeMap(attackCommand);
            }
        }
    }
}
