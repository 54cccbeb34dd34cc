/*
 * Keeps the battle state of a scripted sprite and advances it each tick. Script commands enter
 * through readJump, readAttack and readSpawn, which only set fields. tickMove then drives the
 * vertical jump and its landing hits. tickStun resolves a pending style-3 attack, counts stun down
 * and applies knockback. onMessage, onGetDotted and onPutDotted let the script engine read and
 * write these fields by slot offset or by a one-character name. addHit queues floating damage
 * numbers, and drawHits, drawEffects and drawPath render the hitNumbers, skillEffects and path
 * that the tick and command methods fill.
 */
package com.game.battle;

import com.game.effect.SkillEffect;
import com.game.sprite.PathScanner;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Point;
import com.game.sprite.Rect;
import com.game.sprite.Slot;
import com.game.sprite.Sprite;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Image;

public class Mob extends Sprite {
    public int altitude;
    int moveRange;
    public int spawnLevel;

    /**
     * Waypoints added by addPath. readSpawn stores int[6] entries of x, y, a value from argument 3
     * or offsets, baseHeight, walk step and a wait value, and drawPath reads the first two of each
     * as view-relative coordinates.
     */
    Vector path = new Vector();
    Vector trail = new Vector();
    int pathIdx = 0;
    boolean pendingAttack;
    public Command hitCommand;
    public Command attackCommand;

    boolean alive = true;
    int scriptState = 0;
    byte baseHeight;
    byte[] stepKinds = new byte[4];
    /**
     * Maps one-character strings to Npc instances for onGetDotted and onPutDotted; a key with no
     * entry reads as 0 and ignores writes.
     */
    Hashtable nameMap = new Hashtable();
    byte knockDir;
    boolean alertOn = false;
    boolean[] immunities = new boolean[4];
    boolean[] stepDone = new boolean[4];
    byte stun;
    boolean busy;
    byte repeatMode;
    /**
     * Indexed by hit style: the images used for styles 0, 1 and 3 are strips of ten equal-width
     * digits drawn through drawNumber, while style 2 is drawn as one whole image.
     */
    public static Image[] hitDigits = new Image[4];
    Vector skillEffects = new Vector();
    /**
     * Each entry is int[]{style, amount, worldX, worldY} from addHit; drawHits raises worldY and
     * drops the entry once it has risen far enough.
     */
    private Vector hitNumbers = new Vector();
    boolean stepping;
    boolean stepPending;
    int stepIdx;
    int stepHalf;
    int pauseTime = 0;
    boolean isFlying;
    int pauseTimer = 100;
    boolean showPath;
    byte stun2;
    /**
     * Distance of the next knockback step; tickStun halves it after each move, so 0 means no
     * knockback is running.
     */
    int knockDistance = 0;
    byte idleTicks;
    Rect sightBox;
    Rect sightArea;
    public int scale3;
    boolean skipAttack;
    int stepTotal;
    /**
     * Range for the random value readSpawn uses when its command gives none; it is only consulted
     * when offsets[1] is above 1 and must be set before readSpawn runs.
     */
    int[] offsets;
    public int delay;
    int targetX;
    int targetY;
    int cooldown;
    byte heading;
    boolean enabled;
    int pathCount;
    boolean stopped;
    Rect patrolArea;
    Rect attackRangeX;
    Rect attackRangeY;
    byte stunEnd;
    boolean locked = false;
    int remaining;
    boolean sleeping;
    boolean eventActive;
    boolean active;
    /**
     * Ticks left until the landing hit check in tickMove; it is loaded from delayReset on landing,
     * and a reset of 0 means the check never fires.
     */
    private int delayTimer;
    PathScanner target;
    int rangeLimit;
    int maxAggro;
    public boolean isFixed;
    byte walkStep;
    byte turnMode;
    private byte knockMode;
    int boundBottom;
    int distanceX;
    int stepDelta;
    int distanceY;
    int waitX;
    int waitY;
    boolean pullTarget;
    public int level;
    private int delayReset;
    int boundRight;
    int waitLimit;
    int waitCount;
    int boundTop;
    int boundLeft;
    boolean refreshOnEnd;
    int waitTimeX;
    int waitTimeY;
    /**
     * Both distance fields must be below this for a landing hit; readJump sets it from command
     * argument 1.
     */
    int landingRange = 0;
    int chanceRate;
    int typeId;
    public byte facing2;
    private String label = "";

    /**
     * Both constructors set the same defaults, so a change to one must be copied into the other.
     */
    public Mob() {
        this.sightBox = new Rect();
        this.sightArea = new Rect();
        this.skipAttack = false;
        this.patrolArea = new Rect();
        this.attackRangeX = new Rect();
        this.attackRangeY = new Rect();
        this.delayTimer = 0;
        this.delayReset = 0;
        this.stepping = false;
        this.stepPending = false;
        this.refreshOnEnd = false;
        this.scale3 = 1;
        this.pathCount = 0;
        this.delay = 0;
        this.enabled = true;
        this.stepKinds = new byte[4];
        this.immunities = new boolean[4];
        this.cooldown = 0;
        this.waitLimit = 0;
        this.waitCount = 0;
        this.maxAggro = 75;
        this.turnMode = 0;
        this.idleTicks = (byte) 30;
        this.chanceRate = 100;
        this.active = false;
        this.moveRange = 3;
        this.sleeping = false;
        this.alertOn = false;
        this.busy = false;
        this.isFixed = false;
    }

    public Mob(String sheet) {
        super(sheet);
        this.sightBox = new Rect();
        this.sightArea = new Rect();
        this.skipAttack = false;
        this.patrolArea = new Rect();
        this.attackRangeX = new Rect();
        this.attackRangeY = new Rect();
        this.delayTimer = 0;
        this.delayReset = 0;
        this.stepping = false;
        this.stepPending = false;
        this.refreshOnEnd = false;
        this.scale3 = 1;
        this.pathCount = 0;
        this.delay = 0;
        this.enabled = true;
        this.stepKinds = new byte[4];
        this.immunities = new boolean[4];
        this.cooldown = 0;
        this.waitLimit = 0;
        this.waitCount = 0;
        this.maxAggro = 75;
        this.turnMode = 0;
        this.idleTicks = (byte) 30;
        this.chanceRate = 100;
        this.active = false;
        this.moveRange = 3;
        this.sleeping = false;
        this.alertOn = false;
        this.busy = false;
        this.isFixed = false;
    }

    /**
     * Returns 0 or 1 for the vertical directions and 2 or 3 for the horizontal ones. A fixed
     * actor, or one whose distanceX is greater than distanceY, always faces sideways.
     */
    private byte chooseDir(Npc npc) {
        if (isFixed) {
            return pickSideDir(npc);
        }
        // Equal distances fall through to the vertical choice.
        if (distanceX > distanceY) {
            return pickSideDir(npc);
        }
        // The direction points from this actor towards npc: 0 when npc is above, 1 when it is
        // level or below; knock uses the same order of 0 up, 1 down, 2 left, 3 right.
        if (npc.position.y < position.y) {
            return (byte) 0;
        }
        return (byte) 1;
    }

    private byte pickSideDir(Npc npc) {
        // An npc at the same x counts as being to the right, giving 3.
        if (npc.position.x < position.x) {
            return (byte) 2;
        }
        return (byte) 3;
    }

    /**
     * The result is never below 1: clampSub(9, 4) gives 5, while clampSub(4, 4) and clampSub(2, 4)
     * both give 1.
     */
    public static int clampSub(int value, int subtrahend) {
        if (value > subtrahend) {
            return value - subtrahend;
        }
        return 1;
    }




    @Override
    public final int onGetDotted(char key, String bindingId) {
        // The char key is turned into a one-character string to match nameMap's keys; an unknown
        // key yields 0.
        Npc npc = (Npc) this.nameMap.get(new StringBuilder().append(key).toString());
        if (npc != null) {
            return npc.scriptHandler.get(bindingId);
        }

        return 0;
    }

    @Override
    public final void onPutDotted(char key, String bindingId, int value) {
        // Writes for a key with no nameMap entry are dropped.
        Npc npc = (Npc) this.nameMap.get(new StringBuilder().append(key).toString());
        if (npc != null) {

            npc.scriptHandler.put(bindingId, value);

        }
    }

    /**
     * A steps value of 0 repeats without limit. Any other value sets how many knock steps remain before
     * the knockback ends.
     */
    public final void startKnockback(int distance, byte dir, int steps, int mode) {
        knockDistance  = distance;
        knockDir = dir;
        // With steps 0, remaining keeps any old value, but repeatMode 0 stops tickStun from
        // counting it down.
        if (steps == 0) {
            repeatMode = (byte) 0;
        } else {
            repeatMode = (byte) 1;
            remaining = steps;
        }
        // knockMode picks the PathScanner scan that tickStun uses: 2 means scanBack, 1 or 3 means
        // distanceToActor, and anything else means scanOpen.
        knockMode = (byte) mode;
    }

    public final void onHit(int state) {
        // A locked actor keeps its pose; otherwise pauseTimer restarts at 0.
        if (!locked) {
            setPose(state);
            pauseTimer = 0;
        }
    }

    final void faceTo(Npc npc) {
        // pickDir always reduces to chooseDir, so this turns the actor towards npc; setHeading
        // ignores it while locked.
        setHeading(pickDir(npc));
    }

    @Override
    public final void triggerScript(int state) {
        // State 1 keeps the script running and rewinds it only when the state changes; any other
        // state rewinds and closes it, even when it equals the current state.
        if (scriptHandler != null) {
            if (scriptState != state) {
                scriptHandler.rewind();
                scriptState = state;
            }
            if (state != 1) {
                scriptHandler.rewind();
                scriptHandler.close();
            }
        }
    }

    @Override
    public final void onMessage(Slot slot, int mode) {
        boolean z = true;
        switch (slot.offset) {
            case 0:
                if (mode == 0) {
                    this.position.x = slot.value;
                    return;
                } else {
                    slot.value = this.position.x;
                    return;
                }
            case 1:
                if (mode == 0) {
                    this.position.y = slot.value;
                    return;
                } else {
                    slot.value = this.position.y;
                    return;
                }
            case 2:
                if (mode == 0) {
                    this.altitude = slot.value;
                    return;
                } else {
                    slot.value = this.altitude;
                    return;
                }
            case 3:
                if (mode == 0) {
                    this.pauseTime = slot.value;
                    return;
                } else {
                    slot.value = this.pauseTime;
                    return;
                }
            case 4:
                if (mode == 0) {
                    this.spriteId = slot.value;
                    return;
                } else {
                    slot.value = this.spriteId;
                    return;
                }
            case 5:
                if (mode == 0) {
                    this.priority = slot.value;
                    return;
                } else {
                    slot.value = this.priority;
                    return;
                }
            case 6:
                if (mode == 0) {
                    this.speed = slot.value;
                    return;
                } else {
                    slot.value = this.speed;
                    return;
                }
            case 7:
                if (mode == 0) {
                    this.scale2 = slot.value;
                    return;
                } else {
                    slot.value = this.scale2;
                    return;
                }
            case 8:
                if (mode == 0) {
                    this.spawnLevel = slot.value;
                    return;
                } else {
                    slot.value = this.spawnLevel;
                    return;
                }
            case 9:
                if (mode == 0) {
                    // The write goes through a byte cast, so 300 is stored as 44.
                    this.scriptState = (byte) slot.value;
                    return;
                } else {
                    slot.value = this.scriptState;
                    return;
                }
            case 10:
                // Gives the direction from this actor to the hero, 0 to 3, as chooseDir returns
                // it.
                slot.value = chooseDir(game);
                return;
            case 11:
                if (mode == 0) {
                    // The write goes through onHit, so it is ignored while the actor is locked.
                    onHit(slot.value);
                    return;
                } else {
                    slot.value = getPoseIndex();
                    return;
                }
            case 12:
                if (mode == 0) {
                    setSequenceWhen(slot.value);
                    return;
                } else {
                    slot.value = getSequenceIndex();
                    return;
                }
            case 13:
                if (mode == 0) {
                    setFrame(slot.value);
                    return;
                } else {
                    slot.value = getFrameIndex();
                    return;
                }
            case 14:
                if (mode == 0) {
                    this.rangeLimit = slot.value;
                    return;
                } else {
                    slot.value = this.rangeLimit;
                    return;
                }
            case 15:
                slot.value = game.activeSkill;
                return;
            case 16:
                if (mode == 0) {
                    this.flag = slot.value;
                    return;
                } else {
                    slot.value = this.flag;
                    return;
                }
            case 17:
                // A read reports 1 when visible and 0 otherwise; a write of exactly 1 shows the
                // sprite and any other value hides it.
                if (mode != 0) {
                    if (!isVisible()) {
                        z = false;
                    }
                    slot.value = z ? 1 : 0;
                    return;
                } else if (slot.value != 1) {
                    z = false;
                }
                setVisible(z);
                return;
            case 18:
                if (mode == 0) {
                    this.typeId = slot.value;
                    return;
                } else {
                    slot.value = this.typeId;
                    return;
                }
            case 19:
                if (mode == 0) {
                    this.mode = (byte) slot.value;
                    return;
                } else {
                    slot.value = this.mode;
                    return;
                }
            case 20:
                if (mode == 0) {
                    this.level = slot.value;
                    return;
                } else {
                    slot.value = this.level;
                    return;
                }
            case 21:
                if (mode == 0) {
                    this.distanceX = slot.value;
                    return;
                } else {
                    slot.value = this.distanceX;
                    return;
                }
            case 22:
                if (mode == 0) {
                    this.distanceY = slot.value;
                    return;
                } else {
                    slot.value = this.distanceY;
                    return;
                }
            case 23:
                if (mode == 0) {
                    return;
                }
                // Reports 1 only when the actor is awake or the hero is in an attack range,
                // cooldown is negative, stun is over and the current animation has reached its
                // end.
                if (!(this.sleeping ? isNearHero() : true) || this.cooldown >= 0 || this.stun > 0 || !isAtEnd()) {
                    z = false;
                }
                if (z) {
                    slot.value = 1;
                    return;
                } else {
                    slot.value = 0;
                    return;
                }
            case 24:
                if (mode == 0) {
                    return;
                }
                Vector objects = ObjectRegistry.getAll();
                int count = objects.size();
                int matched = 0;
                // Each sprite is compared with every name in audio.countedNames, so a name listed
                // twice counts a matching sprite twice.
                for (int i = 0; i < count; i++) {
                    Sprite obj = (Sprite) objects.elementAt(i);
                    for (int j = 0; j < audio.countedNames.length; j++) {
                        if (obj.getResourceName().equals(audio.countedNames[j])) {
                            matched++;
                        }
                    }
                }
                slot.value = matched;
                return;
            case 25:
                if (mode == 0) {
                    return;
                } else {
                    // A read-only copy of altitude, unlike offset 2, which can also be written.
                    slot.value = this.altitude;
                    return;
                }
            case 26:
                if (mode == 0) {
                    return;
                }
                slot.value = 0;
                // All four tests must hold: chanceRate is the threshold for the random roll, and
                // the isNearHero test is what separates this offset from 27.
                if (isNearHero() && this.waitCount > this.waitLimit && this.stun <= 0 && randomBetween(0, 100) < this.chanceRate) {
                    slot.value = 1;
                    return;
                }
                return;
            case 27:
                if (mode == 0) {
                    return;
                }
                slot.value = 0;
                // The same as offset 26 but without the isNearHero test.
                if (this.waitCount > this.waitLimit && this.stun <= 0 && randomBetween(0, 100) < this.chanceRate) {
                    slot.value = 1;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void drawHits(Graphics graphics, int top) {
        // The clip is reset to the full screen first so the numbers are not cut by an earlier
        // clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (this.hitNumbers.size() > 0) {
            for (int i = 0; i < this.hitNumbers.size(); i++) {
                int[] hit = (int[]) this.hitNumbers.elementAt(i);
                // Styles other than 0 and 1 are drawn as a whole image centred on the hit's x.
                if (hit[0] != 0 && hit[0] != 1) {
                    graphics.drawImage(hitDigits[hit[0]], hit[2] - hitDigits[hit[0]].getWidth() / 2, hit[3] - getBodyHeight());
                } else {
                    // The digit count sets the drawn width: 125 has three digits, so with a strip
                    // 100 wide (10 per digit) it spans 30 and starts 15 left of the hit's x.
                    int length = ("" + hit[1]).length();
                    int style = hit[0];
                    // The hero's own numbers always use digit strip 3.
                    if (this == game) {
                        style = 3;
                    }
                    // each digit is a tenth of the digit strip
                    int width = length * (hitDigits[style].getWidth() / 10);
                    drawNumber(graphics, hitDigits[style], hit[1], hit[2] - width / 2, hit[3] - getBodyHeight());
                }
                // Each call lifts the number 3 pixels, and it is removed once it rises more than
                // 30 above top.
                hit[3] -= 3;
                if (hit[3] < top - 30) {
                    this.hitNumbers.removeElementAt(i);
                }
            }
        }
    }

    final void drawEffects(Graphics graphics, int x, int y, int layer) {
        if (this.skillEffects.size() > 0) {
            for (int i = 0; i < this.skillEffects.size(); i++) {
                SkillEffect effect = (SkillEffect) this.skillEffects.elementAt(i);
                // Layer 0 draws only effects with flag 0 and layer 1 only those with a flag above
                // 0, so calling both layers paints each effect once; an effect with a negative
                // flag is drawn on neither.
                boolean onLayer = layer == 0 && effect.flag == 0;
                if (layer == 1 && effect.flag > 0) {
                    onLayer = true;
                }
                if (onLayer && effect != null) {
                    int drawY;
                    // Flag 1 is drawn half the body height above y, and flag 2 at the body height
                    // plus 5 above y.
                    switch (effect.flag) {
                        case 0:
                            drawY = y;
                            break;
                        case 1:
                            drawY = y - getBodyHeight() / 2;
                            break;
                        case 2:
                            drawY = y - getBodyHeight() - 5;
                            break;
                        default:
                            drawY = y;
                            break;
                    }
                    effect.paint(graphics, x, drawY);
                    // An effect whose priority has run down to 0 is removed after its final paint,
                    // and i-- keeps the loop from skipping the next effect.
                    if (effect.priority <= 0) {
                        this.skillEffects.removeElement(effect);
                        i--;
                    }
                }
            }
        }
    }

    public final void setRange(int[] data) {
        // An array not of length 2, or a size of 0 or less, leaves the fields unchanged; size 3
        // gives waitX = (3-1)*2+1 = 5.
        if (data.length == 2) {
            int size = data[0];
            int time = data[1];
            if (size > 0) {
                this.waitX = (size - 1) * 2 + 1;
                this.waitTimeX = time;
            }
        }
    }

    public final void setRange2(int[] data) {
        if (data.length == 2) {
            int size = data[0];
            int time = data[1];
            if (size > 0) {
                // Unlike setRange, this does not subtract 1: size 3 gives waitY = 3*2+1 = 7.
                this.waitY = size * 2 + 1;
                this.waitTimeY = time;
            }
        }
    }

    final void readJump(Command cmd) {
        // A jump is refused while altitude is negative, that is, while a jump is still in the air.
        if (!isDead()) {
            // landingRange is cleared before startMove and set again right after from argument 1,
            // with a default of 0.
            this.landingRange = 0;
            // The default step is 1 per tick for 1 tick. tickMove accumulates the steps into
            // altitude.
            int[] step = cmd.getIntsFilled(0, 3, 1);
            startMove(step[0], step[1]);
            this.landingRange = cmd.getIntOr(1, 0);
            // delayReset defaults to 1, so the landing hit check fires on the tickMove call after
            // touchdown.
            this.delayReset = cmd.getIntOr(2, 1);
            this.refreshOnEnd = cmd.isTrue(3);
            // The landing position defaults to -1, -1, and tickMove only moves the actor when both
            // values are above 0.
            int[] landing = cmd.getIntsFilled(4, 2, -1);
            this.targetX = landing[0];
            this.targetY = landing[1];
            // The script stays paused for the whole jump, and tickMove rewinds it on landing.
            if (this.refreshOnEnd) {
                this.scriptHandler.pause();
            }
        }
    }

    public final void setWalkStep(int value) {
        // The byte cast wraps large values before the clamp: 200 becomes -56 and is stored as 0.
        this.walkStep = (byte) value;
        if (this.walkStep < 0) {
            this.walkStep = 0;
        }
    }

    public final void addHit(int type, int amount) {
        // Nothing is recorded for a non-positive amount or while an effect tagged 8 is active.
        if (amount > 0 && !hasEffect(8)) {
            int style;
            switch (type) {
                case 0:
                case 1:
                case 3:
                    // Types 0, 1 and 3 scale the amount by type+1, so an amount of 10 becomes 10,
                    // 20 or 40.
                    amount *= type + 1;
                    style = 0;
                    break;
                case 2:
                    style = 1;
                    break;
                case 5:
                    style = 2;
                    break;
                default:
                    style = 0;
                    break;
            }
            // Only non-hero actors lose the amount from priority; the hero's number is still
            // shown.
            if (this != game) {
                this.priority -= amount;
            }
            Point worldPos = getWorldPosition();
            // The number starts at the world position the actor has when hit, and drawHits moves
            // it up from there.
            this.hitNumbers.addElement(new int[]{style, amount, worldPos.x, worldPos.y});
        }
    }

    public final void tickStun() {
        // A pending style-3 attack from readAttack lands here once the scanner's cursor is an
        // eventMode 0 sprite; it stays pending while that target is inactive.
        if (this.target != null && this.target.cursor != null && this.target.cursor.eventMode == 0 && this.pendingAttack) {
            Npc target = (Npc) this.target.cursor;
            if (!target.inactive) {
                onCollide(target);
                if (this.pullTarget) {
                    target.sufferAttack((Npc) this);
                }
                this.pendingAttack = false;
            }
        }
        // stun counts down by one per tick, and onMessage offsets 23, 26 and 27 report not ready
        // until it reaches 0.
        if (this.stun > 0) {
            this.stun--;
        }
        if (this.knockDistance > 0) {
            int scanResult;
            if (this.stunEnd >= 0) {
                setPose(this.stunEnd);
            }
            // statusFlag is raised only for the hero, and only around the scan call.
            if (this == game) {
                game.statusFlag = true;
            }
            if (this.knockMode == 2) {
                scanResult = this.target.scanBack(this.knockDir, this.knockDistance);
            } else if (this.knockMode == 1 || this.knockMode == 3) {
                scanResult = this.target.distanceToActor(this.knockDir, this.knockDistance);
            } else {
                scanResult = this.target.scanOpen(this.knockDir, this.knockDistance);
            }
            if (this == game) {
                game.statusFlag = false;
            }
            // A scan result of 0 or less ends the knockback without moving.
            if (scanResult <= 0) {
                this.knockDistance = 0;
                return;
            }
            this.knockDistance = scanResult;
            knock(this.knockDir, this.knockDistance);
            // Halving shrinks each step: if every scan returns the full distance, 8 moves as 8, 4,
            // 2 and 1, then stops because 1/2 is 0.
            this.knockDistance /= 2;
            // With a step count from startKnockback, remaining cuts the run short: a distance of 8
            // with 2 steps moves 8 and then 4, then clears knockDistance and stunEnd.
            if (this.remaining > 0 && this.repeatMode == 1) {
                this.remaining--;
                if (this.remaining == 0) {
                    this.knockDistance = 0;
                    this.stunEnd = -1;
                }
            }
        }
    }

    public final void knock(int dir, int distance) {
        // dir selects up, down, left or right in that order; a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        int[] up = new int[]{0, -distance};
        int[] down = new int[]{0, distance};
        int[] left = new int[]{-distance, 0};
        int[] right = new int[]{distance, 0};
        moveBy(new int[][]{up, down, left, right}[dir][0], new int[][]{up, down, left, right}[dir][1]);
    }

    public final boolean hasEffect(int filter) {
        int i = 0;
        boolean found = false;
        // Setting i to the size ends the loop at the first match.
        while (i < this.skillEffects.size()) {
            if (((SkillEffect) this.skillEffects.elementAt(i)).tag == filter) {
                found = true;
                i = this.skillEffects.size();
            }
            i++;
        }
        return found;
    }

    public final SkillEffect findEffect(int filter) {
        int i = 0;
        SkillEffect result = null;
        // Returns the first effect with the given tag, or null when none matches.
        while (i < this.skillEffects.size()) {
            result = (SkillEffect) this.skillEffects.elementAt(i);
            if (result.tag == filter) {
                return result;
            }
            i++;
        }
        return null;
    }

    public final void startMove(int step, int steps) {
        // stepping drives the climb phase of tickMove and stepPending drives the descent and
        // landing; both must be set for a jump to finish.
        this.stepping = true;
        this.stepPending = true;
        this.stepDelta = step;
        this.stepTotal = steps;
        this.stepIdx = 0;
        this.stepHalf = 0;
        // Starting away from altitude 0 makes the descent halve altitude instead of subtracting
        // stepDelta.
        if (altitude != 0) {
            this.stepHalf = 1;
        }
    }

    public final boolean isDead() {
        // Only a negative altitude counts as dead. The jump code drives altitude below 0 while airborne.
        return this.altitude < 0;
    }

    public final void tickMove() {
        // Trace for startMove(-4, 3) from altitude 0: three ticks take altitude to -4, -8 and -12.
        // On the fourth tick stepping ends and the same call subtracts -4 to give -8, then the
        // next ticks give -4 and 0, when the jump lands and delayTimer is loaded.
        if (this.stepping) {
            // stepIdx counts up to stepTotal; a stepTotal of 0 ends the climb on the first call
            // without changing altitude.
            if (this.stepIdx >= this.stepTotal) {
                this.stepping = false;
            } else {
                this.stepIdx++;
                this.altitude += this.stepDelta;
            }
        }
        if (this.delayTimer > 0) {
            this.delayTimer--;
            // When the delay expires, the landing resolves hits against every eventMode 0 sprite
            // within landingRange on both axes; another actor's landing resolves against the hero only.
            if (this.delayTimer == 0) {
                Vector cells = ObjectRegistry.getAll();
                int count = cells.size();
                for (int i = 0; i < count; i++) {
                    Sprite obj = (Sprite) cells.elementAt(i);
                    // Only pairs that involve the hero are tested: an actor's landing checks the
                    // hero, and the hero's landing checks every other eventMode 0 sprite.
                    if (obj.eventMode == 0 && obj != this && (this == game || obj == game)) {
                        Npc npc = (Npc) obj;
                        if (this != game) {
                            // For an actor's landing, the actor's own distanceX and distanceY
                            // decide the hit; out of range it only passes attackCommand to the
                            // hero's setHitCommand and to Hero.shakeMap.
                            if (this.distanceX < this.landingRange && this.distanceY < this.landingRange) {
                                game.sufferAttack((Npc) this);
                                onCollide(npc);
                            } else {
                                game.setHitCommand(this.attackCommand);
                                Hero.shakeMap(this.attackCommand);
                            }
                        } else if (npc.distanceX < this.landingRange && npc.distanceY < this.landingRange && npc.isSolid()) {
                            npc.sufferAttack(game);
                            if (!npc.visible3) {
                                onCollide(npc);
                            }
                        }
                    }
                }
            }
        }
        if (!this.stepping && this.stepPending) {
            // The landing point is applied on every descent tick until the jump lands.
            if (this.targetX > 0 && this.targetY > 0) {
                setPosition(this.targetX, this.targetY);
            }
            if (this.stepHalf == 1) {
                // Integer halving truncates towards zero, so a descent from -12 runs -6, -3, -1, 0
                // and always lands.
                this.altitude /= 2;
            } else {
                this.altitude -= this.stepDelta;
            }
            // Any altitude at or above 0 counts as landed and is snapped to 0.
            if (this.altitude >= 0) {
                this.stepPending = false;
                this.altitude = 0;
                if (!this.refreshOnEnd || this.scriptHandler == null) {
                    this.delayTimer = this.delayReset;
                } else {
                    this.scriptHandler.rewind();
                    this.delayTimer = this.delayReset;
                }
            }
        }
    }

    public final byte getHeading() {
        return this.heading;
    }

    final void drawPath(Graphics graphics) {
        if (this.showPath) {
            graphics.setColor(16711680);
            // Path points are view-relative, so the view origin is added to each; the first
            // segment starts at the actor's world position.
            for (int i = 0; i < this.path.size(); i++) {
                Point view = worldMap.getView();
                if (i == 0) {
                    int[] first = (int[]) this.path.elementAt(0);
                    Point start = getWorldPosition();
                    graphics.drawLine(start.x, start.y, first[0] + view.x, first[1] + view.y);
                } else {
                    int[] from = (int[]) this.path.elementAt(i - 1);
                    int[] to = (int[]) this.path.elementAt(i);
                    graphics.drawLine(from[0] + view.x, from[1] + view.y, to[0] + view.x, to[1] + view.y);
                }
            }
        }
    }



    final void setSequence(int state, boolean vary) {
        // Changing sequence drops any stored trail.
        this.trail.removeAllElements();
        this.heading = (byte) state;
        int actionCount = getActionCount();
        // A fixed actor always uses sequence 0, mirrored only for heading 3.
        if (this.isFixed) {
            if (state == 3) {
                setSequenceMirrored(0, true);
            } else {
                setSequenceMirrored(0, false);
            }
        } else if ((actionCount < 4 && state < 3) || actionCount > 3 || vary) {
            setSequenceMirrored(state, false);
        } else {
            setSequenceMirrored(2, true);
        }
    }

    public final boolean isTargetable() {
        return isSolid();
    }
    final boolean isIdle() {
        // Idle means no jump is still descending and no effect tagged 6 is active.
        return !this.stepPending && !hasEffect(6);
    }
    public final void setHeading(int state) {
        // Ignored while locked; otherwise pauseTimer restarts at 0, as in onHit.
        if (!this.locked) {
            setSequence(state, false);
            this.pauseTimer = 0;
        }
    }
    public final int getWalkStep() {
        // Only non-hero actors get the bonus from an effect tagged 16.
        if (this != game) {
            SkillEffect stepEffect = findEffect(16);
            if (stepEffect != null) {
                return this.walkStep + stepEffect.getValue();
            }
        }
        return this.walkStep;
    }
    public final boolean isNearHero() {
        // True when the hero's position is inside either attack rectangle.
        return this.attackRangeX.containsPoint(game.position) || this.attackRangeY.containsPoint(game.position);
    }

    /**
     * Every branch returns chooseDir(npc), so the result never depends on the attackRangeX or attackRangeY
     * checks.
     */
    private int pickDir(Npc npc) {
        if (this.attackRangeX.containsPoint(npc.position)) {
            return chooseDir(npc);
        }
        if (this.attackRangeY.containsPoint(npc.position)) {
            return chooseDir(npc);
        }
        return chooseDir(npc);
    }

    public final void addPath(int[] path) {
        this.path.addElement(path);
    }

    final void readAttack(Command cmd) {
        // A step count of 0 is replaced by the number of halvings that bring the distance to 0, so
        // 8 gives 4 (8, 4, 2, 1), matching how tickStun halves knockDistance; a distance of 0
        // gives 1.
        int[] params = cmd.getIntsCount(0, 2);
        if (params[1] == 0) {
            int value = Math.abs(params[0]);
            for (int i = 1; i < 100; i++) {
                value /= 2;
                if (value <= 0) {
                    params[1] = i;
                    i = 100;
                }
            }
        }
        // style becomes knockMode and picks the scan in tickStun; style 3 also queues a pending
        // attack.
        byte style = (byte) cmd.getIntOr(1, 0);
        byte out = this.heading;
        // a negative distance pushes in the opposite direction
        if (params[0] < 0) {
            // Reversal table: heading 2 becomes 3, 3 becomes 2, 0 becomes 1 and 1 becomes 0; a
            // heading outside 0 to 3 falls back to 0.
            byte[] cur = new byte[]{2, 3, 0, 1};
            byte[] rev = new byte[]{3, 2, 1, 0};
            byte index = 0;
            while (true) {
                if (index >= cur.length) {
                    out = (byte) 0;
                    break;
                }
                if (this.heading == cur[index]) {
                    out = rev[index];
                    break;
                }
                index = (byte) (index + 1);
            }
            params[0] = -params[0];
        }
        startKnockback(params[0], out, params[1], style);
        cmd.getIntsCount(1, 2);
        // stun defaults to 0 and stunEnd to -1, which tickStun treats as no pose change during
        // knockback.
        this.stun = (byte) cmd.getIntOr(2, 0);
        this.stunEnd = (byte) cmd.getIntOr(3, -1);
        this.pullTarget = cmd.isTrue(4);
        if (style == 3) {
            this.pendingAttack = true;
        }
    }

    public final void readSpawn(Command cmd) {
        // pathIdx restarts at 0, but existing path entries are kept and the new one is appended.
        this.pathIdx = 0;
        int kind = cmd.getIntOr(0, 0);
        int[] offset = cmd.getIntsCount(1, 2);
        int[] off = cmd.getIntsCount(2, 2);
        int[] params = new int[6];
        // Kind 0 adds off to offset, kind 1 first rotates off by the direction to the hero, and
        // any other kind leaves x and y at 0.
        switch (kind) {
            case 0:
                params[0] = offset[0] + off[0];
                params[1] = offset[1] + off[1];
                break;
            case 1:
                int[] tmp = new int[2];
                // Example with offset (100, 50) and off (10, 0): direction 0 gives (110, 50), 1
                // gives (90, 50), 2 gives (100, 40) and 3 gives (100, 60).
                switch (pickDir(game)) {
                    case 0:
                        tmp[0] = offset[0] + off[0];
                        tmp[1] = offset[1] + off[1];
                        break;
                    case 1:
                        tmp[0] = offset[0] - off[0];
                        tmp[1] = offset[1] - off[1];
                        break;
                    case 2:
                        tmp[0] = offset[0] + off[1];
                        tmp[1] = offset[1] - off[0];
                        break;
                    case 3:
                        tmp[0] = offset[0] - off[1];
                        tmp[1] = offset[1] + off[0];
                        break;
                }
                params[0] = tmp[0];
                params[1] = tmp[1];
                break;
        }
        params[2] = cmd.getIntOr(3, 0);
        // Without a positive value from argument 3, a random one is drawn from offsets, but only
        // when offsets[1] is above 1.
        if (params[2] <= 0 && this.offsets[1] > 1) {
            params[2] = randomInRange(this.offsets);
        }
        params[3] = this.baseHeight;
        params[4] = cmd.getIntOr(4, 0);
        if (params[4] <= 0) {
            params[4] = getWalkStep();
        }
        params[5] = cmd.getIntOr(5, 0);
        // Any positive argument 5 is replaced by waitLimit + 1, which is 1 with the default
        // waitLimit of 0; zero or less stores -1.
        if (params[5] > 0) {
            params[5] = 1 + this.waitLimit;
        } else {
            params[5] = -1;
        }
        addPath(params);
        this.delay = 1000;
    }

}
