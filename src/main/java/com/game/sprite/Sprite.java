/*
 * Animated, drawable game objects built on BaseScreen. loadSheet fetches a SpriteSheet from a
 * shared static cache or builds it fresh, setPose picks one of its action sets, and setSequence
 * picks a region of frame entries within that set. Each updateFrame call then draws the current
 * body and steps the animation timers. Collision queries move the current frame's attack box to
 * position and compare it with another sprite's body or with the hitBox from that sprite's last
 * updateFrame. setPose and setSequence read the sheet, so one must be loaded first; loadSheet
 * itself applies pose 0.
 */
package com.game.sprite;

import java.util.Hashtable;

/**
 * Sprite plays frame-indexed animations from a sheet loaded by SpriteSheet. updateFrame draws one
 * frame per call and advances the frame timer, the pause counter, the blink countdown and the
 * cooldown.
 */
public class Sprite extends BaseScreen {
	private int bodyIndex;
	/**
	 * Regions of the current pose; setSequence picks one by sequenceIndex.
	 */
	private RegionList actionSet;
	private Region currentAction;
	private Body currentFrame;
	private static final byte[] frameOrder = { 0, 5, 3, 6, 2, 7, 1, 4 };
	/**
	 * Last valid frame index of currentAction, kept in step by setSequence.
	 */
	private int endFrame;
	private String resourceName;
	private boolean finished;
	public int speed;
	public int x;
	public int y;
	public int boundsPadding;
	public int offsetX;
	public int offsetY;
	public int tag;
	public int spriteId;
	public int loadOrder;
	public byte mode;
	public SceneContext scriptHandler;
	private byte blinkInterval;
	String label;
	private int frameIndex;
	public boolean visible2;
	public boolean boundsCheck;
	public int eventMode;
	public int flag;
	public int scale2;
	/**
	 * World position used by collision, bounds and hit-box checks; drawing uses the point passed
	 * to updateFrame instead.
	 */
	public Point position;
	public int priority;
	public String prefix;
	private int hitEffect;
	private int hitDuration;
	private int hitAmount;
	private int hitChance;
	/**
	 * Last view offset read from worldMap, refreshed by updateFrame and isOnScreen.
	 */
	private Point offset;
	private Rect hitBox;
	private int collisionHeight;
	private int blinkTicks;
	private boolean showBodyBox;
	private boolean showAttackBox;
	private boolean showHitBox;
	private boolean showTouchBoxes;
	/**
	 * Loop segment {start frame, end frame, repeats}, played out by updateFrame; all -1 means no
	 * loop.
	 */
	private int[] anchors;
	private boolean mirrored;
	/**
	 * Starts at -1 so the first setPose always applies, since setPose skips an unchanged pose.
	 */
	private int poseIndex;
	private byte sequenceIndex;
	private int orientation;
	private int lastFrameIdx;
	private int timeOffset;
	private int screenMargin;
	private boolean active;
	private boolean solid;
	private boolean blocked;
	private boolean atEnd;
	private boolean frameReady;
	private short pauseCounter;
	private boolean pausing;
	private byte frameTick;
	private int cooldownLength;
	/**
	 * Counts down from cooldownLength once per updateFrame; isActive stays false until it reaches
	 * zero.
	 */
	private int cooldown;
	/**
	 * Screen point of the last draw, the screen centre until then; indexAt, hitTest and
	 * getOriginAt measure from it.
	 */
	private Point origin;
	static boolean debugMode;
	/**
	 * Bumped by every loadSheet and copied into loadOrder.
	 */
	private static int cacheGeneration = 0;
	/**
	 * Sheets keyed by resource name and shared by every sprite that loads that name with cacheMode
	 * 1, so a change to a cached sheet shows in all of them.
	 */
	private static Hashtable sheetCache = new Hashtable();
	/**
	 * Image entries are keyed by path and hold NamedImage wrappers. With cacheMode 1 an entry is
	 * stored even when the image came back null.
	 */
	private static Hashtable imageCache = new Hashtable();
	private SpriteSheet sheet = null;
	private static boolean noDraw = false;

	public Sprite() {
		this.visible2 = false;
		this.boundsCheck = false;
		this.eventMode = 0;
		this.flag = 0;
		this.scale2 = 1;
		this.position = new Point();
		this.priority = 10;
		this.prefix = "";
		this.hitEffect = 0;
		this.hitDuration = 0;
		this.hitAmount = 0;
		this.hitChance = 0;
		this.offset = new Point();
		this.hitBox = new Rect();
		this.collisionHeight = 3;
		this.blinkTicks = 0;
		this.showBodyBox = false;
		this.showAttackBox = false;
		this.showHitBox = false;
		this.showTouchBoxes = false;
		this.anchors = new int[] { -1, -1, -1 };
		this.mirrored = false;
		this.poseIndex = -1;
		this.sequenceIndex = -1;
		this.orientation = 0;
		this.lastFrameIdx = 0;
		this.timeOffset = 0;
		this.screenMargin = 80;
		this.active = true;
		this.solid = true;
		this.blocked = false;
		this.atEnd = false;
		this.frameReady = true;
		this.pauseCounter = 0;
		this.pausing = false;
		this.frameTick = 0;
		this.cooldownLength = 0;
		this.cooldown = 0;
		this.origin = new Point();
	}

	/**
	 * 'f' events reach onScript only when eventMode is 1. 'h' stores the value in the game's
	 * script handler. Every other prefix goes to onPutDotted.
	 */
	final void putDotted(char prefix, String payload, int value) {
		switch (prefix) {
		case 'f':
			if (this.eventMode == 1) {
				onScript(payload, value);
			}
			break;
		case 'h':
			game.scriptHandler.put(payload, value);
			break;
		default:
			onPutDotted(prefix, payload, value);
			break;
		}
	}

	public void triggerScript(int state) {
	}

	public final void setSequenceMirrored(int sequence, boolean mirrored) {
		setSequenceWhen(sequence);
		this.mirrored = mirrored;
	}

	public final void updateFrame(javax.microedition.graphics.Graphics g, Point point) {
		int px = point.x;
		int py = point.y;
		this.offset = worldMap.getView();
		updateFrame(g, px + this.offset.x, py + this.offset.y);
	}

	public final void updateFrame(javax.microedition.graphics.Graphics g, int x, int y) {
		if (this.lastFrameIdx != this.frameIndex) {
			this.lastFrameIdx = this.frameIndex;
		}
		this.origin.setPosition(x, y);
		// Drawing, frame stepping, the hit box and the pause countdown run only while an action
		// with frames is set and the sprite is visible; the cooldown and blink below count down on
		// every call.
		if ((this.currentAction != null) && (frameCount() > 0) && (isVisible())) {
			// After the last frame is shown frameIndex sits one past endFrame, and it wraps to 0
			// here on the next call.
			if (this.frameIndex > this.endFrame) {
				this.frameIndex = 0;
			}
			// each entry holds the body index in the hundreds and the delay in the units digit
			drawFrame(g, this.currentAction.indices[this.frameIndex] / 100, x, y);
			this.offset = worldMap.getView();
			Rect body = this.currentFrame.body;
			// The hit box is a strip collisionHeight tall and as wide as the body, centred on the
			// sprite's feet.
			this.hitBox.setPosition(this.position.x - body.width / 2, this.position.y - this.collisionHeight);
			this.hitBox.setSize(body.width, this.collisionHeight);
			if (this.showHitBox) {
				this.hitBox.draw(g, this.offset.x, this.offset.y, 65280, "");
				g.setColor(16711680);
				g.strokeRect(x, y, 1, 1);
			}
			if (this.frameReady) {
				this.atEnd = false;
				// With delay d and timeOffset t the frame steps once frameTick reaches d+t. The
				// tick is reset to 0 and then raised to 1 in the same call, so after the first
				// step a delay of 3 advances every third call.
				if (this.frameTick >= this.currentAction.indices[this.frameIndex] % 10 + this.timeOffset) {
					this.frameTick = 0;
					// Example anchors {2,5,3}: stepping off frame 5 sets frameIndex to 1 (raised
					// to 2 below) and repeats to 2; the next time it drops to 1 and the segment is
					// cleared, so frames 2 to 5 play three times in all.
					if ((this.anchors[2] > 0) && (this.anchors[1] >= 0) && (this.frameIndex == this.anchors[1])) {
						if (this.anchors[0] < 0) {
							this.anchors[0] = 0;
						}
						this.frameIndex = (this.anchors[0] - 1);
						this.anchors[2] -= 1;
						if (this.anchors[2] < 2) {
							this.anchors[0] = -1;
							this.anchors[1] = -1;
						}
					}
					// atEnd is cleared at the start of every ready call, so isAtEnd is true only
					// until the next ready updateFrame.
					if (this.frameIndex == this.endFrame) {
						this.atEnd = true;
						this.blocked = false;
					}
					this.frameIndex += 1;
				}
				this.frameTick = ((byte) (this.frameTick + 1));
			}
			// pauseFor holds frame advance by clearing frameReady until this counter reaches zero.
			if (this.pausing) {
				this.pauseCounter = ((short) (this.pauseCounter - 1));
				if (this.pauseCounter == 0) {
					this.frameReady = true;
					this.pausing = false;
				}
			}
		}
		if (this.cooldown > 0) {
			this.cooldown -= 1;
		}
		// The sprite blinks, showing only on ticks where the remaining count is a multiple of
		// blinkInterval. super.setVisible is used here because this class's setVisible would zero the
		// countdown.
		if (this.blinkTicks > 0) {
			this.blinkTicks -= 1;
			if (this.blinkTicks % this.blinkInterval == 0) {
				super.setVisible(true);
			} else {
				super.setVisible(false);
			}
			if (this.blinkTicks <= 0) {
				setVisible(true);
			}
		}
	}

	/**
	 * Clamps the index into range; an empty region keeps the previous action even though
	 * sequenceIndex changes. frameIndex is kept when it is valid in the new region, so a switch
	 * can continue mid-animation. Without force, repeating the current index does nothing.
	 */
	private void setSequence(int index, boolean force) {
		if ((this.sequenceIndex != index) || (force)) {
			if (index > this.actionSet.regions.length - 1) {
				index = this.actionSet.regions.length - 1;
			}
			this.sequenceIndex = ((byte) (index < 0 ? 0 : index));
			if (this.actionSet.regions[this.sequenceIndex].indices.length > 0) {
				this.currentAction = this.actionSet.regions[this.sequenceIndex];
				if ((this.frameIndex > this.currentAction.indices.length - 1) || (this.frameIndex < 0)) {
					this.frameIndex = 0;
				}
			}
			if ((this.currentAction != null) && (frameCount() > 0)) {
				this.endFrame = (frameCount() - 1);
			}
		}
	}

	public final void drawFrame(javax.microedition.graphics.Graphics g, int bodyIndex, int x, int y) {
		draw(g, bodyIndex, x, y, this.mirrored);
	}

	public final void draw(javax.microedition.graphics.Graphics g, int bodyIndex, int x, int y, boolean mirrored) {
		if (mirrored) {
			// Mirrored drawing ignores orientation and builds the mirrored body from the sheet
			// rects.
			this.currentFrame = this.sheet.bodies[bodyIndex].mirror(this.sheet.rects);
		} else {
			this.currentFrame = this.sheet.locate(bodyIndex, this.orientation);
		}
		this.bodyIndex = bodyIndex;
		// Body 0 clears blocked, which lets canAct succeed again.
		if (this.bodyIndex == 0) {
			this.blocked = false;
		}
		if (this.currentFrame != null) {
			// Each part names an image, a rect in that image's rect table, a transform and an
			// offset from x, y.
			for (short part = 0; part < this.currentFrame.imageIndex.length; part++) {
				byte image = this.currentFrame.imageIndex[part];
				short rect = this.currentFrame.rectIndex[part];
				byte transform = this.currentFrame.flips[part];
				int partX = x + this.currentFrame.offsetX[part];
				int partY = y + this.currentFrame.offsetY[part];
				Rect region = this.sheet.rects[image][rect];
				try {
					if (this.sheet.images[image] != null) {
						drawRegion(g, this.sheet.images[image].getImage(), region.x, region.y, region.width, region.height,
								transform, partX, partY);
					}
				} catch (Exception e) {
					System.out.println(new StringBuilder(String.valueOf(this.prefix)).append("=").append(this.tag).append("--")
							.append(e).toString());
				}
			}
			if (this.showBodyBox) {
				this.currentFrame.draw(g, x, y, 0);
			}
			if (this.showAttackBox) {
				this.currentFrame.draw(g, x, y, 1);
			}
			if (this.showTouchBoxes) {
				this.currentFrame.draw(g, x, y, 2);
			}
		}
	}

	/**
	 * Mode 0 moves a copy of the target's body to its position; mode 1 uses the target's hitBox,
	 * already in world coordinates from its last updateFrame. Only a frame with an attack box can
	 * touch.
	 */
	private final boolean checkTouch(Sprite target, int mode) {
		boolean touching = false;
		if ((target != null) && (target.currentFrame != null) && (this.currentFrame != null) && (this.currentFrame.hasAttack)) {
			Rect attack = this.currentFrame.attackBox.copy();
			attack.moveBy(this.position);
			Rect hit = target.currentFrame.body.copy();
			if (mode == 1) {
				hit = target.hitBox;
			} else {
				hit.moveBy(target.position);
			}
			touching = attack.overlaps(hit);
		}
		return touching;
	}

	public final boolean isTouching(Sprite other) {
		return checkTouch(other, 0);
	}

	public boolean canCollide(Sprite other) {
		return true;
	}

	public final boolean contains(Point point) {
		boolean result;
		// boundsCheck chooses the full current body over the thin feet strip.
		if (this.boundsCheck) {
			Rect bounds = this.currentFrame.body.copy();
			bounds.moveBy(this.position);
			result = bounds.containsPoint(point);
		} else {
			result = this.hitBox.containsPoint(point);
		}
		return result;
	}

	public final boolean isTouchingCached(Sprite other) {
		return checkTouch(other, 1);
	}

	/**
	 * Only the size is set: width holds the x distance and height the y distance.
	 */
	public final Rect getDistanceTo(Sprite sprite) {
		Rect rect = new Rect();
		Point p = sprite.position;
		rect.setSize(this.position.distanceX(p), this.position.distanceY(p));
		return rect;
	}

	public final void setPositionArray(int[] coords) {
		if (coords.length == 2) {
			setPosition(coords[0], coords[1]);
		}
	}

	public final void setPoint(Point point) {
		if (point != null) {
			setPosition(point.x, point.y);
		}
	}

	public final void markReady() {
		this.frameReady = true;
	}

	public final void setPoseAndSequence(int pose, int sequence) {
		setPose(pose);
		setSequence(sequence, true);
	}

	@Override
	public final void setTitle(String name) {
		this.prefix = name;
	}

	/**
	 * True once per animation step: frameTick is 1 right after a call that stepped the frame, and
	 * on the very first call. It also needs the sprite active, off cooldown, not paused, not
	 * blocked and on a frame with an attack box.
	 */
	public final boolean canAct() {
		return (isActive()) && (this.currentFrame.hasAttack) && (this.frameTick == 1) && (this.frameReady) && (!this.blocked);
	}

	public final void setShowAttackBox(boolean show) {
		this.showAttackBox = show;
	}

	public final void setSheet(String sheetName) {
		// cacheMode 0 reuses a cached sheet of that name but never stores a new one.
		this.sheet = loadSheet(sheetName, null, 0);
	}

	public void setOffset(int[] offset) {
		if ((offset != null) && (offset.length >= 2)) {
			this.offsetX = offset[0];
			this.offsetY = offset[1];
		}
	}

	public final boolean isActive() {
		return (this.active) && (this.cooldown <= 0);
	}

	/**
	 * The raw flag set by setActive, without the cooldown check of isActive.
	 */
	public final boolean isEnabled() {
		return this.active;
	}

	public final boolean isAtEnd() {
		return this.atEnd;
	}

	public final void setShowBodyBox(boolean show) {
		this.showBodyBox = show;
	}

	public final String getResourceName() {
		return this.resourceName;
	}

	public final Rect getHitBox() {
		return this.hitBox;
	}

	public final boolean isLoaded() {
		boolean loaded = false;
		try {
			loaded = this.sheet.loaded;
		} catch (Exception ex) {
		}
		return loaded;
	}

	public final boolean isReady() {
		return this.frameReady;
	}

	public final Point getPosition() {
		return this.position;
	}

	public final Point getWorldPosition() {
		// Adds the view offset last read by updateFrame or isOnScreen.
		return this.offset != null ? this.position.offset(this.offset.x, this.offset.y) : this.position;
	}

	/**
	 * hitChance acts as a percent chance. When a roll from 0 to 100 exceeds it, the first value is
	 * zeroed. setHitData turns 0 into 100.
	 */
	public final int[] getHitData() {
		// With hitChance 30, a roll of 45 zeroes the effect while a roll of 20 keeps it.
		int random = randomBetween(0, 100);
		int[] data = new int[] { this.hitEffect, this.hitDuration, this.hitAmount };
		if (this.hitChance < random) {
			data[0] = 0;
		}
		return data;
	}

	public final boolean isSolid() {
		return this.solid;
	}

	public final Rect getCurrentBox() {
		return this.currentFrame.body;
	}

	/**
	 * The current frame's attack box in world coordinates, built as in checkTouch.
	 */
	public final Rect getAttackBox() {
		Rect attack = this.currentFrame.attackBox.copy();
		attack.moveBy(this.position);
		return attack;
	}

	public final int getBodyHeight() {
		return this.currentFrame.getBodyHeight();
	}

		public static final void drawRegion(javax.microedition.graphics.Graphics gfx, javax.microedition.graphics.Image image, int x, int y, int regionWidth,
			int regionHeight, int transform, int destX, int destY) {
		// Draws only when the region lies inside the image with non-negative x and y. noDraw skips
		// the draw itself, but the clip is still reset afterwards.
		if ((image != null) && (regionWidth + x <= image.getWidth()) && (regionHeight + y <= image.getHeight())
				&& (x <= image.getWidth()) && (y <= image.getHeight()) && (x >= 0) && (y >= 0)) {
			if (!noDraw) {
				gfx.drawRegion(image, x, y, regionWidth, regionHeight, transform, destX, destY);
			}
			gfx.setClip(0, 0, 2000, 2000);
		}
	}

	/**
	 * Body 0's size plus screenMargin is used as a margin, so sprites slightly outside the view
	 * still count as on screen.
	 */
	public final boolean isOnScreen() {
		// Example: view (-100,-50), screen width 240, margin 80: x1 = 100+240+80 = 420, so a
		// sprite at x 500 is off screen.
		Point bounds = getBounds();
		this.offset = worldMap.getView();
		int x0 = bounds.x + this.sheet.bodies[0].body.width + this.screenMargin;
		int y0 = bounds.y + this.sheet.bodies[0].body.height + this.screenMargin;
		int x1 = Math.abs(this.offset.x) + screenWidth + this.screenMargin;
		int y1 = Math.abs(this.offset.y) + screenHeight + this.screenMargin;
		return (x0 > Math.abs(this.offset.x)) && (y0 > Math.abs(this.offset.y)) && (bounds.x < x1) && (bounds.y < y1);
	}

	public final int getBodyIndex() {
		return this.bodyIndex;
	}

	public final int getPoseIndex() {
		return this.poseIndex;
	}

	public final int getActionCount() {
		return this.actionSet != null ? this.actionSet.regions.length : 0;
	}

	/**
	 * Sums the units digits; entries {1203, 502, 1201} give 3+2+1 = 6 ticks before timeOffset.
	 */
	public final int getTotalDuration() {
		Region action = this.currentAction;
		int total = 0;
		int frameCount = action.indices.length;
		for (int i = 0; i < frameCount; i++) {
			int value = action.indices[i] % 10;
			total += value;
		}
		return total;
	}

	public final byte getSequenceIndex() {
		return this.sequenceIndex;
	}

	public final int getFrameIndex() {
		// frameIndex is raised after drawing, so on a call that stepped the frame this is the
		// index just drawn.
		return this.frameIndex - 1;
	}

	public final Point getBounds() {
		return new Point(this.position.x, this.position.y + this.boundsPadding);
	}

	public final void setFrame(int frame) {
		this.frameIndex = frame;
		// Out-of-range frames fall back to 0, and frame 0 clears atEnd.
		if ((this.frameIndex > frameCount() - 1) || (this.frameIndex < 0)) {
			this.frameIndex = 0;
		}
		if (this.frameIndex == 0) {
			this.atEnd = false;
		}
	}

	public final void setTimeOffset(int value) {
		this.timeOffset = value;
	}

	public final void pauseFor(int ticks) {
		// A pause already running is neither extended nor restarted, and it counts down only on
		// calls where the sprite draws.
		if ((ticks > 0) && (this.pauseCounter == 0)) {
			this.pausing = true;
			this.frameReady = false;
			this.pauseCounter = ((short) ticks);
		}
	}

	public final void setScreenMargin(int margin) {
		this.screenMargin = margin;
	}

	public final void setShowHitBox(boolean show) {
		this.showHitBox = show;
	}

	public final void setResetValue(int value) {
		this.cooldownLength = value;
		this.cooldown = 0;
	}

	public final void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean canSkip() {
		return false;
	}

	@Override
	public final String getTitle() {
		return this.prefix;
	}

	public final void setSolid(boolean solid) {
		this.solid = solid;
	}

	public final void setCollisionHeight(int height) {
		this.collisionHeight = height;
	}

	public final void setOrientation(int direction) {
		// Direction 1 maps to orientation 2, and direction 3 to orientation 1.
		int[] directionMap = { 0, 2, 3, 1 };
		if (direction < directionMap.length) {
			this.orientation = directionMap[direction];
		}
	}

	/**
	 * 'h' looks the payload up in the script handler. Every other prefix goes to onGetDotted.
	 */
	final int getDotted(char prefix, String payload) {
		switch (prefix) {
		case 'h':
			return game.scriptHandler.get(payload);
		}
		return onGetDotted(prefix, payload);
	}

	public int onGetDotted(char prefix, String payload) {
		return 0;
	}

	public final void setPoseArray(int[] poseAndSequence) {
		if (poseAndSequence.length == 2) {
			setPoseAndSequence(poseAndSequence[0], poseAndSequence[1]);
		}
	}

	public void onPutDotted(char prefix, String name, int value) {
	}

	public void onCollide(Sprite other) {
	}

	public void onEvent(Command command) {
	}

	public void onMessage(Slot which, int message) {
	}

	public void onScript(String script, int arg) {
	}

	public final void setAnchors(int[] anchors) {
		if ((anchors != null) && (anchors.length == 3)) {
			// The array itself is kept, not copied, and updateFrame writes into it, so any other
			// holder of it sees the changes.
			this.anchors = anchors;
		}
	}

	public final int indexAt(int x, int y) {
		// Coordinates are taken relative to origin, the point of the last draw.
		return this.sheet.bodies[0].hitTest(x - this.origin.x, y - this.origin.y, this.sheet.rects);
	}

	public final int hitTest(int x, int y, int pose) {
		Body body = this.sheet.bodies[pose];
		// -1 when the chosen body is null.
		return body != null ? body.findTouchBox(x - this.origin.x, y - this.origin.y) : -1;
	}

	public final void setPosition(int x, int y) {
		this.position.setPosition(x, y);
		this.x = x;
		this.y = y;
	}

	public final void moveBy(int dx, int dy) {
		// Only position moves; the public x and y keep the values from the last setPosition.
		this.position.translate(dx, dy);
	}

	public final Point offsetBy(int dx, int dy) {
		return this.position.offset(dx, dy);
	}

	public final Point getOriginAt(int index) {
		Point point = this.sheet.bodies[0].pointAt(index);
		point.translate(this.origin.x, this.origin.y);
		return point;
	}

	@Override
	public void draw(javax.microedition.graphics.Graphics g) {
	}

	public static void clearCaches() {
		// Sprites that already hold a sheet keep it; only later loads see the empty caches.
		sheetCache.clear();
		imageCache.clear();
		cacheGeneration = 5;
		System.gc();
	}

	/**
	 * Example setBlink(4, 3): 12 ticks, shown when 9, 6, 3 or 0 remain, and at 0 setVisible(true)
	 * ends the blink. A delay of 0 gives 0 ticks, so updateFrame never divides by it.
	 */
	public final void setBlink(int count, int delay) {
		this.blinkInterval = ((byte) delay);
		this.blinkTicks = (this.blinkInterval * count);
	}

	public final void setPose(int pose) {
		if ((this.sheet != null) && (this.sheet.poses != null)) {
			if (this.poseIndex != pose) {
				// Out-of-range poses clamp to the first or last one. Anchors are reset and the
				// current sequence is reapplied with force.
				if (pose > this.sheet.poses.length - 1) {
					pose = this.sheet.poses.length - 1;
				}
				this.poseIndex = (pose < 0 ? 0 : pose);
				setAnchors(new int[] { -1, -1, -1 });
				this.actionSet = this.sheet.poses[this.poseIndex];
				setSequence(this.sequenceIndex, true);
				// Gives getters that read currentFrame a body before the first draw.
				this.currentFrame = this.sheet.bodies[0];
			}
		}
	}

	public final void setSequenceWhen(int sequence) {
		if (isLoaded()) {
			setSequence(sequence, false);
		}
	}

	/**
	 * Only a loaded sheet with cacheMode 1 is stored; a cache hit skips the archive entirely. A
	 * load exception is printed, and the pose and origin reset below still runs.
	 */
	private SpriteSheet loadSheet(String name, ResourceArchive archive, int cacheMode) {
		try {
			cacheGeneration += 1;
			this.loadOrder = cacheGeneration;
			this.resourceName = name;
			if (sheetCache.containsKey(this.resourceName)) {
				this.sheet = ((SpriteSheet) sheetCache.get(this.resourceName));
			} else
		{
			this.sheet = new SpriteSheet(this, new StringBuilder(String.valueOf('/')).append(this.resourceName).append(".a").toString(), archive, cacheMode);
			if ((this.sheet.loaded) && (cacheMode == 1)) {
				sheetCache.put(this.resourceName, this.sheet);
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuilder(String.valueOf(name)).append("--里的数据有问题").toString());
			e.printStackTrace();
		}
		// Reset so that setPose(0) always applies, even on a cached sheet.
		this.poseIndex = -1;
		setPose(0);
		this.origin.setPosition(screenWidth / 2, screenHeight / 2);
		return this.sheet;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final Rect getBaseBox() {
		// Body 0 in orientation 0, moved to position, whatever pose is playing.
		Rect box = this.sheet.locate(0, 0).body.copy();
		box.moveBy(this.position);
		return box;
	}

	public final void setHitData(int[] data) {
		if ((data != null) && (data.length == 4)) {
			this.hitEffect = data[0];
			this.hitDuration = data[1];
			this.hitAmount = data[2];
			this.hitChance = data[3];
			if (this.hitChance == 0) {
				this.hitChance = 100;
			}
		}
	}

	public final boolean isMirrored() {
		return this.mirrored;
	}

	@Override
	public final void setVisible(boolean visible) {
		// Also stops any blink in progress, because setBlink(0, 0) zeroes the countdown.
		super.setVisible(visible);
		setBlink(0, 0);
	}

	public final void stop() {
		this.priority = 0;
		this.finished = true;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void mirror() {
		this.mirrored = true;
	}

	public final void resetCooldown() {
		this.cooldown = this.cooldownLength;
	}

	public final boolean isBlinking() {
		return this.blinkTicks > 0;
	}

	private int frameCount() {
		return this.currentAction != null ? this.currentAction.indices.length : 0;
	}

	public final void setImage(javax.microedition.graphics.Image image) {
		// With a cached sheet this replaces image 0 for every sprite sharing it.
		this.sheet.images[0].setImage(image);
	}

	public static final void enableDebug() {
		debugMode = true;
	}

	public static void preloadImages() {
		if (game != null) {
			// Takes the images of the sheet held by game and caches each one under its name.
			NamedImage[] images = ((Sprite) game).sheet.images;
			for (int i = 0; i < images.length; i++) {
				imageCache.put(images[i].getName(), images[i]);
			}
		}
	}

	public final void setSheetCached(String name) {
		this.sheet = loadSheet(name, null, 1);
	}

	static final javax.microedition.graphics.Image loadImage(String name, ResourceArchive archive, int cacheMode) {
		javax.microedition.graphics.Image image;
		// The order is the cache, then the archive, then "/res" plus the name. A cached null entry
		// is returned as null on later calls without retrying.
		if (imageCache.containsKey(name)) {
			image = ((NamedImage) imageCache.get(name)).getImage();
		} else {
			image = null;
			if (archive != null) {
				image = archive.getImage(name);
			}
			if (image == null) {
				try {
					image = BaseScreen.loadImage(new StringBuilder("/res").append(name).toString());
				} catch (Exception e) {
					if (debugMode) {
						System.out.println(new StringBuilder(String.valueOf(name)).append("有问题").toString());
						e.printStackTrace();
					}
				}
			}
			if (cacheMode == 1) {
				NamedImage entry = new NamedImage(name, image);
				imageCache.put(name, entry);
			}
		}
		return image;
	}

	public Sprite(String name) {
		this();
		this.sheet = loadSheet(name, null, 1);
	}

	public Sprite(String name, byte mode) {
		this();
		// mode is not used here; the sheet loads without caching.
		this.sheet = loadSheet(name, null, 0);
	}

	public Sprite(String name, ResourceArchive archive) {
		this();
		this.sheet = loadSheet(name, archive, 0);
		setPose(0);
	}

	public Sprite(String name, ResourceArchive archive, int cacheMode) {
		this();
		this.sheet = loadSheet(name, archive, cacheMode);
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(this.prefix)).append(this.resourceName).append(":").append(getWorldPosition()).append(":").append(isOnScreen()).append(":").append(isLoaded()).toString();
	}
}
