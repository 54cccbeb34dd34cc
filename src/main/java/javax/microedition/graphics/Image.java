package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Holds one bitmap; the drawing wrapper for it is created on first use and then reused.
 */
public final class Image {
  public static final BitmapFactory.Options a;
  public static final BitmapFactory.Options b;

  static {
    a = new BitmapFactory.Options();

    b = new BitmapFactory.Options();
  }

  private Bitmap c;
  private Graphics d;

  /**
   * Both attempts use the same call; if both fail, c stays null.
   */
  private Image(int width, int height) {
    try {
      c = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    } catch (Exception e) {
      try {
        c = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      } catch (Exception r) {
        System.out.println("创建缓冲图片有问题");
      }
    }
  }

  public Image() {

  }

  private Image(Bitmap bitmap) {
    this.c = bitmap;
  }

  public static Image a(int width, int height) {
    return new Image(width, height);
  }

  public static Image a(String path) {
    Image im = new Image();
    // The stream is not closed here, and c is null if decoding fails.
    InputStream inputStream = javax.microedition.midlet.e.a(path);
    im.c = BitmapFactory.decodeStream(inputStream);
    return im;
  }

  // Copies the 13x13 tile at (col, row).
  public static Image a(Image image, int col, int row) {
    int[] pixels = new int[13 * 13];
    // Reads 13 by 13 pixels starting at pixel (col, row); the region must lie inside the image.
    image.c.getPixels(pixels, 0, 13, col, row, 13, 13);
    return a(pixels);
  }

  public static Image a(byte[] imageData, int imageLength) {
    return new Image(BitmapFactory.decodeByteArray(imageData, 0, imageLength, b));
  }

  private static Image a(int[] pixels) {
    Bitmap bitmap1;
    try {
      bitmap1 = Bitmap.createBitmap(pixels, 13, 13, Bitmap.Config.ARGB_4444);
    } catch (Exception e) {
      bitmap1 = Bitmap.createBitmap(pixels, 13, 13, Bitmap.Config.ARGB_4444);
    }
    return new Image(bitmap1);
  }

  public final Graphics a() {
    if (d == null) {
      d = new Graphics(c);
    }
    return d;
  }

  public final Bitmap b() {
    return c;
  }

  public final int c() {
    return c.getWidth();
  }

  public final int d() {
    return c.getHeight();
  }

  @Override
  public final Object clone() {
    // The new object wraps the same bitmap, and its drawing wrapper is created separately.
    return new Image(c);
  }
}
