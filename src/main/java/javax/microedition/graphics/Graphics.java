package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Wraps one bitmap with an Android canvas and paint; once disabled is set, every drawing call returns
 * without drawing.
 */
public final class Graphics {
  /**
   * One shared filter turns on anti-aliasing and bitmap filtering for every draw, but only when
   * DrawingOptions.smoothing() is set.
   */
  private static final PaintFlagsDrawFilter smoothing =
      new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private Bitmap bitmap;
  private Paint paint;
  private Canvas canvas;
  private TextStyle font;
  private Rect currentClip;
  private int width;
  private int height;
  private boolean disabled;

  public Graphics(Bitmap bitmap) {
    this.bitmap = bitmap;
    if (paint == null) {
      paint = new Paint();
    }
    if (canvas == null) {
      // The bitmap must be mutable, because Canvas rejects an immutable one.
      canvas = new Canvas(this.bitmap);
    } else {
      canvas.setBitmap(this.bitmap);
    }
    if (javax.microedition.midlet.DrawingOptions.smoothing()) {
      canvas.setDrawFilter(smoothing);
    }
    width = this.bitmap.getWidth();
    height = this.bitmap.getHeight();
    // The saved clip state taken below starts as the whole bitmap, so setClip(...) can later restore
    // back to it.
    canvas.clipRect(0, 0, width, height);
    currentClip = canvas.getClipBounds();
    setFont(TextStyle.getDefault());
    // This save is the base that setClip(...) restores to and saves again, so the clip stack stays one
    // level deep.
    canvas.save(Canvas.CLIP_SAVE_FLAG);
    disabled = false;
  }

  // Returns the region rotated for the given transform, or the source bitmap if that fails.
  private static Bitmap rotateRegion(Bitmap sb, int transform, int rx, int ry, int rw, int rh) {
    try {
      Matrix matrix = new Matrix();
      switch (transform) {
        case 5:
          matrix.postRotate(90);
          return Bitmap.createBitmap(sb, rx, ry, rw, rh, matrix, true);
        case 6:
          matrix.postRotate(270);
          return Bitmap.createBitmap(sb, rx, ry, rw, rh, matrix, true);
        case 3:
          matrix.postRotate(180);
          // The 180-degree case crops from the origin, not from (rx, ry).
          return Bitmap.createBitmap(sb, 0, 0, rw, rh, matrix, true);
        default:
          // Other transform values are read as degrees and rotated the opposite way.
          matrix.postRotate(-transform);
          return Bitmap.createBitmap(sb, rx, ry, rw, rh, matrix, true);
      }
    } catch (Exception ignored) {
    }
    return sb;
  }

  // Draws the bitmap mirrored horizontally (flag 2) and/or vertically (flag 1).
  private void drawMirrored(Bitmap sb, int tx, int ty, int transform) {
    int sx = 1;
    int sy = 1;
    int op = canvas.save(Canvas.MATRIX_SAVE_FLAG);
    if ((transform & 2) == 2) {
      sx = -1;
      // After scale(-1, 1) a point x lands at -x, so the image is drawn at -tx - width to keep its
      // left edge at tx.
      tx = -tx - sb.getWidth();
    }
    if ((transform & 1) == 1) {
      sy = -1;
      ty = -ty - sb.getHeight();
    }
    // For example, tx 10 with width 30 becomes -40, and after the scale the image covers x 10 to
    // 40, mirrored.
    canvas.scale(sx, sy);
    canvas.drawBitmap(sb, tx, ty, paint);
    // Restoring to op undoes only this method's mirror scale, leaving the clip as it was.
    canvas.restoreToCount(op);
  }

  /**
   * The baseline is y plus the text size, whereas drawString uses the font ascent. The two calls
   * can place text at slightly different heights.
   */
  public final void drawChar(char ch, int x, int y) {
    if (disabled) {
      return;
    }
    int flag = paint.getFlags();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    // The glyph is drawn with y + font.getSize(), so the text size is added to the given y.
    canvas.drawText(Character.toString(ch), x, y + font.getSize(), paint);
    paint.setFlags(flag);
  }

  // Sets the paint colour from an RGB value, always fully opaque.
  public final void setColor(int color) {
    if (disabled) {
      return;
    }
    // The top byte of color is dropped, so a colour here can never be translucent.
    int alpha = 0xff;
    int red = (0xff & (color >> 16));
    int green = (0xff & (color >> 8));
    int blue = (0x000000ff & color);
    // For example, 0x80FF0000 becomes 0xFFFF0000, which is opaque red.
    paint.setColor(alpha << 24 | red << 16 | green << 8 | blue);
  }

  public final void drawOval(int x, int y, int w, int h) {
    if (disabled) {
      return;
    }
    // The stroke width and style are left changed afterwards. Width 0 is Android's hairline
    // stroke, so later strokes also draw one pixel wide.
    paint.setStrokeWidth(0);
    paint.setStyle(Style.STROKE);
    RectF rectF = new RectF(x, y, x + w, y + h);
    // A full 360-degree sweep with the centre included draws the complete ellipse outline.
    canvas.drawArc(rectF, -360, 360, true, paint);
  }

  // Anchor bits: 0x10 top, 0x20 bottom, 1 horizontal centre, 8 right.
  public final void drawString(String str, int x, int y, int anchor) {
    if (disabled) {
      return;
    }
    // Text is drawn 4 pixels below the requested y before anchoring.
    y += 4;
    // Anchor 0 is treated as 20, which is top plus left.
    if (anchor == 0) {
      anchor = 20;
    }
    if ((anchor & 0x10) != 0) {
      // The ascent is negative, so subtracting it moves the baseline down and the text top lands
      // at y.
      y -= font.getMetrics().ascent;
    } else if ((anchor & 0x20) != 0) {
      y -= font.getMetrics().descent;
    }
    if ((anchor & 1) != 0) {
      // measureText returns a float, and the compound assignment truncates back to int. Width 15
      // at x 100 gives 92.
      x -= font.getPaint().measureText(str) / 2;
    } else if ((anchor & 8) != 0) {
      x -= font.getPaint().measureText(str);
    }
    // Only the anti-alias flag is forced, and only for this call. The previous flags are restored
    // after drawing.
    int flags = paint.getFlags();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    canvas.drawText(str, x, y, paint);
    paint.setFlags(flags);
  }

  /**
   * While disabled, the old font stays in place. With an existing paint, only the size, typeface
   * and underline are copied from the style.
   */
  public final void setFont(TextStyle textStyle) {
    if (disabled) {
      return;
    }
    Paint p = textStyle.getPaint();
    if (paint != null) {
      paint.setTextSize(textStyle.getSize());
      paint.setTypeface(p.getTypeface());
      paint.setUnderlineText(p.isUnderlineText());
    } else {
      // This branch runs only when there is no paint yet; it copies the style's paint whole.
      paint = new Paint(p);
    }
    font = textStyle;
  }

  public final void drawImage(Image im, int x, int y) {
    if (im == null) {
      return;
    }
    Bitmap sb = im.getBitmap();
    if (disabled || sb == null) {
      return;
    }
    canvas.drawBitmap(sb, x, y, paint);
  }

  /**
   * There is no disabled check here. Each branch draws inside the save taken below.
   */
  public final void drawRegion(Image im, int rx, int ry, int rw, int rh, int transform, int tx, int ty) {
    Bitmap sb = im.getBitmap();
    // The clip set by setClip(...) and any matrix used below are undone by the matching restore(), and
    // the tracked currentClip is put back to match.
    Rect clip = new Rect(currentClip);
    canvas.save();
    // Zero or negative transforms take the plain copy below. Values 5, 6 and any others not listed
    // go through rotateRegion.
    if (transform > 0) {
      switch (transform) {
        case 1:
        case 2:
        case 3:
          // When mirrored horizontally, the region's distance from the right edge becomes its left
          // offset. For example, width 100, rx 10, rw 20, tx 0 gives 0 - 70 = -70.
          int offsetx = (transform & 2) != 0 ? tx - (sb.getWidth() - rx - rw) : tx - rx;
          int offsety = (transform & 1) != 0 ? ty - (sb.getHeight() - ry - rh) : ty - ry;
          setClip(tx, ty, rw, rh);
          drawMirrored(sb, offsetx, offsety, transform);
          break;
        case 4:
        case 7: {
          Matrix matrix = new Matrix();
          Matrix matrix2 = new Matrix();
          // This matrix mirrors along x before the rotation, so transforms 4 and 7 rotate a
          // mirrored copy.
          matrix2.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
          matrix.postConcat(matrix2);
          if (transform == 7) {
            matrix.postRotate(90);
          } else {
            matrix.postRotate(270);
          }
          sb = Bitmap.createBitmap(sb, rx, ry, rw, rh, matrix, true);
          // setTranslate replaces the rotation, so the new bitmap is only moved to (tx, ty).
          matrix.setTranslate(tx, ty);
          // The null paint means the current colour and paint flags are not used for this draw.
          canvas.drawBitmap(sb, matrix, null);
          break;
        }
        default:
          sb = rotateRegion(sb, transform, rx, ry, rw, rh);
          canvas.drawBitmap(sb, tx, ty, paint);
      }
    } else {
      setClip(tx, ty, rw, rh);
      // The source region is copied 1:1 to (tx, ty), and the clip set just above trims anything
      // outside rw by rh.
      Rect src = new Rect(rx, ry, rx + rw, ry + rh);
      Rect dst = new Rect(tx, ty, tx + rw, ty + rh);
      canvas.drawBitmap(sb, src, dst, paint);
    }
    canvas.restore();
    currentClip.set(clip);
  }

  // Outlines an 8-pixel-high bar starting at x = 20.
  public final void strokeBar(int y, int w) {
    if (disabled) {
      return;
    }
    // The style is left at STROKE afterwards, so a later drawBar also outlines unless the style is
    // changed first.
    paint.setStyle(Style.STROKE);
    canvas.drawRoundRect(new RectF(20, y, 20 + w, y + 8), 0, 0, paint);
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    if (disabled) {
      return;
    }
    if (javax.microedition.midlet.DrawingOptions.exactLines()) {
      canvas.drawLine(x1, y1, x2, y2, paint);
    } else {
      // Without the platform flag, the end with the larger coordinate is pushed out by one pixel
      // so the last pixel is covered.
      if (x1 > x2) {
        x1 += 1;
      } else {
        x2 += 1;
      }
      if (y1 > y2) {
        y1 += 1;
      } else {
        y2 += 1;
      }
      // For example, (0,0) to (10,0) becomes (0,0) to (11,1).
      canvas.drawLine(x1, y1, x2, y2, paint);
    }
  }

  // Draws the whole image scaled into a 20x20 square.
  public final void drawImageScaled(Image im, int x, int y) {
    if (im != null) {
      int w = im.getWidth();
      int h = im.getHeight();
      // The whole image is scaled into the square. A 40x40 image is drawn at half size.
      Rect dst = new Rect(x, y, 20 + x, 20 + y);
      Rect src = new Rect(0, 0, w, h);
      canvas.drawBitmap(im.getBitmap(), src, dst, paint);
    }
  }

  // Draws an 8-pixel-high bar starting at x = 20 with the current style.
  public final void drawBar(int y, int w) {
    if (disabled) {
      return;
    }
    // This uses whatever style is current: fillRect and fillShadow leave a fill, strokeBar and
    // drawOval leave a stroke.
    canvas.drawRoundRect(new RectF(20, y, 20 + w, y + 8), 0, 0, paint);
  }

  public final void strokeRect(int x, int y, int w, int h) {
    if (disabled) {
      return;
    }
    Style lastStyle = paint.getStyle();
    paint.setStyle(Style.STROKE);
    canvas.drawRect(x, y, x + w, y + h, paint);
    paint.setStyle(lastStyle);
  }

  public final void fillRect(int x, int y, int w, int h) {
    if (disabled) {
      return;
    }
    // The style is left at FILL_AND_STROKE and is not restored.
    paint.setStyle(Style.FILL_AND_STROKE);
    canvas.drawRect(x, y, x + w, y + h, paint);
  }

  // Fills a 20x6 ellipse whose bounds start at the given point.
  public final void fillShadow(int x, int y) {
    if (disabled) {
      return;
    }
    Style s = paint.getStyle();
    paint.setStyle(Style.FILL_AND_STROKE);
    RectF rectF = new RectF(x, y, x + 20, y + 6);
    // A 360-degree sweep draws the full ellipse whatever the start angle, so -4 does not shorten
    // it.
    canvas.drawArc(rectF, -4, 360, true, paint);
    paint.setStyle(s);
  }

  // Sets the clip; a clip reaching outside the current one first restores the saved state.
  public final void setClip(int x, int y, int w, int h) {
    if (disabled) {
      return;
    }
    // A clip equal to the current one changes nothing and is skipped.
    if (x == currentClip.left && x + w == currentClip.right
        && y == currentClip.top && y + h == currentClip.bottom) {
      return;
    }
    // clipRect can only shrink a clip, so a larger clip first goes back to the full-bitmap state
    // saved in the constructor.
    if (x < currentClip.left || (x + w) > currentClip.right
        || y < currentClip.top || (y + h) > currentClip.bottom) {
      // Inside drawRegion, this restore pops drawRegion's own save and the save after it takes its
      // place, so drawRegion's final restore keeps the save count balanced.
      canvas.restore();
      canvas.save(Canvas.CLIP_SAVE_FLAG);
    }
    currentClip.left = x;
    currentClip.top = y;
    currentClip.right = x + w;
    currentClip.bottom = y + h;
    // currentClip is kept equal to the clip that is applied, so the checks above compare against it.
    canvas.clipRect(currentClip);
  }

  @Override
  public final String toString() {
    return getClass().getSimpleName();
  }
}
