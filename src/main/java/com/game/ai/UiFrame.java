package com.game.ai;

import com.game.core.GameScreen;
import com.game.core.BaseScreen;
import com.game.sprite.ResourceArchive;
import com.game.sprite.Sprite;
import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Image;

/**
 * Draws the game's rectangular panels, dialogs, tooltips, and buttons.
 *
 * <p>A frame here is one of the nine-slice rectangle styles loaded from
 * {@code /res/rectN.png}; the 3x3 split in {@link #drawTiledFrame} reuses the
 * corner, edge, and center cells of each image. {@link #arrowImage} is
 * the small arrow pointer drawn by {@link #drawTooltip}, and
 * {@link #handIcon} is the selection-cursor hand sprite.
 *
 * <p>All variants draw directly into a caller-supplied graphics context.
 */
public class UiFrame extends BaseScreen
{

    public UiFrame()
    {
    }

    // 矩形的图片
    public static Image[] rectFrames = new Image[5];

    /**
     * Loads the shared UI assets (panel frames, the tooltip arrow, and the
     * selection hand icon) from the given resource archive. Call once at
     * startup, before any drawing method in this class.
     */
    public static void loadImages(ResourceArchive archive)
    {
        // Five frame styles are loaded by index, so a style number passed to the drawing methods
        // must stay in 0..4.
        for (int i = 0; i < rectFrames.length; i++)
        {
            rectFrames[i] = loadImage("/res/rect" + i + ".png");
        }

        // The tooltip arrow comes from the archive while the frames come through loadImage; both
        // must be loaded before drawTooltip runs, since it reads this image's size.
        arrowImage = archive.getImage("/bk1.png");

        handIcon = new Sprite("hand", archive, 1);
    }

    // 箭头的图片
    public static Image arrowImage;

    public static Sprite arrowSprite;

    // 激活的手图标.
    public static Sprite handIcon;

    /**
     * Draws a centered frame of the given size with both corner buttons.
     */
    public static void drawBox(Graphics g, int width, int height)
    {
        drawDialogBox(g, width, height, 1);
    }

    /**
     * Draws a word-wrapped tooltip just above the given pointer position,
     * flipping it below the anchor point if there isn't enough room above it.
     */
    public static void drawTooltip(Graphics g, int x, int y, String text)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        final int glyph = audio.glyphWidth;
        int boxWidth = 0;
        boolean showBelow = false;

        // Text is wrapped at 176 px and on newlines; each line then takes a 20 px row.
        String[] lines = split(text, 176, '\n');

        // Box height is 20 px per line plus 4 px of padding, so three lines give 64.
        int boxHeight = 20 * lines.length + 4;  // 高度
        for (int i = 0; i < lines.length; i++)
        {
            // Each line's width gets one extra glyph width so that half a glyph of padding sits on
            // each side of the text.
            int width = GameScreen.textWidth(lines[i]) + glyph;
            if (boxWidth < width)
                boxWidth = width;
        }

        int boxX;
        // The box is centered on x but clamped to the screen edges. With boxWidth=100 and x=30 it starts
        // at 0 instead of -20.
        if (x - boxWidth / 2 < 0)
        {
            boxX = 0;
        }
        else if (boxWidth / 2 + x > screenWidth)
        {
            boxX = screenWidth - boxWidth;
        }
        else
        {
            boxX = x - boxWidth / 2;
        }

        // The box normally sits above the arrow image. If that would cross the top edge, it moves
        // below the anchor and the arrow is drawn flipped.
        int boxY = y - (arrowImage.getHeight() + boxHeight);
        if (boxY < 0)
        {
            boxY = arrowImage.getHeight() + y - 3;
            showBelow = true;
        }

        drawTiledFrame(g, boxX, boxY, boxWidth, boxHeight, 0);

        if (!showBelow)
        {
            // The arrow sits just above the pointer, using transform 3, while the box is above it.
            g.drawRegion(arrowImage, 0, 0,
                    arrowImage.getWidth(),
                    arrowImage.getHeight(), 3,
                    x - arrowImage.getWidth() / 2,
                    y - arrowImage.getHeight() - 2);
        }
        else
        {
            // The arrow is drawn untransformed just below the pointer, pointing up at the anchor.
            g.drawRegion(arrowImage, 0, 0,
                    arrowImage.getWidth(),
                    arrowImage.getHeight(), 0,
                    x - arrowImage.getWidth() / 2,
                    y + 2);
        }

        // Text is drawn in black over the frame, inset by half a glyph and 3 px from the top.
        g.setColor(0x000000);
        if (lines != null)
        {
            for (int i = 0; i < lines.length; i++)  // 逐行输出
                g.drawString(lines[i], glyph / 2 + boxX, boxY + 3 + i * 20, 0);
        }
    }

    /**
     * Draws a centered frame of the given size and style with both corner
     * buttons.
     */
    public static void drawDialog(Graphics g, int width, int height,
                                  int style)
    {
        int x = (audio.screenWidth - width) / 2;
        int y = (audio.screenHeight - height) / 2;

        drawTiledFrame(g, x, y, width, height, style);

        // The left corner button is centered on the bottom-left corner, nudged 2 px inward and 4
        // px up.
        softKeyTiles.drawTile(g, x - softKeyTiles.tileWidth / 2 + 2,
                y + height - softKeyTiles.tileHeight / 2 - 4,
                leftKeyFrame);

        // The right button mirrors the left one on the bottom-right corner.
        softKeyTiles.drawTile(g, x + width - softKeyTiles.tileWidth / 2 - 2,
                y + height - softKeyTiles.tileHeight / 2 - 4,
                rightKeyFrame);
    }

    /**
     * Draws a style-1 frame at the given rectangle with both corner buttons.
     */
    public static void drawButtonBox(Graphics g, int x, int y, int width, int height)
    {
        drawTiles(g, x, y, width, height, 1);

        softKeyTiles.drawTile(g, x - softKeyTiles.tileWidth / 2 + 2,
                y + height - softKeyTiles.tileHeight / 2 - 4,
                leftKeyFrame);

        softKeyTiles.drawTile(g, x + width - softKeyTiles.tileWidth / 2 - 2,
                y + height - softKeyTiles.tileHeight / 2 - 4,
                rightKeyFrame);
    }

    /**
     * Draws a nine-slice panel at the given rect, picking the frame style by
     * {@code style}.
     */
    public static void drawTiledFrame(Graphics g, int x, int y, int width,
                                      int height, int style)
    {
        drawTiles(g, x, y, width, height, style);
    }

    /**
     * Draws the standard centered 176x204 frame with only the right corner
     * button.
     */
    public static void drawDefaultDialog(Graphics g)
    {
        drawDialogBox(g, 176, 204, 0);
    }

    private static void drawDialogBox(Graphics g, int width, int height,
                                      int style)
    {
        // This centers the box on the screen; the frame style is always 1 here, and
        // style only decides whether the left button is drawn.
        int x = (audio.screenWidth - width) / 2;
        int y = (audio.screenHeight - height) / 2;

        drawTiledFrame(g, x, y, width, height, 1);

        if (style > 0)
            softKeyTiles.drawTile(g, x - softKeyTiles.tileWidth / 2 + 2,
                    y + height - softKeyTiles.tileHeight / 2 - 4,
                    leftKeyFrame);

        softKeyTiles.drawTile(g, x + width - softKeyTiles.tileWidth / 2 - 2,
                y + height - softKeyTiles.tileHeight / 2 - 4,
                rightKeyFrame);
    }

    private static void drawTiles(Graphics g, int x, int y, int width,
                                  int height, int style)
    {
        //根据外边框 来画背景
        if (rectFrames != null)
        {
            // 0,1,2 2个点
            int mxPts[] = new int[3];
            int myPts[] = new int[3];

            // The frame image is cut into a 3x3 grid. Offsets 0, w/3 and 2w/3 pick the left,
            // middle and right columns; the rows are cut the same way.
            mxPts[1] = rectFrames[style].getWidth() / 3;
            mxPts[2] = rectFrames[style].getWidth() / 3 * 2;

            myPts[1] = rectFrames[style].getHeight() / 3;
            myPts[2] = rectFrames[style].getHeight() / 3 * 2;

            int imgW = rectFrames[style].getWidth() / 3;
            int imgH = rectFrames[style].getHeight() / 3;

            // 边框个数
            int nWidthCount = width / imgW - 1;
            int nHeightCount = height / imgH - 1;

            // The center cell is tiled first so that edges and corners drawn later overlap it.
            for (int y1 = 0; y1 < nHeightCount; y1++)
            {
                for (int x1 = 0; x1 < nWidthCount; x1++)
                {
                    g.drawRegion(rectFrames[style],
                            mxPts[1],
                            myPts[1],
                            imgW,
                            imgH,
                            0,
                            x + imgW + x1 * imgW,
                            y + imgH + y1 * imgH);
                }

            }
            // 画上下
            for (int i = 0; i < nWidthCount - 1; i++)
            {
                g.drawRegion(rectFrames[style],
                        mxPts[1],
                        myPts[0],
                        imgW,
                        imgH,
                        0,
                        x + imgW + i * imgW,
                        y + 0);

                g.drawRegion(rectFrames[style],
                        mxPts[1],
                        myPts[2],
                        imgW,
                        imgH,
                        0,
                        x + imgW + i * imgW,
                        y + height - imgH);
            }
            // 画左右
            for (int i = 0; i < nHeightCount - 1; i++)
            {
                g.drawRegion(rectFrames[style],
                        mxPts[0],
                        myPts[1],
                        imgW,
                        imgH,
                        0,
                        x + 0,
                        y + imgH + i * imgH);

                g.drawRegion(rectFrames[style],
                        mxPts[2],
                        myPts[1],
                        imgW,
                        imgH,
                        0,
                        x + width - imgW,
                        y + imgH + i * imgH);
            }

            // 左上角
            g.drawRegion(rectFrames[style],
                    mxPts[0],
                    myPts[0],
                    imgW,
                    imgH,
                    0,
                    x + 0,
                    y + 0);

            // 左下
            g.drawRegion(rectFrames[style],
                    mxPts[0],
                    myPts[1],
                    imgW * 2,
                    imgH * 2,
                    0,
                    x + 0,
                    y + height - imgH * 2);

            // 右上
            g.drawRegion(rectFrames[style],
                    mxPts[1],
                    myPts[0],
                    imgW * 2,
                    imgH * 2,
                    0,
                    x + width - imgW * 2,
                    y + 0);

            // 右下
            g.drawRegion(rectFrames[style],
                    mxPts[1],
                    myPts[1],
                    imgW * 2,
                    imgH * 2,
                    0,
                    x + width - imgW * 2,
                    y + height - imgH * 2);

            // This resets the clip to the full screen so later drawing is not limited by an
            // earlier clip.
            g.setClip(0, 0, screenWidth, screenHeight);
        }

    }
}
