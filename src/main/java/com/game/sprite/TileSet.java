/*
 * Draws frames from a tile sheet in one of two modes fixed by the constructor. The one-argument
 * form pre-cuts the sheet into 13 by 13 images for drawFrame and drawFrameScaled. The
 * three-argument form keeps the whole sheet and draws one frame by clipping, for drawTile and
 * drawTilePartial. Each drawing method needs the fields its own constructor sets, and each resets
 * the clip to the full screen.
 */
package com.game.sprite;

/**
 * 图集加载工具类。 
 */
public final class TileSet extends BaseScreen {

  javax.microedition.graphics.Image[] tiles;
  public int tileWidth;
  public int tileHeight;
  javax.microedition.graphics.Image image;

  public TileSet(javax.microedition.graphics.Image image) {
		this.tileWidth = 13;
		this.tileHeight = 13;
		javax.microedition.graphics.Image[] parts;
		if(image == null) {
			parts = null;
		} else {
			// Pixels past the last whole tile are ignored. A 52 by 26 sheet gives 4 columns, 2
			// rows and 8 tiles, numbered row by row, so tile 5 is cut at (13, 13).
			int columns = image.getWidth() / this.tileWidth;
			int rowCount = image.getHeight() / this.tileHeight;
			javax.microedition.graphics.Image[] cut = new javax.microedition.graphics.Image[columns * rowCount];

			for(int i = 0; i < columns * rowCount; ++i) {
				cut[i] = javax.microedition.graphics.Image.createTile(image, i % columns * this.tileWidth, i / columns * this.tileHeight);
			}

			parts = cut;
		}

		this.tiles = parts;
	}

  public TileSet(javax.microedition.graphics.Image image, int frameWidth, int frameHeight) {
    this.image = image;
    this.tileWidth = frameWidth;
    this.tileHeight = frameHeight;
  }

  /**
   * Clips to the destination rectangle and draws the whole sheet shifted so the wanted cell lands
   * there. With a 64-wide sheet and 16-pixel frames, frame 6 is column 2, row 1, so the sheet is
   * drawn at (destX - 32, destY - 16).
   */
  public final void drawTile(javax.microedition.graphics.Graphics graphics, int destX, int destY,  int frameIndex) {
    graphics.setClip(destX, destY, this.tileWidth, this.tileHeight);
    int columns = this.image.getWidth() / this.tileWidth;
    int col = frameIndex % columns;
    int row = frameIndex / columns;
    graphics.drawImage(this.image, destX - col * this.tileWidth, destY - row * this.tileHeight);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Works like drawTile, but the clip is slice pixels narrower, cutting that many columns off the
   * frame's right side.
   */
  public final void drawTilePartial(javax.microedition.graphics.Graphics graphics, int destX, int destY,  int frameIndex, int slice) {
    graphics.setClip(destX, destY, this.tileWidth - slice, this.tileHeight + 0);
    int columns = this.image.getWidth() / this.tileWidth;
    int col = frameIndex % columns;
    int row = frameIndex / columns;
    graphics.drawImage(this.image, destX - col * this.tileWidth, destY - row * this.tileHeight);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  public final void drawFrame(javax.microedition.graphics.Graphics graphics, int x, int y, int index) {
    if(this.tiles[index] != null) {
			graphics.drawImage(this.tiles[index], x, y);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
  }

	public final void drawFrameScaled(javax.microedition.graphics.Graphics graphics, int x, int y, int index) {
		graphics.drawImageScaled(this.tiles[index], x, y);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}
}
