package com.game.sprite;

/**
 * Radial terrain-scanning aid for an agent.
 *
 * <p>Answers questions of the form "if this actor moves in direction
 * {@code dir} starting from its current position, how far can it travel
 * before terrain or another actor stops it?" The scans probe the room in the
 * four cardinal directions and walk outward one step at a time.
 */
public final class PathScanner extends BaseScreen {

	/** The entity whose position we are scanning from. */
	private Sprite agent;

	/** Most recently found actor at a probed cell, or null when nothing was hit. */
	public Sprite cursor;

	/**
	 * @param agent centre agent to scan from
	 */
	public PathScanner(Sprite agent) {
		this.agent = agent;
	}

	// --- Scan modes ----------------------------------------------------
	//             mode 0: stop at terrain block
	//             mode 1: stop at an actor that cannot be overlapped
	//             mode 2: stop at any colliding actor

	/** Stop when terrain blocks the way. */
	protected static final int MODE_TERRAIN = 0;
	/** Stop when an actor that cannot be overlapped is reached. */
	protected static final int MODE_OVERLAP = 1;
	/** Stop when any colliding actor is reached. */
	protected static final int MODE_ACTOR   = 2;

	/**
	 * Returns the largest scan offset (capped at {@code scanRange}) before
	 * something blocks movement in the given direction.
	 *
	 * <p>Always checks both terrain and actor blocking; whichever stops first
	 * wins.
	 *
	 * @param dir       0=up, 1=down, 2=left, 3=right
	 * @param scanRange maximum number of cells to scan
	 * @return the number of cells the scan advanced without being stopped
	 */
	public final int distanceToActor(byte dir, int scanRange) {
		// Both scans run to the end and the shorter result wins, so a terrain block at step 2 and
		// an actor at step 5 gives 2.
		final int terrainDist = findBoundary(dir, scanRange, MODE_TERRAIN);
		final int actorDist   = findBoundary(dir, scanRange, MODE_ACTOR);
		// The actor scan runs last, so cursor holds whatever that scan found, or null if it found
		// nothing.
		return Math.min(terrainDist, actorDist);
	}

	/**
	 * Returns the largest scan offset before either blocking terrain or an
	 * actor that the agent cannot overlap is encountered.
	 *
	 * @param dir       0=up, 1=down, 2=left, 3=right
	 * @param scanRange maximum number of cells to scan
	 * @return the number of cells scanned without being stopped
	 */
	public final int distanceToBlocker(byte dir, int scanRange) {
		// The overlap scan runs last, so cursor reflects the overlap probe rather than the terrain
		// probe.
		final int terrainDist = findBoundary(dir, scanRange, MODE_TERRAIN);
		final int actorDist   = findBoundary(dir, scanRange, MODE_OVERLAP);
		return Math.min(terrainDist, actorDist);
	}

	/**
	 * Raw terrain scan: how far the agent can travel from its current cell
	 * before terrain blocks.
	 *
	 * @param dir       0=up, 1=down, 2=left, 3=right
	 * @param scanRange maximum number of cells to scan
	 * @return the number of cells scanned without being stopped
	 */
	public final int scanOpen(byte dir, int scanRange) {
		return findBoundary(dir, scanRange, MODE_TERRAIN);
	}

	/**
	 * Reverse terrain scan: walks from {@code scanRange} back towards the
	 * agent and stops at the first step the terrain check accepts.
	 *
	 * @param dir       0=up, 1=down, 2=left, 3=right
	 * @param scanRange maximum number of cells to scan
	 * @return one less than that step, or {@code scanRange} (at least 0) when
	 *         no step is accepted
	 */
	public final int scanBack(byte dir, int scanRange) {
		// With scanRange 0 or less the loop never runs and the clamp below returns 0.
		int distance = scanRange;
		// Walking inward means the first accepted step is the farthest one, unlike findBoundary,
		// which stops at the nearest block.
		while (scanRange > 0) {
			// canMove returns the world map's can-move answer, so this stops at the farthest
			// cell the agent can reach, walking inward.
			if (canMove(dir, scanRange)) {
				// The result is one less than the first accepted step from the far end, so an
				// accepted cell 3 returns 2.
				distance = scanRange - 1;
				break;
			}
			scanRange--;
		}
		if (distance < 0) distance = 0;
		return distance;
	}

	/**
	 * Walks outward from the agent's current cell one unit at a time until
	 * blocked or reaching the end of {@code scanRange}.
	 *
	 * @param dir       0=up, 1=down, 2=left, 3=right
	 * @param scanRange maximum number of cells to walk
	 * @param mode      one of {@code MODE_TERRAIN}, {@code MODE_OVERLAP},
	 *                  {@code MODE_ACTOR}
	 * @return the number of steps walked before being stopped, or
	 *         {@code scanRange} (at least 0) if nothing stopped the walk
	 */
	private int findBoundary(byte dir, int scanRange, int mode) {
		// This starting value survives only when the loop never runs, that is when scanRange is
		// below 1.
		int stoppedSteps = scanRange;
		// Steps run from 1 through scanRange inclusive; step 0, the agent's own cell, is never
		// probed.
		for (int step = 1; step < scanRange + 1; step++) {
			// Declared final, so every case, including default, must assign it exactly once.
			final boolean blocked;
			switch (mode) {
				case MODE_TERRAIN:
					// canMove returns true when the agent can move, so the result is negated
					// here to mean "stopped".
					blocked = !canMove(dir, step);
					break;
				case MODE_ACTOR: {
					// Stop as soon as any actor collides with the probed cell.
					final Point probe = cellAt(dir, step, MODE_ACTOR);
					// cursor is overwritten on every step, so after a full clear walk it is null.
					cursor = ObjectRegistry.findCollision(agent, probe);
					blocked = cursor != null;
					break;
				}
				case MODE_OVERLAP: {
					// Overlap probes use the half-width offset, so with a box 10 wide at step 2
					// they reach 8 cells sideways where actor probes reach 2.
					final Point probe = cellAt(dir, step, MODE_OVERLAP);
					// cursor keeps this result even when the actor lets the agent through, so a
					// walk that is never stopped can end with cursor non-null.
					cursor = ObjectRegistry.findOverlapping(agent, probe);
					// Each branch below overwrites this initial value.
					boolean stopped = true;
					// When the agent is the main game sprite and its flag is
					// set, any actor found blocks the way.
					if (cursor == null) stopped = false;
					else if (agent == game && game.statusFlag) stopped = true;
					else stopped = !cursor.canCollide(agent);
					blocked = stopped;
					break;
				}
				default:
					// An unknown mode never blocks, so the walk returns scanRange.
					blocked = false;
					break;
			}
			if (!blocked) {
				// A clear step records itself, so a walk that is never stopped ends with
				// stoppedSteps equal to scanRange.
				stoppedSteps = step;
			} else {
				// Being stopped at step 1 gives 0, since step is never below 1 here.
				stoppedSteps = step - 1;
				if (stoppedSteps < 0) stoppedSteps = 0;
				return stoppedSteps;
			}
		}
		// Reached only when no step blocked; a negative scanRange skips the loop and is clamped to
		// 0.
		if (stoppedSteps < 0) stoppedSteps = 0;
		return stoppedSteps;
	}

	/**
	 * Returns the probe point {@code stepCount} cells away from the agent's
	 * current cell in the given direction, adjusted for the scan mode.
	 *
	 * <p>Horizontal probes in modes other than {@code MODE_ACTOR} add half the
	 * width of the agent's current box and one more cell; {@code MODE_ACTOR}
	 * offsets by {@code stepCount} only.
	 *
	 * @param dir       0=up, 1=down, 2=left, 3=right
	 * @param stepCount number of cells to offset
	 * @param mode      scan mode (affects horizontal offset)
	 * @return the probe point
	 */
	private Point cellAt(byte dir, int stepCount, int mode) {
		// The box is read on every call, so each step probes against the agent's current box.
		final Rect box = this.agent.getCurrentBox();
		int extra;
		// Only MODE_ACTOR skips the box. MODE_TERRAIN and MODE_OVERLAP both probe from past its
		// edge.
		if(mode != MODE_ACTOR) {
			// Left and right probes begin past the edge of the box, so a box 10 wide at step 2
			// probes 5 + 2 + 1 = 8 cells out.
			extra = box.width / 2 + stepCount + 1;
		} else {
			// Actor probes offset by stepCount only, so their horizontal reach differs from
			// terrain probes at the same step.
			extra = stepCount;
		}
		// Vertical probes always add one to the step and ignore the box height and the mode.
		final int[][] offsets = {
			{0, -(stepCount + 1)},  // up
			{0, stepCount + 1},     // down
			{-extra, 0},            // left
			{extra, 0}              // right
		};
		// dir indexes the table directly; a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		return this.agent.offsetBy(offsets[dir][0], offsets[dir][1]);
	}

	/**
	 * Terrain-only check at the given step in the given direction.
	 *
	 * @param dir  0=up, 1=down, 2=left, 3=right
	 * @param step number of cells from the agent
	 * @return the world map's answer whether the agent can move to the probed cell
	 */
	private boolean canMove(byte dir, int step) {
		// The terrain mode gives the horizontal half-width offset that terrain probes use.
		final Point at = cellAt(dir, step, MODE_TERRAIN);
		// The agent is passed along with the cell, so the map answers for this agent in
		// particular.
		return worldMap.canMoveTo(at, this.agent);
	}
}
