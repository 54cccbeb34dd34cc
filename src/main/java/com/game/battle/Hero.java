/*
 * Runs the player hero's combat, growth, input and saving. Key presses set held flags that onEnter
 * uses each frame: it counts down buffs, combos and the attack cooldown, repeats the held attack,
 * hits touching sprites through attackTarget, ticks skill cooldowns and walks in castHeldSkills,
 * and pulls nearby npcs while pullTicks lasts. Outgoing hits go through strike or attackMonster
 * into attackEnemy, which heals and refills mana on every hit and grants gold, exp, drops and
 * level-ups on a kill. Incoming hits go through takeHit or sufferAttack into takeDamage. Most
 * getters add a slot of the static config.values and a levelStats entry times Skill.getLevelGain,
 * and saveState and readState must keep the same field order.
 */
package com.game.battle;

import com.app.codec.MathUtil;
import com.app.game.AttributeListing;
import com.app.game.Item;
import com.game.core.GameScreen;
import com.game.sprite.BaseScreen;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Point;
import com.game.sprite.Sprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// The player-controlled hero: leveling, skills, combat, drops and saving.
public final class Hero extends Npc {

    /**
     * Static, so every Hero shares it. Its values array is read by fixed slot in almost every
     * getter and damage path, and its attack and defense fields feed getPhysAttack and
     * getMagicAttack.
     */
    public static AttributeListing config = new Item();

    /**
     * The shown code only writes and reads this as the last boolean of the save stream.
     */
    private static boolean hasSavedState = false;

    /**
     * castSkill sets this to the slot's skill id, and applyItemEffects sets it to 300 plus the
     * flag index, in both cases just before triggerScript(30).
     */
    public int activeSkill;
    public int mana;
    /**
     * checkLevelUp resets this to 0 on each level gained, so surplus exp past the threshold is not
     * carried over.
     */
    public int exp;
    /**
     * Null until addFollowers runs; collidesWith summons nothing while it is null or empty.
     */
    public int[] followerIds;

    private int selectedSlot;
    /**
     * Counts kills while hasSpeech is set, and speechText runs when it equals speechDuration.
     */
    private int speechTimer;
    private String speechText;
    /**
     * initStats places this 20 above the hero and registers it with sceneLoader.
     */
    private Npc doorSprite = new Npc();

    /**
     * The held-direction and fire flags are set by onKey and cleared by onKeyRelease or clearKeys;
     * castHeldSkills and onEnter read them.
     */
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;

    // Transient state (not saved).
    private int magicBuffTime;
    /**
     * Both buff timers drop by one every 15th frame in onEnter and stop at 0. While positive, each
     * adds a percent of the matching attack given by level stat 0 or 1.
     */
    private int physBuffTime;

    /**
     * This gives the number of levelStats rows and the upper clamp for scale, the tier used as row
     * index scale - 1.
     */
    private final byte maxTier = 3;
    /**
     * getAccuracy adds config.values[5] to this, and attackEnemy compares the sum against a
     * percent roll.
     */
    public byte accuracyBase = 10;
    public final short levelCap = 100;
    public int score = 0;
    /**
     * These bonus fields grow through applyBonus and are saved as shorts, so they must stay within
     * short range to read back unchanged.
     */
    private int physAttackBonus = 0;
    private int magicAttackBonus = 0;
    private int hpBonus = 0;
    private int mpBonus = 0;
    /**
     * levelBonus is added to the walk step in tryMove before the cap of 16.
     */
    private int levelBonus = 0;
    /**
     * Each slot maps to a skill id. A negative id marks an empty slot, which castSkill ignores and
     * readState skips when it looks up cooldowns. Ids are saved as single bytes.
     */
    public int[] skillIds = {0, 1, 2, 3};
    /**
     * maxCooldowns holds each slot's full cooldown and cooldowns the remaining count, which
     * castHeldSkills lowers once every 15 of that slot's cooldownTicks.
     */
    public int[] maxCooldowns = new int[4];
    public int[] cooldowns = new int[4];
    private int[] cooldownTicks = new int[4];
    private boolean hasSpeech = false;
    private int speechDuration = 0;
    /**
     * comboLevel adds to the kill exp multiplier and is reset to 0 on any enabled frame where
     * comboTimer is already 0.
     */
    private int comboLevel = 0;
    private int comboTimer = 0;
    /**
     * A byte of 1 makes applyItemEffects play skill 300 plus that index. takeDamage clears all
     * flags at death, and they are saved.
     */
    private byte[] itemFlags = new byte[2];
    /**
     * takeHit sets this to 8. It drops by one each enabled frame, and castHeldSkills walks only
     * once it is 0 or less.
     */
    public int attackCooldown = 0;
    public boolean statusFlag = false;
    private int summonChance = 100;
    /**
     * Used as the percent threshold for both gold and item drops. attackEnemy raises it to 40 for
     * good once game.level is above 20.
     */
    private int dropChance = 20;
    /**
     * onKey sets this with the attack key, and onEnter releases it when the action ends. While
     * set, tryMove turns the hero but does not walk.
     */
    private boolean attackLocked = false;
    /**
     * tryMove increments this once per walk step it starts.
     */
    int castCount = 0;
    // Repeat counter of the held attack (key 5); not Sprite's hit data.
    private int attackRepeats;
    // Combo finisher: nothing in the tree sets comboReady yet.
    private boolean comboReady;
    /**
     * attackTarget uses the finisher only once the frame index reaches comboFrame.
     */
    private int comboFrame;
    public byte[][] levelStats; // per-tier level-up stat distributions, persisted

    public Hero(int heroId) {
        // The id is cast to byte before the clamp, so the clamp sees the truncated value. An id of
        // 5 becomes tier 3, and 0 becomes tier 1.
        scale = (byte) heroId;
        // getCritChance adds config.values[6] to this and caps the sum at 100.
        chanceRate = 100;
        level = 1;

        // Dynamic level matrix: maxTier rows × stat count.
        levelStats =
                new byte[maxTier][com.game.effect.Skill.getDataCount()];

        // The tier is clamped into 1 to 3 before refreshStats, which indexes levelStats by it.
        if (scale > maxTier) {
            scale = maxTier;
        }
        if (scale <= 0) {
            scale = 1;
        }
        refreshStats();
        // The sprite data is loaded from the hero's per-id text resource after the stats are set.
        String data = resources.getText("nhero" + heroId + ".s");
        loadSprite(data);
    }

    /**
     * Applies raw damage to priority. Above level 20 there is a 30% roll that applies the same damage a
     * second time, so a 50 damage hit can remove 100 hp.
     */
    private void takeDamage(int attack) {
        priority -= attack;

        if ((level > 20) && (BaseScreen.randomBetween(0, 100) < 30)) {
            priority -= attack;
        }

        // Only positive damage shows a hit, so a zero-damage call changes nothing visible.
        if (attack > 0) {
            this.addHit(0, attack);
        }

        // At zero hp, priority is clamped to 0, effects are cleared and one tick runs before the death
        // script starts. The item flags are then cleared, so applyItemEffects will play nothing
        // after a death.
        if (priority <= 0) {
            priority = 0;

            this.resetEffects();
            this.tick();
            session.put("temp", 3);
            session.clearMode(0);
            session.loadArchive("/buy.s", "/m2");
            for (int i = 0; i < itemFlags.length; i++) {
                itemFlags[i] = 0;
            }
        }
        // Runs on every call, whether or not the hero died.
        this.resetCooldown();
    }

    private void tryMove(byte dir) {
        // The heading is set first, so a locked or blocked move still turns the hero.
        setHeading(dir);
        if (!attackLocked) {
            attackRepeats = 0;
        }
        // The step is capped at 16 before the free-distance lookup. For example, a speed of 10, plus
        // 4 for flag 16, plus a levelBonus of 5 gives 19, which becomes 16.
        int speed = getWalkStep() + config.values[12];
        int step = (hasEffect(16) ? speed + 4 : speed) + levelBonus;
        int free = target.distanceToBlocker(dir, step > 16 ? 16 : step);
        // While following, the leader is knocked and turned in this direction, and the hero itself
        // does not walk or count a step.
        if (followsLeader) {
            leader.knock(dir, free);
            leader.setHeading(dir);
        } else if (!attackLocked) {
            walk();
            castCount++;
            knock(dir, free);
        }
    }

    /**
     * Gains at most one level per call, even if exp covers several thresholds. For example, at
     * level 5 the threshold is 13000, so exp 14000 gives level 6 with exp reset to 0.
     */
    private void checkLevelUp() {
        if (exp >= this.getExpToNext()) {
            if (level >= 100) {
                level = 100;
            } else {
                exp = 0;
                this.level++;

                // refreshStats also refills hp and mana, so each level-up is a full heal.
                this.refreshStats();

                com.game.effect.Skill effect = new com.game.effect.Skill(this);

                // The level-up Skill effect is registered only if it reports that it loaded.
                if (effect.isLoaded()) {
                    sceneLoader.registerObject(effect);
                }

                GameScreen.levelUpCount++;
            }
        }
    }

    /**
     * Sets base stats from tier and level. Tier 1 at level 1, for example, gives maxHpCache 228,
     * baseMana 82, attack 5 and defense 12. Any tier outside 1 to 3 keeps the previous values. This
     * call always refills priority and mana to their maximums.
     */
    private void refreshStats() {
        switch (this.scale) {
            case 1:
                this.maxHpCache = this.level * 8 + 220;
                this.baseMana = this.level * 2 + 80;
                this.baseAttack = this.level * 5;
                this.baseDefense = this.level * 2 + 10;
                break;
            case 2:
                this.maxHpCache = this.level * 5 + 100;
                this.baseMana = this.level * 4 + 80;
                this.baseAttack = this.level * 6;
                this.baseDefense = this.level * 2 + 3;
                break;
            case 3:
                this.maxHpCache = this.level * 4 + 50;
                this.baseMana = this.level * 6 + 150;
                this.baseAttack = this.level * 7;
                this.baseDefense = this.level + 10;
                break;
            default:
                break;
        }

        // The refill uses getMaxHp and getMaxMana, so config slots, bonuses and level stats are
        // included, not just the base values set above.
        priority = this.getMaxHp();
        mana = this.getMaxMana();
    }

    private static int getSkillBonus() {
        // Read by sufferAttack as the percent of incoming damage sent back to the attacker.
        return Hero.config.values[19];
    }

    public static void applyScore(Command event) {
        // Adds the event's integer, with 0 as the default from getIntOr, to game.score.
        game.score += event.getIntOr(0, 0);
    }

    /**
     * Adds config slots 13, 14 and 15 for each of immunities 1, 0 and 2 that the target does not
     * have set.
     */
    private static int getStatusBonus(Npc target) {
        int bonus;

        if (!target.immunities[1]) {
            bonus = Hero.config.values[13] + 0;
        } else {
            bonus = 0;
        }

        if (!target.immunities[0]) {
            bonus += Hero.config.values[14];
        }

        return !target.immunities[2] ? bonus + Hero.config.values[15] : bonus;
    }

    public static int getEffectValue(int id) {
        return com.game.effect.Skill.getLevelGain(id);
    }

    private void castSkill(int slot) {
        // An empty slot, with a negative id, does nothing, and selectedSlot is left unchanged.
        if (skillIds[slot] >= 0) {
            this.selectedSlot = slot;
            int cost = com.game.effect.Skill.getManaCost(skillIds[slot]);
            // The cost is capped at max mana, so any skill can be cast from full mana. A cost of
            // 120 with max mana 100 charges 100.
            if (cost > getMaxMana()) {
                cost = getMaxMana();
            }
            // Cooldown is checked before mana, and clearKeys runs whenever the slot is off
            // cooldown, even if the cast then fails for lack of mana.
            if (cooldowns[slot] == 0) {
                clearKeys();
                if (mana >= cost) {
                    // A positive config.values[35] skips setting the cooldown, so the slot can be
                    // cast again at once.
                    if (config.values[35] <= 0) {
                        maxCooldowns[this.selectedSlot] = cooldowns[this.selectedSlot] =
                                com.game.effect.Skill.getCooldown(skillIds[slot]);
                    }
                    // activeSkill must be set before triggerScript(30) so the script sees the
                    // right skill. Mana is only deducted after that.
                    activeSkill = skillIds[this.selectedSlot];
                    triggerScript(30);
                    mana -= cost;
                } else {
                    // The message text reports insufficient mana, shown in red (0xFF0000). The
                    // cooldown message below uses the same color.
                    GameScreen.showMessage("法力不足", 16711680);
                }
            } else {
                GameScreen.showMessage("冷却中", 16711680);
            }
        }
    }

    public final int getDodgeRate() {
        int value = Hero.config.values[23];
        value = this.hasEffect(14) ? (value + 75) : value;
        // Config slot 23, plus 75 under effect 14, plus level stat 8 times its gain. For example,
        // 10 + 75 + 2 × 3 gives 91. The speed, evade and block bonuses follow the same pattern
        // with level stat 8.
        return value + ((this.getLevelStat(8)) * com.game.effect.Skill.getLevelGain(8));
    }

    public final int getMagicAttack() {
        // Built from defense rather than attack. takeHit and sufferAttack subtract it from the
        // attacker's attack, so it works as the hero's damage reduction.
        int attack = ((this.getDefense() + config.defense) +
                Hero.config.values[1]);
        attack = (this.hasEffect(9) ? (attack * 2) :
                attack);
        attack += magicAttackBonus;
        if (magicBuffTime > 0) {
            // The buff divides by 100 before multiplying. Attack 250 with level stat 0 of 10 gains
            // 2 × 10 = 20, and any attack under 100 gains nothing.
            attack += ((attack / 100) * getLevelStat(0));
        }

        return attack + getLevelStat(7) *
                com.game.effect.Skill.getLevelGain(7);
    }

    public final int getPhysAttack() {
        // Sums own attack, config.attack and config slot 0. Effect 10 doubles it, then the flat
        // bonus, the buff percent from level stat 1, and level stat 6 times its gain are added.
        int attack = ((this.getAttack() + config.attack) +
                Hero.config.values[0]);
        attack = this.hasEffect(10) ? (attack * 2) :
                attack;
        attack += physAttackBonus;
        if (physBuffTime > 0) {
            attack += ((attack / 100) * getLevelStat(1));
        }

        return attack + getLevelStat(6) *
                com.game.effect.Skill.getLevelGain(6);
    }

    public final void clearKeys() {
        this.fireHeld = this.upHeld = this.downHeld =
                this.leftHeld = this.rightHeld = false;
    }

    /**
     * At level 100 or above this also clamps level and zeroes exp as side effects and returns 1.
     * Otherwise levels 21 to 40 cost level × 3000 and all others level × 2600, so level 10 needs
     * 26000 and level 30 needs 90000.
     */
    public final int getExpToNext() {
        int needed;
        if (this.level >= 100) {
            this.level = 100;
            exp = 0;
            needed = 1;
        } else {
            int level = this.level;
            needed = (level <= 40 && level > 20 ? level * 2 * 15 : level * 2 * 13) * 100;
        }
        return needed;
    }

    @Override
    public final void onKey(int key) {
        // While effect 6 is active, every key is ignored, including skill keys.
        if (!this.hasEffect(6)) {
            switch (key) {
                // Each direction and the attack have two key codes that set the same flag.
                case 1:
                case 50:
                    this.upHeld = true;
                    break;
                case 2:
                case 56:
                    this.downHeld = true;
                    break;
                case 3:
                case 52:
                    this.leftHeld = true;
                    break;
                case 4:
                case 54:
                    this.rightHeld = true;
                    break;
                case 5:
                case 53:
                    this.fireHeld = true;
                    // Key 5 also sets attackLocked, which stops tryMove from walking until
                    // onEnter sees the action end.
                    attackLocked = true;
                    break;
                case 35:
                    if (scale > 3) {
                        scale = 1;
                    }
                    break;
                case 49:
                    // The pull settings are written before castSkill, so they take effect even
                    // when the cast fails on cooldown or mana.
                    pullTicks = 100;
                    pullStrength = 10;
                    castSkill(0);
                    break;
                case 51:
                    pullTicks = 0;
                    pullStrength = 0;
                    castSkill(1);
                    break;
                case 55:
                    castSkill(2);
                    break;
                case 57:
                    castSkill(3);
                    break;
                default:
                    break;
            }

            // flag 5 swaps each key with its paired key
            if (this.hasEffect(5)) {
                // Only the first held flag in the order up, down, left, right is swapped on each
                // call.
                if (upHeld) {
                    upHeld = false;
                    downHeld = true;
                } else if (downHeld) {
                    downHeld = false;
                    upHeld = true;
                } else if (leftHeld) {
                    leftHeld = false;
                    rightHeld = true;
                } else if (rightHeld) {
                    leftHeld = true;
                    rightHeld = false;
                }
            }
        }
    }

    public final void attackEnemy(int damage, Npc target, int kind) {
        // hitType is 1 when a percent roll beats getAccuracy. A second roll under
        // config.values[10] overrides the result with 3.
        int hitType = randomBetween(0, 100) < getAccuracy() ? 1 : 0;
        int result = randomBetween(0, 100) < Hero.config.values[10] ? 3 : hitType;

        audio.setTarget(target);
        setBlocked(true);

        target.addHit(result, damage, kind);

        // Every hit, fatal or not, restores hp from slot 17 plus level stat 9 and mana from slot
        // 18 plus level stat 10, capped through addResource.
        int hpGain = config.values[17];
        int manaGain = config.values[18];

        int hpTotal = hpGain + (this.getLevelStat(9) * com.game.effect.Skill.getLevelGain(9));
        int manaTotal = manaGain + (this.getLevelStat(10) * com.game.effect.Skill.getLevelGain(10));

        addResource(0, hpTotal);
        addResource(1, manaTotal);

        // Rewards run only once per kill, while the target is at 0 hp or below and not yet
        // finished.
        if (target.priority <= 0 && !target.isFinished()) {
            // Gold needs a target above (own level - 5) or above level 70, and either a percent roll
            // under the drop chance plus config.values[8] or config.values[26] set.
            if (((target.level > this.level - 5) || (target.level > 70)) && ((randomPercent() < this.dropChance +
                    Hero.config.values[8]) || (Hero.config.values[26] > 0))) {

                int gold = target.level * 5;

                // Because of the gate above, this branch is reached only by targets above level
                // 70. A level 90 hero killing a level 75 target gets randomBetween(2, 10) gold.
                if (target.level < this.level - 5) {
                    gold = randomBetween(2, 10);
                }

                if (target.isElite()) {
                    gold *= 2;
                }

                String s = "本来应该掉落金钱:" + gold;
                int itemGold = (Hero.config.values[9] * gold) / 100;
                String s1 = "物品增加掉钱的数量" + itemGold;
                int sum = gold + itemGold;
                // Level stat 6 times its gain adds that percent of the sum. Level 20 elite gives
                // 200, slot 9 at 50 adds 100, and a stat product of 10 adds 30, for 330 in total.
                int total = sum + this.getLevelStat(6) * com.game.effect.Skill.getLevelGain(6) * sum / 100;
                String s2 = "技能增加掉钱:" + itemGold;
                String s3 = "一共掉钱：" + total;
                if (total > 0) {
                    // A pickup spawns only for a positive total.
                    new Pickup(target, 1, total);
                }
            }

            // The base is level * 200, doubled for elite targets and quadrupled for bosses.
            // No-exp targets give 0. Blocking targets then divide by 5, so a level 10 elite blocking
            // target gives 800.
            int baseExp = target.level * 200;
            if (target.isElite()) {
                baseExp *= 2;
            } else if (target.isBoss()) {
                baseExp *= 4;
            } else if (target.givesNoExp()) {
                baseExp = 0;
            }

            if (target.isBlocking) {
                baseExp /= 5;
            }

            // The multiplier is comboLevel + 1, plus 2 under effect 17, so comboLevel 0 with
            // effect 17 triples base exp. Slot 11 then adds that percent of base.
            int comboExp = ((this.hasEffect(17) ? 2 : 0) + this.comboLevel + 1) * baseExp;
            int itemExp = (Hero.config.values[11] * baseExp) / 100;
            int gained = comboExp + itemExp;
            if (comboExp != baseExp) {
                String s4 = "祭坛后的经验" + comboExp + "物品的百分比经验:" +
                        itemExp + "本次获得经验:" + gained;
            } else {
                String s4 = "怪物经验:" + baseExp + "物品的百分比经验:" +
                        itemExp + "本次获得经验:" + gained;
            }
            this.exp += gained;
            // checkLevelUp runs once per kill, so even a very large exp gain raises at most one
            // level here.
            this.checkLevelUp();
            if (!target.givesNoExp()) {
                int roll = randomBetween(0, 100);
                if (Hero.game.level > 20) {
                    this.dropChance = 40;
                }

                // The normal drop needs a roll under dropChance plus config.values[30]. Elite and
                // boss targets get an extra pickup on a roll above 50.
                if (roll < this.dropChance +
                        Hero.config.values[30]) {
                    new Pickup(target, 0, 0);
                }

                if (((target.isElite()) || (target.isBoss())) && randomBetween(0, 100) > 50) {
                    new Pickup(target);
                }
            }

            target.startAttack();

            // The speech counter only advances on kills, so speechDuration is a kill count.
            if (hasSpeech) {
                speechTimer++;
                if (speechTimer == speechDuration) {
                    session.runSource(speechText);
                    hasSpeech = false;
                }
            }
        }
    }

    public final void attackMonster(Npc target, com.game.effect.Skill skill) {
        // Skill damage is the clamped physical damage scaled by the skill's power in percent, plus the
        // status bonus. Targets with flag 8 take nothing.
        int damage = clampSub(this.getPhysAttack(), target.baseDefense) * skill.getPower() / 100
                + getStatusBonus(target);
        if (!target.hasEffect(8)) {
            attackEnemy(damage, target, 1);
            // autoRetarget decides whether the skill or the hero handles the collision after the
            // damage.
            if (skill.autoRetarget) {
                skill.onCollide(target);
            } else {
                this.onCollide(target);
            }
        }
    }

    /**
     * 技能效果碰撞到物体的时候。
     */
    public final void collidesWith(Sprite target, int count) {
        // Makes one roll for the whole batch. Either all count summons spawn, or none do. Each
        // summon picks a random follower id and a random offset from the target.
        if ((followerIds != null) && (followerIds.length > 0)) {
            int roll = randomBetween(0, 100);
            for (int summon = 0; summon < count; summon++) {
                if (roll < summonChance) {
                    // One follower id is picked at random per summon, so a batch can repeat ids.
                    int index = randomBetween(0, followerIds.length);

                    int dx = randomSmall();
                    int dy = randomSmall();
                    new Pickup(followerIds[index], dx + target.position.x,
                            dy + target.position.y);
                }
            }
            return;
        }
    }

    /**
     * The read order and widths must match saveState field for field, or every later field is
     * misread.
     */
    public final void readState(DataInputStream stream) {
        try {
            this.level = stream.readShort();
            this.exp = stream.readInt();
            this.priority = stream.readInt();
            this.mana = stream.readInt();
            this.baseMana = stream.readInt();
            this.baseAttack = stream.readInt();
            this.baseDefense = stream.readInt();
            this.score = stream.readInt();
            this.position.x = stream.readShort();
            this.position.y = stream.readShort();
            this.physAttackBonus = stream.readShort();
            this.magicAttackBonus = stream.readShort();
            this.hpBonus = stream.readShort();
            this.mpBonus = stream.readShort();
            Item.upgradeBonus = stream.readShort();
            this.levelBonus = stream.readShort();
            this.setHeading(stream.readByte());

            for (int i = 0; i < itemFlags.length; i++) {
                itemFlags[i] = stream.readByte();
            }

            for (int i = 0; i < 3; i++) {
                // Every row is read with the length of row 0, which is safe because the
                // constructor gives all rows the same length.
                for (int j = 0; j < levelStats[0].length; j++) {
                    levelStats[i][j] = stream.readByte();
                }
            }

            for (int i = 0; i < skillIds.length; i++) {
                // Ids are read as signed bytes, so an empty slot of -1 comes back as -1. Only
                // maxCooldowns is rebuilt, and the remaining cooldowns keep their in-memory
                // values.
                skillIds[i] = stream.readByte();
                if (this.skillIds[i] >= 0) {
                    this.maxCooldowns[i] = com.game.effect.Skill.getCooldown(this.skillIds[i]);
                }
            }

            GameScreen.levelUpCount = stream.readInt();
            hasSavedState = stream.readBoolean();
        } catch (IOException e) {
            // The message reports a failure reading the hero attributes. Fields read before the
            // failure keep their new values.
            System.out.println("读入主角的属性有问题");
        }
        // Runs even after a read error. It recomputes base stats from tier and level, which
        // overwrites the loaded baseMana, attack and defense, and it refills hp and mana.
        this.refreshStats();
    }

    public final void saveState(DataOutputStream stream) {
        try {
            // Level and the position, bonus and upgrade fields are written as 16-bit shorts. Exp,
            // hp, mana, base stats and score are written as full ints.
            stream.writeShort(this.level);
            stream.writeInt(this.exp);
            stream.writeInt(this.priority);
            stream.writeInt(this.mana);
            stream.writeInt(this.baseMana);
            stream.writeInt(this.baseAttack);
            stream.writeInt(this.baseDefense);
            stream.writeInt(this.score);
            stream.writeShort(this.position.x);
            stream.writeShort(this.position.y);
            stream.writeShort(this.physAttackBonus);
            stream.writeShort(this.magicAttackBonus);
            stream.writeShort(this.hpBonus);
            stream.writeShort(this.mpBonus);
            stream.writeShort(Item.upgradeBonus);
            stream.writeShort(this.levelBonus);
            // This byte is read back through setHeading in readState.
            stream.writeByte(this.heading);

            for (int i = 0; i < itemFlags.length; i++) {
                stream.writeByte(itemFlags[i]);
            }

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < levelStats[0].length; j++) {
                    stream.writeByte(levelStats[i][j]);
                }
            }

            for (int i = 0; i < skillIds.length; i++) {
                stream.writeByte(skillIds[i]);
            }

            stream.writeInt(GameScreen.levelUpCount);
            stream.writeBoolean(hasSavedState);
            // The message in the catch reports a failure saving the hero attributes. Bytes already
            // written stay in the stream.
            return;
        } catch (IOException e) {
            System.out.println("保存主角的属性有问题");
        }
    }

    // --- Per-frame state update ---

    @Override
    public final void onEnter() {
        // Timers and the attack cooldown advance only while enabled. The attack, movement and pull
        // steps below run either way.
        if (isEnabled()) {
            if (com.game.core.BaseScreen.frameCounter % 15 == 0) {
                magicBuffTime--;
                physBuffTime--;
                if (magicBuffTime < 0) {
                    magicBuffTime = 0;
                }
                if (physBuffTime < 0) {
                    physBuffTime = 0;
                }
            }

            if (comboTimer > 0) {
                comboTimer--;
            } else {
                comboLevel = 0;
            }

            if (attackCooldown > 0) {
                attackCooldown--;
            }
        }

        // While key 5 is held and the hero is not following, the action restarts when attackRepeats is 0 or
        // the frame index reaches pathDelay. attackRepeats counts the repeats.
        if (fireHeld && !followsLeader && (attackRepeats == 0 || getFrameIndex() >= pathDelay)) {
            triggerScript(4);
            setBlocked(false);
            attackRepeats++;
        }

        // Hits on touching sprites are checked every frame the hero can act, not only on key
        // presses.
        if (canAct()) {
            attackTarget();
        }

        // When an action ends, attackLocked is released, the hero stops and attackRepeats is cleared.
        if (moveState != 1 && isAtEnd()) {
            attackLocked = false;
            stand();
            attackRepeats = 0;
        }

        // Stun and movement are ticked before castHeldSkills, which counts down cooldowns and may
        // start a new step this frame.
        tickStun();
        tickMove();

        castHeldSkills();

        // For pullTicks frames, nearby sprites with eventMode 0 are pulled toward the hero.
        // Sprites at the same coordinate are not moved on that axis, and a distance smaller than
        // the pull sets it to 0, so no sprite is pulled past the hero.
        if (pullTicks > 0) {
            Vector objects = ObjectRegistry.getAll();
            int count = objects.size();
            Point heroPos = position;

            for (int i = 0; i < count; i++) {
                Sprite obj = (Sprite) objects.elementAt(i);

                // The cast to Npc relies on sprites with eventMode 0 that pass canSkip being Npcs.
                if (obj.eventMode == 0 && obj != this && obj.canSkip()) {
                    Npc npc = (Npc) obj;
                    Point npcPos = npc.position;
                    int dx = heroPos.distanceX(npcPos);
                    int dy = heroPos.distanceY(npcPos);
                    // A sprite inside pullRange on either axis is pulled, not only one inside it
                    // on both.
                    if ((dx < pullRange) || (dy < pullRange)) {
                        npc.stand();

                        int pushX = pullStrength;
                        int pushY = pullStrength;
                        if (dx < pushX) {
                            pushX = 0;
                        }

                        if (dy < pushY) {
                            pushY = 0;
                        }

                        // The push is signed toward the hero. With hero x 100, npc x 130 and
                        // strength 10, dx 30 keeps 10, it is negated to -10 and the npc moves to
                        // 120. A dx of 6 would give 0.
                        if (heroPos.x <= npcPos.x) {
                            if (heroPos.x < npcPos.x) {
                                pushX = -pushX;
                            } else {
                                pushX = 0;
                            }
                        }

                        if (heroPos.y <= npcPos.y) {
                            if (heroPos.y < npcPos.y) {
                                pushY = -pushY;
                            } else {
                                pushY = 0;
                            }
                        }

                        npcPos.translate(pushX, pushY);
                    }
                }
            }

            // One frame of pull is used up per onEnter call.
            pullTicks--;
            return;
        }
    }

    @Override
    public final void onKeyRelease(int key) {
        // The absolute value is taken, so a negative code releases the same flag as its positive
        // code.
        switch (MathUtil.absValue(key)) {
            case 1:
            case 50:
                this.upHeld = false;
                // Under effect 5 the paired flag is cleared too, since onKey may have swapped the
                // press into it.
                if (this.hasEffect(5)) {
                    this.downHeld = false;
                }
                break;
            case 2:
            case 56:
                this.downHeld = false;
                if (this.hasEffect(5)) {
                    this.upHeld = false;
                }
                break;
            case 3:
            case 52:
                this.leftHeld = false;
                if (this.hasEffect(5)) {
                    this.rightHeld = false;
                }
                break;
            case 4:
            case 54:
                this.rightHeld = false;
                if (this.hasEffect(5)) {
                    this.leftHeld = false;
                }
                break;
            case 5:
            case 53:
                this.fireHeld = false;
                break;
            default:
                break;
        }

        // Any release, not only a direction, stops the hero if moveState is 1.
        if (moveState == 1) {
            this.stand();
        }
    }

    public final void strike(Npc target) {
        // The hit lands on a successful roll or on any elite target, and never on the hero itself.
        if (target != this && (rollHit(target) || target.isElite())) {
            int base = clampSub(this.getPhysAttack(), target.getDefense());

            // Damage above 20 is varied. A base of 50 becomes 40 plus randomBetween(0, 10).
            if (base > 20) {
                base -= 10;
                base += randomBetween(0, 10);
            }
            int damage = base + getStatusBonus(target);

            int stunValue = config.values[16];

            // 触发晕眩
            if ((stunValue > 0) && !target.immunities[3]) {
                // Stun and freeze are applied before the effect 8 check, so a target that ignores
                // damage can still receive them. Freeze also carries stunValue as its third
                // element.
                target.addEffect(new int[]{4, 90, stunValue}, true);
            }

            int freezeChance = config.values[7];

            // 百分比触发冻结
            if (freezeChance > 0 && randomBetween(0, 100) < freezeChance) {
                target.addEffect(new int[]{6, 50, stunValue}, true);
            }

            // A positive config.values[27] replaces the damage with full physical attack, ignoring
            // defense and the status bonus.
            if ((config.values[27]) > 0) {
                damage = this.getPhysAttack();
            }

            if (!target.hasEffect(8)) {
                this.attackEnemy(damage, target, 0);
                this.onCollide(target);
            }
        }
    }

    /**
     * 受到敌人(怪物)的攻击
     */
    public final void takeHit(Npc attacker) {
        if (!hasEffect(8)) {
            // This uses the attacker's base attack minus the hero's magic attack. The result then
            // loses config.values[33] percent, so 40 damage with 25 becomes 30.
            int damage = clampSub(attacker.baseAttack, this.getMagicAttack());

            this.attackCooldown = 8;

            this.takeDamage(damage * (100 - config.values[33]) / 100);
        }
    }

    @Override
    public final void sufferAttack(Npc attacker) {
        // The screen shake is set before the checks, so it happens even when the hit is ignored.
        GameScreen.shakeState = 1;
        if (!this.hasEffect(8) && attacker.getAttack() > 0) {
            int damage = clampSub(attacker.getAttack(), this.getMagicAttack());

            if (attacker.hitsToKillHero > 0) {
                // A positive hitsToKillHero replaces the damage with a fixed fraction of max hp. For
                // example, a max hp of 300 with hitsToKillHero 10 gives 30.
                damage = this.getMaxHp() / attacker.hitsToKillHero;
            }

            // Reflected damage goes through attackEnemy, so it also heals and refills mana and can
            // grant kill rewards. Effect 19 sends back 5 times the damage, otherwise slot 19 gives
            // a percent, so 50 on 30 damage sends 15.
            if (this.hasEffect(19)) {
                attackEnemy(damage * 5, attacker, 0);
            } else if (getSkillBonus() > 0) {
                attackEnemy(getSkillBonus() * damage / 100, attacker, 0);
            }

            int taken = ((100 - config.values[32]) * damage) / 100;

            // While slot 25 is positive and any mana remains, the full damage comes out of mana
            // without the slot 32 reduction, and hp is untouched.
            if ((config.values[25] > 0) && (mana > 0)) {
                mana -= damage;
                if (damage > 0) {
                    addHit(0, damage);
                }
            } else {
                takeDamage(taken);
            }
        }
    }

    public final void addFollowers(Command event) {
        // New ids are appended after the existing ones, so [3, 4] plus [7] gives [3, 4, 7]. With
        // no list yet, the event's array is used as is.
        if (followerIds != null) {
            int[] added = event.getInts();
            int[] merged = new int[followerIds.length + added.length];
            for (int i = 0; i < merged.length; i++) {
                if (i < followerIds.length) {
                    merged[i] = followerIds[i];
                } else {
                    merged[i] = added[i - followerIds.length];
                }
            }
            followerIds = merged;
            return;
        }
        followerIds = event.getInts();
    }

    public final void startSpeech(Command event) {
        // speechTimer is not reset here, and the speech runs when the kill count reaches the
        // duration exactly.
        hasSpeech = true;
        speechDuration = event.getIntOr(0, 0);
        speechText = event.getText(1);
    }

    public final void addResource(int type, int amount) {
        // Type 0 is hp and type 1 is mana. Only the upper bound is enforced, at getMaxHp or
        // getMaxMana, and other types are ignored.
        switch (type) {
            case 0:
                priority += amount;
                if (priority > getMaxHp()) {
                    priority = getMaxHp();
                }
                break;
            case 1:
                mana += amount;
                if (mana > getMaxMana()) {
                    mana = getMaxMana();
                }
                break;
            default:
                break;
        }
    }

    public final void applyBonus(int type, int amount) {
        // Types 1 to 4 add amount to a saved bonus. Types 5 to 10 ignore amount and step a counter
        // or grant one level.
        switch (type) {
            case 1:
                hpBonus += amount;
                break;
            case 2:
                mpBonus += amount;
                break;
            case 3:
                physAttackBonus += amount;
                break;
            case 4:
                magicAttackBonus += amount;
                break;
            case 5:
                GameScreen.hudCounters.leftCount++;
                break;
            case 6:
                GameScreen.hudCounters.rightCount++;
                break;
            case 7:
                Item.upgradeBonus++;
                break;
            case 8:
                GameScreen.levelUpCount++;
                break;
            case 9:
                levelBonus++;
                break;
            case 10:
                gainExp(1);
                break;
            default:
                break;
        }
    }

    public final byte getLevelStat(int index) {
        // Reads the row for the current tier. Effect 17 adds 2, and the byte cast wraps, so 127
        // with effect 17 becomes -127.
        int stat = levelStats[scale - 1][index];

        if (this.hasEffect(17)) {
            stat += 2;
        }

        stat = (byte) stat;
        return (byte) stat;
    }

    public final void incLevelStat(int index) {
        // Raises the stat in the current tier's row only, so stats from other tiers are kept
        // apart.
        this.levelStats[scale - 1][index]++;
    }

    public final void initStats() {
        this.doorSprite.setSheet("door");
        // The door is placed 20 above the hero's current position and registered as a separate
        // scene object.
        doorSprite.setPosition(position.x, position.y - 20);
        String data = resources.getText("n_door.s");
        doorSprite.loadSprite(data);
        sceneLoader.registerObject(this.doorSprite);
    }

    public final void gainExp(int count) {
        for (int i = 0; i < count; i++) {
            // Each iteration sets exp just past the threshold and levels once, so gainExp(3) gives
            // three levels with exp ending at 0. At level 100 it changes nothing.
            exp = getExpToNext() + 2;
            checkLevelUp();
        }
    }

    public final void applyItemEffects() {
        stand();
        setFrame(0);
        // Each flag of 1 plays skill 300 plus its index. The loop below steps the script until
        // idle, so all animations finish within this call.
        for (int i = 0; i < itemFlags.length; i++) {
            if (itemFlags[i] == 1) {
                activeSkill = i + 300;
                triggerScript(30);
                // run the item animation to its end at once
                while (!scriptHandler.isIdle()) {
                    scriptHandler.step();
                }
            }
        }
    }

    @Override
    public final void attackTarget() {
        Vector objects = ObjectRegistry.getAll();
        // Every registered sprite touching the hero is checked. eventMode 0 npcs are struck,
        // unless guarded with a guard area outside the attack box, and eventMode 1 sprites get
        // onCollide.
        for (int i = 0; i < objects.size(); i++) {
            Sprite obj = (Sprite) objects.elementAt(i);
            if (obj.canSkip() && obj.isVisible() && obj.isSolid() && obj != this && isTouching(obj)) {
                switch (obj.eventMode) {
                    case 0: {
                        Npc target = (Npc) obj;
                        if (!target.guarded || target.guardArea.overlaps(getAttackBox())) {
                            if (comboReady && getFrameIndex() > comboFrame - 1) {
                                specialAttack(target);
                                break;
                            }
                            strike(target);
                        }
                        break;
                    }
                    case 1:
                        obj.onCollide(this);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void specialAttack(Npc target) {
        // Currently does the same as a normal strike.
        strike(target);
    }

    public final void clearCooldowns() {
        // Also clears active effects, not only the cooldowns and their tick counters.
        resetEffects();

        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = 0;
            cooldownTicks[i] = 0;
        }
    }

    public final void castHeldSkills() {
        for (int i = 0; i < cooldowns.length; i++) {
            // Each slot's tick counter runs every frame and wraps to 0 once past 400. A cooldown
            // drops by one on ticks divisible by 15.
            ++cooldownTicks[i];

            if ((cooldowns[i] > 0) && (cooldownTicks[i] % 15 == 0)) {
                --cooldowns[i];
            }

            if (cooldownTicks[i] > 400) {
                cooldownTicks[i] = 0;
            }
        }

        // Walking needs fire released, the hero ready and idle, and no attack cooldown. Several
        // held directions each call tryMove in order, so the last one sets the final heading.
        if ((!fireHeld) &&
                (this.isReady() && (this.isIdle()) &&
                        (attackCooldown <= 0))) {

            if (upHeld) {
                this.tryMove((byte) 0);
            }

            if (downHeld) {
                this.tryMove((byte) 1);
            }

            if (leftHeld) {
                this.tryMove((byte) 2);
            }

            if (rightHeld) {
                this.tryMove((byte) 3);
            }
        }
    }

    public final void respawn() {
        // Sets scene state 2, refills hp and mana, clears effects and makes the hero visible, then
        // adds effect array {8, 50, 0}.
        GameScreen.sceneState = 2;
        this.mana = this.getMaxMana();
        this.priority = this.getMaxHp();
        this.resetEffects();
        this.setVisible(true);
        int[] steps = new int[3];

        steps[0] = 8;

        steps[1] = 50;
        this.addEffect(steps, false);
    }

    // --- Equipment and stats ---

    public final int getMaxHp() {
        // For example, 228 from tier 1 level 1, plus 20 hpBonus, plus level stat 4 of 3 times a
        // gain of 5 gives 263 when config slot 2 is 0.
        return (maxHpCache + Hero.config.values[2]) + hpBonus +
                (this.getLevelStat(4) *
                        com.game.effect.Skill.getLevelGain(4));
    }

    public final int getMaxMana() {
        // Built like getMaxHp from baseMana, config slot 3, mpBonus and level stat 5.
        return (baseMana + Hero.config.values[3]) + mpBonus +
                (this.getLevelStat(5) * com.game.effect.Skill.getLevelGain(5));
    }

    public final int getEvasion() {
        int value = Hero.config.values[4];
        return evasion + value;
    }

    public final int getCritChance() {
        // The sum is capped at 100. With chanceRate 100 from the constructor, any non-negative
        // slot 6 gives 100.
        int chance = this.chanceRate + config.values[6];
        int capped = 100;
        if (chance <= 100) {
            capped = chance;
        }

        return capped;
    }

    public final int getAccuracy() {
        return this.accuracyBase + Hero.config.values[5];
    }

    public final int getSpeedBonus() {
        int value = Hero.config.values[20];
        value = this.hasEffect(11) ? (value + 75) : value;
        return value + ((this.getLevelStat(8)) * com.game.effect.Skill.getLevelGain(8));
    }

    public final int getEvadeBonus() {
        int value = Hero.config.values[21];
        value = this.hasEffect(12) ? (value + 75) : value;
        return value + ((this.getLevelStat(8)) * com.game.effect.Skill.getLevelGain(8));
    }

    public final int getBlockBonus() {
        int value = Hero.config.values[22];
        value = this.hasEffect(13) ? (value + 75) : value;
        return value + ((this.getLevelStat(8)) * com.game.effect.Skill.getLevelGain(8));
    }
}
