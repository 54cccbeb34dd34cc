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
 * Wraps one bitmap with an Android canvas and paint; once g is set, every drawing call returns
 * without drawing.
 */
public final class Graphics {
  private static final Matrix a = new Matrix();
  private static final PaintFlagsDrawFilter j =
      new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private Bitmap b;
  private Paint d;
  private Canvas c_2;
  private TextStyle f;
  private Rect e;
  private int h;
  private int i;
  private boolean g;

  public Graphics(Bitmap bitmap) {
    this.b = bitmap;
    if (d == null) {
      d = new Paint();
    }
    if (c_2 == null) {
      // The bitmap must be mutable, because Canvas rejects an immutable one.
      c_2 = new Canvas(this.b);
    } else {
      c_2.setBitmap(this.b);
    }
    if (javax.microedition.midlet.c.a()) {
      c_2.setDrawFilter(j);
    }
    h = this.b.getWidth();
    i = this.b.getHeight();
    // The saved clip state taken below starts as the whole bitmap, so e(...) can later restore
    // back to it.
    c_2.clipRect(0, 0, h, i);
    e = c_2.getClipBounds();
    a(TextStyle.getDefault());
    // This save is the base that e(...) restores to and saves again, so the clip stack stays one
    // level deep.
    c_2.save(Canvas.CLIP_SAVE_FLAG);
    g = false;
  }

  // Returns the region rotated for the given transform, or the source bitmap if that fails.
  private static Bitmap a(Bitmap sb, int transform, int rx, int ry, int rw, int rh) {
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
  private void a(Bitmap sb, int tx, int ty, int transform) {
    int sx = 1;
    int sy = 1;
    int op = c_2.save(Canvas.MATRIX_SAVE_FLAG);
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
    c_2.scale(sx, sy);
    c_2.drawBitmap(sb, tx, ty, d);
    // Restoring to op undoes only this method's mirror scale, leaving the clip as it was.
    c_2.restoreToCount(op);
  }

  public final void a(char ch, int x, int y) {
    if (g) {
      return;
    }
    int flag = d.getFlags();
    d.setFlags(Paint.ANTI_ALIAS_FLAG);
    // The glyph is drawn with y + f.getSize(), so the text size is added to the given y.
    c_2.drawText(Character.toString(ch), x, y + f.getSize(), d);
    d.setFlags(flag);
  }

  // Sets the paint colour from an RGB value, always fully opaque.
  public final void a(int color) {
    if (g) {
      return;
    }
    // The top byte of color is dropped, so a colour here can never be translucent.
    int alpha = 0xff & 0xff;
    int r = (0xff & (color >> 16));
    int green = (0xff & (color >> 8));
    int blue = (0x000000ff & color);
    d.setColor(alpha << 24 | r << 16 | green << 8 | blue);
  }

  public final void a(int x, int y, int w, int h) {
    if (g) {
      return;
    }
    d.setStrokeWidth(0);
    d.setStyle(Style.STROKE);
    RectF rectF = new RectF(x, y, x + w, y + h);
    // A full 360-degree sweep with the centre included draws the complete ellipse outline.
    c_2.drawArc(rectF, -360, 360, true, d);
  }

  // Anchor bits: 0x10 top, 0x20 bottom, 1 horizontal centre, 8 right.
  public final void a(String str, int x, int y, int anchor) {
    if (g) {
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
      y -= f.getMetrics().ascent;
    } else if ((anchor & 0x20) != 0) {
      y -= f.getMetrics().descent;
    }
    if ((anchor & 1) != 0) {
      x -= f.getPaint().measureText(str) / 2;
    } else if ((anchor & 8) != 0) {
      x -= f.getPaint().measureText(str);
    }
    int flags = d.getFlags();
    d.setFlags(Paint.ANTI_ALIAS_FLAG);
    c_2.drawText(str, x, y, d);
    d.setFlags(flags);
  }

  public final void a(TextStyle textStyle) {
    if (g) {
      return;
    }
    Paint p = textStyle.getPaint();
    if (d != null) {
      d.setTextSize(textStyle.getSize());
      d.setTypeface(p.getTypeface());
      d.setUnderlineText(p.isUnderlineText());
    } else {
      // This branch runs only when there is no paint yet; it copies the style's paint whole.
      d = new Paint(p);
    }
    f = textStyle;
  }

  public final void a(Image im, int x, int y) {
    if (im == null) {
      return;
    }
    Bitmap sb = im.b();
    if (g || sb == null) {
      return;
    }
    c_2.drawBitmap(sb, x, y, d);
  }

  public final void a(Image im, int rx, int ry, int rw, int rh, int transform, int tx, int ty) {
    Bitmap sb = im.b();
    // The clip set by e(...) and any matrix used below are undone by the matching restore(), and
    // the tracked clip e is put back to match.
    Rect clip = new Rect(e);
    c_2.save();
    if (transform > 0) {
      switch (transform) {
        case 1:
        case 2:
        case 3:
          // When mirrored horizontally, the region's distance from the right edge becomes its left
          // offset. For example, width 100, rx 10, rw 20, tx 0 gives 0 - 70 = -70.
          int offsetx = (transform & 2) != 0 ? tx - (sb.getWidth() - rx - rw) : tx - rx;
          int offsety = (transform & 1) != 0 ? ty - (sb.getHeight() - ry - rh) : ty - ry;
          e(tx, ty, rw, rh);
          a(sb, offsetx, offsety, transform);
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
          c_2.drawBitmap(sb, matrix, null);
          break;
        }
        default:
          sb = a(sb, transform, rx, ry, rw, rh);
          c_2.drawBitmap(sb, tx, ty, d);
      }
    } else {
      e(tx, ty, rw, rh);
      Rect src = new Rect(rx, ry, rx + rw, ry + rh);
      Rect dst = new Rect(tx, ty, tx + rw, ty + rh);
      c_2.drawBitmap(sb, src, dst, d);
    }
    c_2.restore();
    e.set(clip);
  }

  // Outlines an 8-pixel-high bar starting at x = 20.
  public final void b(int y, int w) {
    if (g) {
      return;
    }
    d.setStyle(Style.STROKE);
    c_2.drawRoundRect(new RectF(20, y + 0, 20 + w, y + 8), 0, 0, d);
  }

  public final void b(int x1, int y1, int x2, int y2) {
    if (g) {
      return;
    }
    if (javax.microedition.midlet.c.b()) {
      c_2.drawLine(x1, y1, x2, y2, d);
    } else {
      // Without the platform flag, the end with the larger coordinate is pushed out by one pixel
      // so the last pixel is covered.
      if (x1 > x2) {
        x1 += +1;
      } else {
        x2 += +1;
      }
      if (y1 > y2) {
        y1 += +1;
      } else {
        y2 += +1;
      }
      c_2.drawLine(x1, y1, x2, y2, d);
    }
  }

  // Draws the whole image scaled into a 20x20 square.
  public final void b(Image im, int x, int y) {
    if (im != null) {
      int w = im.c();
      int h = im.d();
      Rect dst = new Rect(x, y, 20 + x, 20 + y);
      Rect src = new Rect(0, 0, w, h);
      c_2.drawBitmap(im.b(), src, dst, d);
    }
  }

  // Draws an 8-pixel-high bar starting at x = 20 with the current style.
  public final void c(int y, int w) {
    if (g) {
      return;
    }
    c_2.drawRoundRect(new RectF(20, y + 0, 20 + w, y + 8), 0, 0, d);
  }

  public final void c(int x, int y, int w, int h) {
    if (g) {
      return;
    }
    Style lastStyle = d.getStyle();
    d.setStyle(Style.STROKE);
    c_2.drawRect(x, y, x + w, y + h, d);
    d.setStyle(lastStyle);
  }

  public final void d(int x, int y, int w, int h) {
    if (g) {
      return;
    }
    d.setStyle(Style.FILL_AND_STROKE);
    c_2.drawRect(x, y, x + w, y + h, d);
  }

  // Fills a 20x6 ellipse whose bounds start at the given point.
  public final void a(int centreX, int centreY) {
    if (g) {
      return;
    }
    Style s = d.getStyle();
    d.setStyle(Style.FILL_AND_STROKE);
    RectF rectF = new RectF(centreX, centreY, centreX + 20, centreY + 6);
    c_2.drawArc(rectF, -4, 360, true, d);
    d.setStyle(s);
  }

  // Sets the clip; a clip reaching outside the current one first restores the saved state.
  public final void e(int x, int y, int w, int h) {
    if (g) {
      return;
    }
    // A clip equal to the current one changes nothing and is skipped.
    if (x == e.left && x + w == e.right
        && y == e.top && y + h == e.bottom) {
      return;
    }
    // clipRect can only shrink a clip, so a larger clip first goes back to the full-bitmap state
    // saved in the constructor.
    if (x < e.left || (x + w) > e.right
        || y < e.top || (y + h) > e.bottom) {
      c_2.restore();
      c_2.save(Canvas.CLIP_SAVE_FLAG);
    }
    e.left = x;
    e.top = y;
    e.right = x + w;
    e.bottom = y + h;
    // e is kept equal to the clip that is applied, so the checks above compare against it.
    c_2.clipRect(e);
  }

  @Override
  public final String toString() {
    return getClass().getSimpleName();
  }
}
