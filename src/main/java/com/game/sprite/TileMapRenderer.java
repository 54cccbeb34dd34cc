/*
 * Draws a two-layer tile map through a ring buffer: an off-screen image a little larger than the
 * screen holds map tiles at their map pixel position modulo the buffer size. initBuffer must run
 * first because it sizes the buffer and creates the image and its graphics. scrollTo clamps the
 * viewport, then draws each newly exposed row or column into the slot of the one leaving, moving
 * offsetX and offsetY one tile at a time. paint then copies the buffer to the screen in up to four
 * pieces so the wrapped image reads as one view. Tiles are drawn as tileHeight-by-tileHeight
 * squares.
 */
package com.game.sprite;

final class TileMapRenderer {

    /**
     * Supplies tile codes, tile set images, tile size, map size in tiles and pixels, and the
     * screen size.
     */
    final WorldMap map;

    /** 缓冲区行数。 */
    private int rows;

    /** 缓冲区列数。 */
    private int cols;

    /** 画布图形上下文。 */
    private javax.microedition.graphics.Graphics graphics;

    /**
     * The ring buffer image; drawRows, drawCols and redraw draw into it and paint copies from it.
     */
    javax.microedition.graphics.Image canvasImage;

    /** 缓冲区像素宽度。 */
    int bufferWidth;

    /**
     * Set to two tiles; the view may move this far past the buffer start before a new column or
     * row is drawn.
     */
    int margin;

    /** 缓冲区像素高度。 */
    int bufferHeight;

    /** 视口在地图上的像素 x 坐标。 */
    int scrollX;

    /** 视口在地图上的像素 y 坐标。 */
    int scrollY;

    /** 缓冲区起点在地图上的像素 x 坐标。 */
    int offsetX;

    /** 缓冲区起点在地图上的像素 y 坐标。 */
    int offsetY;

    TileMapRenderer(WorldMap map) {
        this.map = map;
    }

    /**
     * 把第 col 列中从第 firstRow 行开始的瓦片画进缓冲区：前 count 个从 destY 往下画，
     * 其余从缓冲区顶部接着画。
     */
    final void drawRows(int col, int firstRow, int count, int destX, int destY) {
        // Each pass draws layer 1 of one map cell, then layer 2 on top when that cell has one.
        for (int j = 0; j < count; j++) {
            int tx1 = WorldMap.tileSourceX(map, firstRow + j, col, 1);
            int ty1 = WorldMap.tileSourceY(map, firstRow + j, col, 1);
            // The tile code packs a tile set index in the tens and a transform in the units: code
            // 23 picks tileSets[2] and passes transform 3 to the draw call.
            int tc1 = map.layerByte(firstRow + j, col, 1);
            int tr1 = tc1 % 10;
            int ts1 = tc1 / 10;
            drawClipped(this.graphics, map.tileSets[ts1], tx1, ty1,
                    map.tileHeight,
                    map.tileHeight, tr1,
                    destX,
                    map.tileHeight * j + destY);
            // A second-layer value of zero or less means the cell has only its base tile.
            if (WorldMap.secondLayerTile(map, col, firstRow + j) > 0) {
                int tx2 = WorldMap.tileSourceX(map, firstRow + j, col, 2);
                int ty2 = WorldMap.tileSourceY(map, firstRow + j, col, 2);
                int tc2 = map.layerByte(firstRow + j, col, 2);
                int tr2 = tc2 % 10;
                int ts2 = tc2 / 10;
                drawClipped(this.graphics, map.tileSets[ts2], tx2, ty2,
                        map.tileHeight,
                        map.tileHeight, tr2,
                        destX, map.tileHeight * j + destY);
            }
        }
        // The wrapped part starts at buffer y 0, so its row offset is j - count.
        for (int j = count; j < rows; j++) {
            int tx1 = WorldMap.tileSourceX(map, firstRow + j, col, 1);
            int ty1 = WorldMap.tileSourceY(map, firstRow + j, col, 1);
            int tc1 = map.layerByte(firstRow + j, col, 1);
            int tr1 = tc1 % 10;
            int ts1 = tc1 / 10;
            drawClipped(this.graphics, map.tileSets[ts1], tx1, ty1,
                    map.tileHeight,
                    map.tileHeight, tr1,
                    destX, map.tileHeight * (j - count));
            if (WorldMap.secondLayerTile(map, col, firstRow + j) > 0) {
                int tx2 = WorldMap.tileSourceX(map, firstRow + j, col, 2);
                int ty2 = WorldMap.tileSourceY(map, firstRow + j, col, 2);
                int tc2 = map.layerByte(firstRow + j, col, 2);
                int tr2 = tc2 % 10;
                int ts2 = tc2 / 10;
                drawClipped(this.graphics, map.tileSets[ts2], tx2, ty2,
                        map.tileHeight,
                        map.tileHeight, tr2,
                        destX, map.tileHeight * (j - count));
            }
        }
    }

    /** 将视口与缓冲区起点都归零，并重绘整个缓冲区。 */
    static void resetView(TileMapRenderer renderer) {
        // The offsets are cleared before redraw because redraw places tile (row, col) at buffer
        // pixel (col, row) times tileHeight, which matches the ring layout only when both offsets
        // are zero.
        renderer.scrollX = 0;
        renderer.scrollY = 0;
        renderer.offsetX = 0;
        renderer.offsetY = 0;
        renderer.redraw();
    }

    /** 把视口移到地图像素坐标 (x, y)，并补画缓冲区中新露出的行列。 */
    static void scrollTo(TileMapRenderer renderer, int x, int y) {
        // Clamps to zero first and to map size minus screen size afterwards, so on a map smaller
        // than the screen the second clamp wins and the position can end up negative.
        if (y < 0) {
            y = 0;
        }
        if (x < 0) {
            x = 0;
        }
        if (y > renderer.map.getMapHeight() - WorldMap.screenHeight) {
            y = renderer.map.getMapHeight() - WorldMap.screenHeight;
        }
        if (x >= renderer.map.getMapWidth() - WorldMap.screenWidth) {
            x = renderer.map.getMapWidth() - WorldMap.screenWidth;
        }
        renderer.scrollX = x;
        renderer.scrollY = y;
        // While the view is more than margin pixels past the buffer start, one more column is
        // needed on the right.
        while (x > renderer.offsetX + renderer.margin) {
            // The incoming column is the map column just past the buffer's right edge.
            int col = (renderer.offsetX + renderer.bufferWidth) / renderer.map.tileWidth;
            if (col <= renderer.map.cols) {
                // The new column is drawn into the slot at the current ring position, which
                // belongs to the leftmost column about to leave; offsetX moves on only after
                // drawing, so the slot is reused rather than overwritten early.
                renderer.drawRows(col, renderer.getFirstRow(), renderer.getRowsLeft(),
                        renderer.getOffsetX(), renderer.getOffsetY());
                renderer.offsetX += renderer.map.tileWidth;
            }
        }
        // Scrolling left moves offsetX back first, so the first column and ring slot both refer to
        // the newly exposed left column before it is drawn.
        while (x < renderer.offsetX) {
            renderer.offsetX -= renderer.map.tileWidth;
            renderer.drawRows(renderer.getFirstCol(), renderer.getFirstRow(), renderer.getRowsLeft(),
                    renderer.getOffsetX(), renderer.getOffsetY());
        }
        // Same as the horizontal case, one tile row at a time using the map row just below the
        // buffer's bottom edge.
        while (y > renderer.offsetY + renderer.margin) {
            int row = (renderer.offsetY + renderer.bufferHeight) / renderer.map.tileHeight;
            if (row <= renderer.map.rows) {
                renderer.drawCols(renderer.getFirstCol(), row, renderer.getColsLeft(),
                        renderer.getOffsetX(), renderer.getOffsetY());
                renderer.offsetY += renderer.map.tileHeight;
            }
        }
        // Decrements before drawing, mirroring the leftward case, so the new top row lands in its
        // own slot.
        while (y < renderer.offsetY) {
            renderer.offsetY -= renderer.map.tileHeight;
            renderer.drawCols(renderer.getFirstCol(), renderer.getFirstRow(), renderer.getColsLeft(),
                    renderer.getOffsetX(), renderer.getOffsetY());
        }
    }

    /** 按视口位置把环形缓冲区分四块拼到 g 上。 */
    static void paint(TileMapRenderer renderer, javax.microedition.graphics.Graphics g) {
        // The view's position inside the ring; everything from here to the buffer's right and
        // bottom edges is the first piece shown.
        int srcX = renderer.scrollX % renderer.bufferWidth;
        int srcY = renderer.scrollY % renderer.bufferHeight;
        int width = renderer.bufferWidth - srcX;
        int height = renderer.bufferHeight - srcY;
        // Top-left of the screen: the ring from (srcX, srcY) to the buffer's right and bottom
        // edges.
        drawClipped(g, renderer.canvasImage, srcX, srcY, width, height, 0, 0, 0);
        // Top-right of the screen: the wrapped part from ring x 0, placed right after the first
        // piece. With bufferWidth 208 and scrollX 250, srcX is 42 and width 166, so this piece
        // starts at screen x 166.
        drawClipped(g, renderer.canvasImage, 0, srcY, WorldMap.screenWidth - width, height, 0, width, 0);
        // Bottom-left of the screen: the wrapped part from ring y 0, placed below the first piece.
        drawClipped(g, renderer.canvasImage, srcX, 0, width, WorldMap.screenHeight - height, 0, 0, height);
        // Bottom-right of the screen: the corner that wraps on both axes. When srcX or srcY is 0
        // the wrapped size is zero or negative and drawClipped skips the piece.
        drawClipped(g, renderer.canvasImage, 0, 0, WorldMap.screenWidth - width, WorldMap.screenHeight - height,
                0, width, height);
    }

    /**
     * 把图像的指定区域绘制到 (destX, destY)，宽高不超过屏幕尺寸；
     * 宽或高不为正时不绘制。
     */
    static void drawClipped(javax.microedition.graphics.Graphics g,
            javax.microedition.graphics.Image img,
            int srcX, int srcY, int width, int height,
            int transform, int destX, int destY) {
        // Lets callers pass wrapped widths and heights without checking them, since zero or
        // negative pieces are simply not drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The region is capped to the screen size before it is passed to Sprite.drawRegion.
        int w = width <= WorldMap.screenWidth ? width : WorldMap.screenWidth;
        int h = height <= WorldMap.screenHeight ? height : WorldMap.screenHeight;
        Sprite.drawRegion(g, img, srcX, srcY, w, h, transform, destX, destY);
    }

    /**
     * 把第 row 行中从第 firstCol 列开始的瓦片画进缓冲区：前 count 个从 destX 往右画，
     * 其余从缓冲区左侧接着画。
     */
    final void drawCols(int firstCol, int row, int count, int destX, int destY) {
        // Row counterpart of drawRows: each cell draws layer 1, then layer 2 on top when that cell
        // has one.
        for (int j = 0; j < count; j++) {
            int tx1 = WorldMap.tileSourceX(map, row, firstCol + j, 1);
            int ty1 = WorldMap.tileSourceY(map, row, firstCol + j, 1);
            int tc1 = map.layerByte(row, firstCol + j, 1);
            int ts1 = tc1 / 10;
            int tr1 = tc1 % 10;
            drawClipped(this.graphics, map.tileSets[ts1], tx1, ty1,
                    map.tileHeight,
                    map.tileHeight, tr1,
                    map.tileHeight * j + destX, destY);
            if (WorldMap.secondLayerTile(map, firstCol + j, row) > 0) {
                int tx2 = WorldMap.tileSourceX(map, row, firstCol + j, 2);
                int ty2 = WorldMap.tileSourceY(map, row, firstCol + j, 2);
                int tc2 = map.layerByte(row, firstCol + j, 2);
                int tr2 = tc2 % 10;
                int ts2 = tc2 / 10;
                drawClipped(this.graphics, map.tileSets[ts2], tx2, ty2,
                        map.tileHeight,
                        map.tileHeight, tr2,
                        map.tileHeight * j + destX, destY);
            }
        }
        // Columns past count wrap to the left edge of the ring buffer at x = tileHeight * (j - count).
        for (int j = count; j < cols; j++) {
            int tx1 = WorldMap.tileSourceX(map, row, firstCol + j, 1);
            int ty1 = WorldMap.tileSourceY(map, row, firstCol + j, 1);
            int tc1 = map.layerByte(row, firstCol + j, 1);
            int tr1 = tc1 % 10;
            int ts1 = tc1 / 10;
            drawClipped(this.graphics, map.tileSets[ts1], tx1, ty1,
                    map.tileHeight,
                    map.tileHeight, tr1,
                    map.tileHeight * (j - count), destY);
            if (WorldMap.secondLayerTile(map, firstCol + j, row) > 0) {
                int tx2 = WorldMap.tileSourceX(map, row, firstCol + j, 2);
                int ty2 = WorldMap.tileSourceY(map, row, firstCol + j, 2);
                int tc2 = map.layerByte(row, firstCol + j, 2);
                int tr2 = tc2 % 10;
                int ts2 = tc2 / 10;
                drawClipped(this.graphics, map.tileSets[ts2], tx2, ty2,
                        map.tileHeight,
                        map.tileHeight, tr2,
                        map.tileHeight * (j - count), destY);
            }
        }
    }

    /** 从头到尾重绘整个缓冲区（所有行和列）。 */
    final void redraw() {
        // Fills every buffer slot from map tile (0, 0) onwards, ignoring offsetX and offsetY.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int tx1 = WorldMap.tileSourceX(map, row, col, 1);
                int ty1 = WorldMap.tileSourceY(map, row, col, 1);
                int tc1 = map.layerByte(row, col, 1);
                int tr1 = tc1 % 10;
                int ts1 = tc1 / 10;
                drawClipped(this.graphics, map.tileSets[ts1], tx1, ty1,
                        map.tileHeight,
                        map.tileHeight, tr1,
                        col * map.tileHeight, row * map.tileHeight);
                if (WorldMap.secondLayerTile(map, col, row) > 0) {
                    int tx2 = WorldMap.tileSourceX(map, row, col, 2);
                    int ty2 = WorldMap.tileSourceY(map, row, col, 2);
                    int tc2 = map.layerByte(row, col, 2);
                    int tr2 = tc2 % 10;
                    int ts2 = tc2 / 10;
                    drawClipped(this.graphics, map.tileSets[ts2], tx2, ty2,
                            map.tileHeight,
                            map.tileHeight, tr2,
                            col * map.tileHeight, row * map.tileHeight);
                }
            }
        }
    }

    /**
     * Map column index of the buffer start, dividing by tileHeight because tiles are treated as
     * square.
     */
    final int getFirstCol() {
        return this.offsetX / map.tileHeight;
    }

    /**
     * Map row index of the buffer start.
     */
    final int getFirstRow() {
        return this.offsetY / map.tileHeight;
    }

    /** 缓冲区起点在环形缓冲区中的像素 x 位置。 */
    final int getOffsetX() {
        return this.offsetX % this.bufferWidth;
    }

    /** 缓冲区起点在环形缓冲区中的像素 y 位置。 */
    final int getOffsetY() {
        return this.offsetY % this.bufferHeight;
    }

    /**
     * Rows from the ring position down to the buffer's bottom edge, passed to drawRows as count
     * before it wraps. With bufferHeight 160, tileHeight 16 and offsetY 48, this is (160 - 48) /
     * 16 = 7.
     */
    final int getRowsLeft() {
        return (this.bufferHeight - this.offsetY % this.bufferHeight) / map.tileHeight;
    }

    /**
     * Columns from the ring position to the buffer's right edge, passed to drawCols as count
     * before it wraps.
     */
    final int getColsLeft() {
        return (this.bufferWidth - this.offsetX % this.bufferWidth) / map.tileHeight;
    }

    /** 初始化内部渲染缓冲区。 */
    public final void initBuffer() {
        // Two tiles of slack on each axis before scrollTo has to draw a new row or column.
        this.margin = map.tileHeight * 2;
        int w = 0;
        // Rounds the screen width up to whole tiles: a 176-pixel screen with 16-pixel tiles gives
        // 176, so bufferWidth becomes 208 and cols 13.
        while (w < WorldMap.screenWidth) {
            w += map.tileHeight;
        }
        this.bufferWidth = w + this.margin;
        // A buffer never exceeds the map, so a narrow map is held in full and needs no wrapping.
        if (this.bufferWidth >= map.getMapWidth()) {
            this.bufferWidth = map.getMapWidth();
        }
        int h = 0;
        while (h < WorldMap.screenHeight) {
            h += map.tileHeight;
        }
        this.bufferHeight = h + this.margin;
        if (this.bufferHeight > map.getMapHeight()) {
            this.bufferHeight = map.getMapHeight();
        }
        // Tile counts are taken before the screen-size floor below, so a map smaller than the
        // screen fills only part of a screen-sized image.
        this.cols = this.bufferWidth / map.tileHeight;
        this.rows = this.bufferHeight / map.tileHeight;
        // The image is at least screen-sized, so paint's pieces stay within the buffer.
        if (this.bufferWidth < WorldMap.screenWidth) {
            this.bufferWidth = WorldMap.screenWidth;
        }
        if (this.bufferHeight < WorldMap.screenHeight) {
            this.bufferHeight = WorldMap.screenHeight;
        }
        // Replaces any earlier image and graphics, so calling this again discards what was drawn.
        this.canvasImage = javax.microedition.graphics.Image.create(this.bufferWidth, this.bufferHeight);
        this.graphics = this.canvasImage.getGraphics();
    }

    /**
     * Redraws every slot without changing offsets, so it lines up with the ring only at zero
     * offsets.
     */
    public final void repaint() {
        redraw();
    }
}
