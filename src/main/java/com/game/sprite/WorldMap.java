/*
 * A tile-map scene. A -198 command reads a map record from the current resource package into tile
 * grids, tileset images, NPC spawns and trigger rectangles, and -199 finishes entry and restores
 * saved positions. Each draw call advances shake and camera scrolling, then paints the visible
 * window of up to two layers, or hands the view to a TileMapRenderer overlay when one is set. The
 * camera is a negated offset chased toward targetX/targetY: moveViewTo pauses the calling script,
 * and draw releases it once both axes arrive. canMoveTo serves collision and fires trigger
 * scripts, and load and save mirror each other's byte order.
 */
package com.game.sprite;

import com.minozo.dark3.mid;
import com.game.battle.Hero;
import com.game.core.GameScreen;
import com.game.core.ScriptLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 世界地图管理器（地图场景）
 */
public final class WorldMap extends BaseScreen {
  private int shakeStep, shakeEnd, shakeAmount, shakeDelay;// 震屏相关字段
  private TileMapRenderer overlay;
  /**
   * offsetX/offsetY hold the world point that was centered when a mode-1 camera move began, and
   * startSpeed holds that move's speed, so -103 can return there. tileWidth stays 0 until a map
   * loads.
   */
  int offsetY, tileHeight, tileWidth, cols, rows, startSpeed, offsetX;
	private int selectedEvent, hitRate, scrollSpeed, visibleCols, visibleRows, mapId, targetY, targetX;
	private String currentMap, mapTitle, savedMap, savedPackage, authorName, note;
	/**
	 * Parallel arrays with one entry per trigger rectangle read from the map record.
	 */
	private short[] eventX, eventY, eventType, eventWidth, eventHeight;
	private String[] eventData;
	/**
	 * tileMeta stores two big-endian bytes per cell per layer. tileLayer stores one byte per cell
	 * per layer, whose tens digit picks the tileset and whose units digit is the draw transform.
	 */
	private byte[] tileMeta, tileLayer;
  /**
   * The script paused by moveViewTo until draw sees the camera arrive.
   */
  private ScriptEngine waitingScript;
  boolean loaded;
  private boolean moving, needsRestore, hasMusic, reachedX, reachedY,
      interactive, recentering, started, showDebug, restorePending;
  /**
   * view is the negated camera offset, so a tile draws at its world position plus view.
   */
  private Point view, returnPosition, savedView, savedHeroPos;
  /** 地图层数 */
  private byte layerCount;
  private byte savedFacing, action;
  private int[] mapSize = new int[2];
  javax.microedition.graphics.Image[] tileSets;//tileset
  private boolean shaking = false;

  /**
   * 根据图块坐标和层号获取图块数据
   * 
   * @param tx
   *          图块X坐标
   * @param ty
   *          图块Y坐标
   * @param layer
   *          层
   * @return 图块
   */
  private int lookupTile(int tx, int ty, int layer, boolean keepSign) {
    // Layers above layerCount report -1.
    if (layer > this.layerCount)
      return -1;
    // Layer n starts at (n - 1) times half of tileMeta's length, so with two layers, layer 2
    // begins at the midpoint; an index past the end falls back to the first cell.
    int index = (this.cols * ty + tx) * 2 + (layer - 1)
        * this.tileMeta.length / 2;
    if (index > this.tileMeta.length - 1)
      index = 0;
    // Stored values are 1-based, so 0 becomes -1. The bytes FF FB read as -5, which gives -6 with
    // keepSign and frame 4 without it.
    int num = (short) ((this.tileMeta[index] << 8) | (this.tileMeta[index + 1] & 0xff));
    // With keepSign the sign is kept, so a negative stored value marks a blocked tile; without it the
    // frame number ignores the sign.
    if (keepSign)
      num -= 1;
    else
      num = Math.abs(num) - 1;
    return num;
  }

  // 第二层的图块编号
  static int secondLayerTile(WorldMap map, int col, int row) {
    return map.tileIndex(col, row, 2);
  }

  // 图块在图集中的源X坐标
  static int tileSourceX(WorldMap map, int row, int col, int layer) {
    int frame = map.tileIndex(col, row, layer);
    int set = map.layerByte(row, col, layer) / 10;
    // Takes the frame's column within the tileset chosen by the tens digit, times tileWidth; frame
    // 9 in a 64-wide sheet of 16-pixel tiles is column 1, x 16.
    return frame % (map.tileSets[set].getWidth() / map.tileWidth) * map.tileWidth;
  }

  /**
   * A positive speed scrolls at that many pixels per frame and snaps the target down to a multiple
   * of it, so x 105 at speed 8 becomes 104. Otherwise the target snaps to whole tiles and the view
   * jumps there at once. Mode 1 first records the world point now at the screen center, plus the
   * speed, for -103 to return to. The owner script is paused and moving is set, so isIdle is false
   * until draw sees both axes reached.
   */
  private void moveViewTo(int tx, int ty, byte speed, int mode, ScriptEngine waitingScript) {
    int step;
    boolean smooth;
    if (speed > 0) {
      this.scrollSpeed = speed;
      step = speed;
      smooth = true;
    } else {
      step = this.tileWidth;
      smooth = false;
    }
    if (mode == 1) {
      // 重置屏幕偏移量
      this.offsetX = screenWidth / 2 - this.view.x;
      this.offsetY = screenHeight / 2 - this.view.y;
      this.startSpeed = speed;
    }
    this.recentering = true;
    this.reachedX = false;
    this.reachedY = false;
    moving = true;
    this.waitingScript = waitingScript;
    this.waitingScript.pause();
    centerOn(tx / step * step, step * (ty / step), smooth);
  }

	/**
	 * Computes the camera's left and top so (xPos, yPos) sits at the screen center, clamped to 0
	 * and to the map's far edges, then stores them negated as the target. With a 240-wide screen
	 * and a 640-wide map, xPos 600 gives camera x 400 and targetX -400.
	 */
	private void centerOn(int xPos, int yPos, boolean smooth) {
		int left = xPos - screenWidth / 2;
		int top = yPos - screenHeight / 2;
		int clampedLeft = left < 0 ? 0 : left;
		int clampedTop = top >= 0 ? top : 0;
		int camX = screenWidth / 2 + xPos >= this.getMapWidth() - 1 ? this.getMapWidth() - screenWidth : clampedLeft;
		int camY = screenHeight / 2 + yPos >= this.getMapHeight() ? this.getMapHeight() - screenHeight : clampedTop;
		this.targetX = -camX;
		this.targetY = -camY;
		if(!smooth) {
			this.view.x = this.targetX;
			this.view.y = this.targetY;
		}

	}

	final int tileIndex(int col, int row, int layer) {
		return this.lookupTile(col, row, layer, false);
	}

	// 图块在图集中的源Y坐标
	static int tileSourceY(WorldMap map, int row, int col, int layer) {
		int frame = map.tileIndex(col, row, layer);
		int set = map.layerByte(row, col, layer) / 10;
		return frame / (map.tileSets[set].getWidth() / map.tileWidth) * map.tileHeight;
	}

	final byte layerByte(int row, int col, int layer) {
		byte r = 0;
		try {
			// Cells outside tileLayer read as 0 (tileset 0, no transform), because the index
			// exception is swallowed.
			r = this.tileLayer[col + row * this.cols+
			                    (layer - 1) * this.tileLayer.length / 2];
		} catch (Exception e) {
		}
		return r;
    }

  /**
   * 屏幕摇晃
   */
  private void shake() {
    // While shakeDelay is above 0, each call only counts it down. After that, while shaking,
    // view.y gains shakeAmount on even steps and loses it on odd ones; draw advances the step.
    if (this.shakeDelay == 0) {
      if (this.shaking) {
        if (this.shakeStep % 2 == 0) {
          this.view.y += this.shakeAmount;
        } else {
          this.view.y -= this.shakeAmount;
        }
      }
    } else {
      this.shakeDelay--;
      if (this.shakeDelay < 0)
        this.shakeDelay = 0;
    }
  }

  /**
   * This call is ignored while a shake is running, and a negative amount or duration counts as 0.
   */
  public final void startShake(int amount, int duration, int delay) {
    if (!this.shaking) {
      this.shakeDelay = delay;
      if (amount < 0)
        amount = 0;

      if (duration < 0)
        duration = 0;

      this.shakeAmount = amount;
      this.shaking = true;
      this.shakeStep = 0;
      if (this.shakeEnd % 2 == 0) {
        this.shakeEnd = duration;
      } else {
        this.shakeEnd = duration + 1;
      }
    }
  }

  public final void follow(Sprite sprite) {
    // Snaps the camera onto the sprite's bounds point unless a scripted move has set recentering.
    if (!this.recentering && sprite != null) {
      Point bounds = sprite.getBounds();
      this.centerOn(bounds.x, bounds.y, false);
    }
  }

	public final void onEvent(Command cmd, int type) {
		// Dispatches negative map command codes from scripts; codes not listed are ignored.
		switch(type) {
		// Finishes map entry. It stores the map number in script variable m and applies a pending
		// load() snapshot or reload() return position. A hero still at the origin is moved to the
		// screen center, then the map is marked loaded and the session paused.
		case -199:
			game.stand();
			session.put("m", this.mapId);
			if (this.needsRestore) {
				this.view = this.savedView;
				game.setPoint(this.savedHeroPos);
				if (this.overlay != null) {
					TileMapRenderer.resetView(this.overlay);
				}
				this.needsRestore = false;
			}
			if (this.restorePending) {
				this.transferState(1);
				this.restorePending = false;
			}
			if (game.position.x == 0 && game.position.y == 0) {
				game.setPosition(screenWidth / 2, screenHeight / 2);
			}
			this.loaded = true;
			session.pause();
			break;
		// Loads the named map only if the current package holds it. Fields are read in the exact
		// order the record was written, so reordering any read corrupts every later field.
		case -198: {
			String name = cmd.getText(0);
			if (session.getCurrentPackage().hasEntry(name)) {
				this.currentMap = name;
				this.loaded = false;
				audio.stop();
				this.view = new Point();
				this.tileMeta = null;
				ResourceArchive archive = session.getCurrentPackage();
				if (game != null) {
					Sprite.clearCaches();
				}
				byte[] data = archive.getBytes(name);
				// The map number is the text between the first character and the first dot, so
				// "m12.map" gives 12.
				this.mapId = Integer.parseInt(name.substring(1, name.indexOf(".")));
				try {
					ByteArrayInputStream bytes = new ByteArrayInputStream(data);
					DataInputStream in = new DataInputStream(bytes);
					in.readShort();
					this.mapTitle = in.readUTF();
					this.authorName = in.readUTF();
					GameScreen.stopAll();
					this.hasMusic = in.readBoolean();
					this.mapSize[0] = in.readShort();
					// Width is kept at least 1 and height at least 2.
					if (this.mapSize[0] <= 0) {
						this.mapSize[0] = 1;
					}
					this.mapSize[1] = in.readShort();
					if (this.mapSize[1] < 2) {
						this.mapSize[1] = 2;
					}
					byte setCount = in.readByte();
					this.tileSets = new javax.microedition.graphics.Image[setCount];
					for (int i = 0; i < setCount; i++) {
						String path = "/" + in.readUTF();
						this.tileSets[i] = archive.getImage(path);
					}
					this.cols = in.readInt();
					this.rows = in.readInt();
					this.tileWidth = in.readInt();
					this.tileHeight = in.readInt();
					this.layerCount = in.readByte();
					// Both grids are sized from the header: two bytes per cell per layer for tile
					// numbers and one for tileset and transform codes.
					this.tileMeta = new byte[this.cols * this.rows * this.layerCount * 2];
					this.tileLayer = new byte[this.cols * this.rows * this.layerCount];
					in.read(this.tileMeta);
					in.read(this.tileLayer);
					String script = in.readUTF();
					// A load script of 2 characters or fewer is skipped. Otherwise it runs a step
					// before hitRate is read, so it can set that variable.
					if (script.length() > 2) {
						session.appendLines(script, 1);
						session.step();
					}
					this.hitRate = session.get("hitRate");
					short resourceCount = in.readShort();
					session.lineCount += resourceCount + 20;
					// Each NPC entry is an x, a y and a name passed to ScriptLoader.loadNpc, and
					// the canvas is refreshed after each one.
					for (int i = 0; i < resourceCount; i++) {
						session.executed++;
						short resX = in.readShort();
						short resY = in.readShort();
						String resName = in.readUTF();
						ScriptLoader.loadNpc(resName, resX, resY);
						if (mid.canvas != null) {
							mid.canvas.refresh();
						}
					}
					short eventCount = in.readShort();
					this.hitRate = session.get("hitRate");
					this.eventType = new short[eventCount];
					this.eventX = new short[eventCount];
					this.eventY = new short[eventCount];
					this.eventWidth = new short[eventCount];
					this.eventHeight = new short[eventCount];
					this.eventData = new String[eventCount];
					for (int i = 0; i < eventCount; i++) {
						this.eventType[i] = in.readShort();
						this.eventX[i] = in.readShort();
						this.eventY[i] = in.readShort();
						this.eventWidth[i] = in.readShort();
						this.eventHeight[i] = in.readShort();
						this.eventData[i] = in.readUTF();
					}
					// Two extra columns and rows cover tiles cut by the screen edges; 240 / 16 + 2
					// gives 17.
					this.visibleCols = (byte) (screenWidth / this.tileWidth + 2);
					this.visibleRows = (byte) (screenHeight / this.tileHeight + 2);
					if (this.overlay != null) {
						this.overlay.initBuffer();
						this.overlay.repaint();
					}
					String endScript = in.readUTF();
					session.appendLines(endScript, 1);
					this.selectedEvent = -1;
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			System.gc();
			break;
		}
		case -106:
			// A true argument creates an overlay renderer when none exists. Any other case,
			// including true while one exists, drops the overlay, which returns drawing to the
			// built-in tile loop.
			if (cmd.isTrue(0) && this.overlay == null) {
				this.overlay = new TileMapRenderer(this);
				break;
			}
			this.overlay = null;
			break;
		case -105:
			this.mapSize[0] = cmd.getIntOr(0, 0);
			this.mapSize[1] = cmd.getIntOr(1, 0);
			break;
		case -104:
			this.startShake(cmd.getIntOr(0, 0), cmd.getIntOr(1, 0), cmd.getIntOr(2, 0));
			break;
		case -103:
			this.action = 1;
			// A true argument only ends recentering so follow works again. Otherwise the camera
			// scrolls back to the point and speed saved by a mode-1 move.
			if (cmd.isTrue(0)) {
				this.recentering = false;
				break;
			}
			this.moveViewTo(this.offsetX, this.offsetY, (byte) this.startSpeed, 0, cmd.getOwner());
			break;
		case -102: {
			this.action = 0;
			// Scripted camera move to a point with a speed and mode, pausing the issuing script
			// until arrival.
			int[] pos = cmd.getIntPair(0);
			byte speed = (byte) cmd.getIntOr(1, 0);
			byte mode = (byte) cmd.getIntOr(2, 0);
			ScriptEngine owner = cmd.getOwner();
			this.moveViewTo(pos[0], pos[1], speed, mode, owner);
			break;
		}
		case -101:
			GameScreen.play(cmd.getOwner(), cmd.getText(0), cmd.isTrue(1));
			break;
		case -100: {
			// Places the hero at a point with a facing, resets the view to the origin and
			// recenters on the hero unless a scripted move is active.
			int[] pos = cmd.getIntPair(0);
			byte facing = (byte) cmd.getIntOr(1, 0);
			if (this.overlay != null) {
				TileMapRenderer.resetView(this.overlay);
			}
			this.view.y = 0;
			this.view.x = 0;
			game.setPositionArray(pos);
			game.setHeading(facing);
			this.follow(game);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Reads fields in the order save writes them, snapshots the hero position and view for -199 to
	 * apply, then lets the session read its own state. An IOException leaves later fields
	 * unchanged, but the restore is still flagged.
	 */
	public final void load(DataInputStream in) {
		try {
			this.view.x = in.readInt();
			this.view.y = in.readInt();
			this.returnPosition.x = in.readInt();
			this.returnPosition.y = in.readInt();
			this.savedFacing = in.readByte();
			this.savedMap = in.readUTF();
			this.savedPackage = in.readUTF();
			this.savedHeroPos = game.getPosition().copy();
			this.savedView = this.view.copy();
		} catch (IOException e) {
			;
		}

		this.needsRestore = true;
		session.restoreState(in);
	}

	public final void save(DataOutputStream out) {
		try {
			// Writes the view, return position, facing, saved map and saved package before the
			// session's state; any exception stops writing silently.
			out.writeInt(this.view.x);
			out.writeInt(this.view.y);
			out.writeInt(this.returnPosition.x);
			out.writeInt(this.returnPosition.y);
			out.writeByte(this.savedFacing);
			out.writeUTF(this.savedMap);
			out.writeUTF(this.savedPackage);
			session.saveState(out);
		} catch (Exception e) {
			;
		}

	}

	@Override
	public final void draw(javax.microedition.graphics.Graphics g) {
    // tileWidth stays 0 until a map record sets it, so nothing draws before the first load.
    if (this.tileWidth <= 0)
      return;
    int col, row;
    if (shaking) {
			// During a shake, the step advances once the delay is over. The shake ends on the
			// first even step past shakeEnd, which clears amount, step and end, and scrolling
			// toward the target is skipped meanwhile.
			if(this.shakeDelay == 0) {
				++this.shakeStep;
				if(this.shakeStep > this.shakeEnd && this.shakeStep % 2 == 0) {
					this.shakeAmount = 0;
					this.shaking = false;
					this.shakeStep = 0;
					this.shakeEnd = 0;
				}
			}
		} else if (this.shakeEnd == 0 && this.scrollSpeed > 0) {// 向目标位置滚动
			// Moves scrollSpeed pixels per frame until view and target fall in the same
			// speed-sized bucket by integer division. For view.x 0, target -100 and speed 8, it
			// stops at -96, since -96/8 and -100/8 are both -12.
			if (this.view.x != this.targetX) {
				if (this.view.x / this.scrollSpeed < this.targetX
						/ this.scrollSpeed) {
					this.view.x += this.scrollSpeed;
				} else if (this.view.x / this.scrollSpeed > this.targetX
						/ this.scrollSpeed) {
					this.view.x -= this.scrollSpeed;
				}
			}
			if (this.view.y != this.targetY) {
				if (this.view.y / this.scrollSpeed < this.targetY
						/ this.scrollSpeed) {
					this.view.y += this.scrollSpeed;
				} else if (this.view.y / this.scrollSpeed > this.targetY
						/ this.scrollSpeed) {
					this.view.y -= this.scrollSpeed;
				}
			}
		}

		if(this.scrollSpeed > 0) {
			// Arrival uses the same bucket test, so reachedX can turn true up to scrollSpeed - 1
			// pixels short of the target.
			if(this.targetX / this.scrollSpeed == this.view.x / this.scrollSpeed) {
				this.reachedX = true;
			}

			if(this.targetY / this.scrollSpeed == this.view.y / this.scrollSpeed) {
				this.reachedY = true;
			}
		}

		// With no scroll speed, the view jumps to the target every frame.
		if(this.scrollSpeed == 0) {
			this.view.x = this.targetX;
			this.view.y = this.targetY;
			this.reachedX = true;
			this.reachedY = true;
		}

		if(this.overlay != null) {
			this.shake();
			// The overlay renderer takes the positive camera offset.
			TileMapRenderer.scrollTo(this.overlay, -this.view.x, -this.view.y);
			TileMapRenderer.paint(this.overlay, g);
		} else {
			this.shake();
			// The built-in loop never shows space left of or above the map, so positive view
			// values are clamped to 0.
			if(this.view.x > 0) {
				this.view.x = 0;
			}

			if(this.view.y > 0) {
				this.view.y = 0;
			}

			// The first visible cell is the camera offset in whole tiles; cells outside the grid
			// are skipped.
			int startCol = Math.abs(this.view.x) / this.tileWidth;
			int startRow = Math.abs(this.view.y) / this.tileHeight;

			for (row = startRow; row < this.visibleRows + startRow; ++row) {
				for (col = startCol; col < this.visibleCols + startCol; ++col) {

					if (row < this.rows && row >= 0 && col >= 0 && col < this.cols) {
						int frameIdx = this.tileIndex(col, row, 1);
						byte tileCode = this.layerByte(row, col, 1);
						// The tens digit of the layer byte selects the tileset and the units digit
						// the transform passed to drawRegion.
						int tsIdx = tileCode / 10;
						int transform = tileCode % 10;
						int imgW = this.tileSets[tsIdx].getWidth();
						javax.microedition.graphics.Image tileImage = this.tileSets[tsIdx];
						int srcX = (frameIdx % (imgW / this.tileWidth)) * this.tileWidth;
						int srcY = frameIdx / (imgW / this.tileWidth) * this.tileHeight;
						int srcW = this.tileWidth;
						int srcH = this.tileHeight;
						int destX = this.tileWidth * col + this.view.x;
						int destY = this.tileHeight * row + this.view.y;
						Sprite.drawRegion(g, tileImage, srcX, srcY, srcW, srcH,
								transform, destX, destY);
						/* 第二层绘制 */
						if (this.layerCount == 2) {
							frameIdx = this.tileIndex(col, row, 2);
							// Layer 2 draws only frames above 0, so stored values -1, 0 and 1
							// leave layer 1 showing alone.
							if (frameIdx > 0) {
								tileCode = this.layerByte(row, col, 2);
								tsIdx = tileCode / 10;
								transform = tileCode % 10;
								imgW = this.tileSets[tsIdx].getWidth();
								tileImage = this.tileSets[tsIdx];
								srcX = (frameIdx % (imgW / this.tileWidth)) * this.tileWidth;
								srcY = frameIdx / (imgW / this.tileWidth) * this.tileHeight;
								srcW = this.tileWidth;
								srcH = this.tileHeight;
								destX = this.tileWidth * col + this.view.x;
								destY = this.tileHeight * row + this.view.y;
								Sprite.drawRegion(g, tileImage, srcX, srcY, srcW,
										srcH, transform, destX, destY);
							}
						}
						// The debug view outlines in red each cell whose signed layer-1 value is
						// negative (blocked) and prints that value.
						if (this.showDebug) {
							int walk = this.lookupTile(col, row, 1, true);
							if (walk < 0) {

								g.setColor(16711680);
								g.strokeRect(this.tileWidth * col + this.view.x,
										this.tileHeight * row + this.view.y, this.tileWidth, this.tileHeight);

								g.setColor(0);
								g.drawString(walk + "", this.tileWidth * col
										+ this.view.x, this.tileHeight * row + this.view.y,
												0);
							}
						}
					}
				}
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16711680);
		// Once a scripted move has arrived on both axes, the waiting script is released. It gets a
		// 1-frame wait if still recentering, recentering ends for a -103 return, its close is
		// called, and moving is cleared so isIdle is true again.
		if (!this.isIdle() && this.reachedX && this.reachedY) {
			if(this.recentering) {
				this.waitingScript.setWait(1);
			}

			if(this.action == 1) {
				this.recentering = false;
			}

			this.waitingScript.close();
			this.moving = false;
		}

	}

  /**
   * 角色是否可以向目标位置移动
   * 
   * @param toPoint
   *          目标位置
   * @param sprite
   *          移动的精灵
   * @return true:可以移动 false:不可以移动
   */
  public final boolean canMoveTo(Point toPoint, Sprite sprite) {

    // A point is walkable when x is in [0, map width), y is in [20, map height - 1], the signed
    // layer-1 tile is not negative and the map is interactive. For the hero, while the session is
    // idle, a point strictly inside a trigger rectangle also runs it: type 0 runs the script file
    // at "/" plus its data, and type 1 appends the data as lines. The same trigger does not run
    // again until a different one fires or a map loads; any point inside a trigger returns true.
    boolean canMove = false;
    if (toPoint != null) {
      int newX = toPoint.x;
      int newY = toPoint.y;
      if (newX >= 0 // X左边界判断
          && newY >= 20 // Y上边界判断
          && newX < getMapWidth() // X右边界判断
          && newY <= getMapHeight() - 1 // Y下边界判断
          && lookupTile(newX / this.tileWidth, newY / this.tileHeight, 1, true) >= 0 // 图块数据不小于0即为可行走区域
          && this.interactive
      ) {
        canMove = true;
        if (sprite == game && session.isIdle()) {
          for (int i = 0; i < this.eventX.length; i++) {
            if (newX > this.eventX[i]
                && newX < this.eventX[i] + this.eventWidth[i]
                && newY > this.eventY[i]
                && newY < this.eventY[i] + this.eventHeight[i]) {
              if (this.selectedEvent != i) {
                session.resetState();
                if (this.eventType[i] == 0) {
                  session.runSource("/" + this.eventData[i]);
                } else if (this.eventType[i] == 1) {
                  session.appendLines(this.eventData[i], 1);
                }
                game.clearKeys();
                this.selectedEvent = i;
              }
              return true;
            }
          }

        }
      } else {
        canMove = false;
      }
    }
    return canMove;
  }

  public final void transferState(int mode) {
    // Mode 0 records the hero's position and facing and the current map and package; mode 1 puts
    // the hero back at the recorded position and facing. Other modes do nothing.
    switch (mode) {
      case 0:
        returnPosition = game.getPosition().copy();
        savedFacing = game.getHeading();
        savedMap = currentMap;
        savedPackage = session.getCurrentPackage().getName();
        break;
      case 1:
        game.setPoint(returnPosition);
        game.setHeading(savedFacing);
        break;
    }
  }

  public final boolean isIdle() {
    return !moving;
  }

  public final int getMapWidth() {
    return cols * this.tileWidth;
  }

  public final int getMapHeight() {
    return rows * tileHeight;
  }

  public final String getAuthor() {
    return authorName;
  }

  public final void reload() {
    // Flags a pending return, then switches to the saved map and package; the next -199 applies
    // transferState(1).
    restorePending = true;
    session.resetState();
    ScriptEngine.switchScript(savedMap, savedPackage);
  }

  public final int[] getMapSize() {
    return mapSize;
  }

  public final byte getHitRate() {
    // Values above 100 are stored back as 100 and negative values as 10 before returning.
    if (hitRate > 100) {
      hitRate = 100;
    } else
    if (hitRate < 0) {
      hitRate = 10;
    }
    return (byte) hitRate;
  }

  public final String getMapTitle() {
    return mapTitle;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public final Point getView() {
    // Returns the live point, so changes made by the caller move the camera.
    return view;
  }

  public WorldMap() {
    // Starts with no map loaded: no trigger selected, not moving and interactive, with tile grids
    // null until a -198 load.
    view = new Point();
    returnPosition = new Point();
    savedView = new Point();
    savedHeroPos = new Point();
    selectedEvent = -1;
    shaking = false;
    loaded = false;
    reachedX = false;
    reachedY = false;
    interactive = true;
    action = 0;
    this.savedMap = "";
    this.savedPackage = "";
    moving = false;
    note = "";
    started = true;
    showDebug = false;
  }
}
