/*
 * Holds one Android bitmap: a blank RGB_565 one, one decoded from an asset path or a byte array,
 * or a 13x13 ARGB_4444 tile copied from another image. Only the byte-array path uses the shared
 * decodeOptions. getGraphics hands out one Graphics that draws into that bitmap, made on first
 * use. Width and height are read from the bitmap, so they throw if creation left it null.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class Image {
  public static final BitmapFactory.Options decodeOptions;

  static {
    decodeOptions = new BitmapFactory.Options();
  }

  private Bitmap bitmap;
  private Graphics graphics;

  /**
   * Both attempts use the same call; if both fail, bitmap stays null.
   */
  private Image(int width, int height) {
    try {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    } catch (Exception e) {
      try {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      } catch (Exception r) {
        System.out.println("创建缓冲图片有问题");
      }
    }
  }

  public Image() {

  }

  private Image(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public static Image create(int width, int height) {
    return new Image(width, height);
  }

  public static Image create(String path) {
    Image im = new Image();
    // The stream is not closed here, and bitmap is null if decoding fails.
    InputStream inputStream = javax.microedition.midlet.Assets.open(path);
    im.bitmap = BitmapFactory.decodeStream(inputStream);
    return im;
  }

  // Copies the 13x13 tile at (col, row).
  public static Image createTile(Image image, int col, int row) {
    int[] pixels = new int[13 * 13];
    // col and row are getPixels' x and y, so they are pixel coordinates of the tile's top-left
    // corner, and stride 13 packs rows tightly; col 26, row 13 copies x 26 to 38, y 13 to 25.
    image.bitmap.getPixels(pixels, 0, 13, col, row, 13, 13);
    return createTile(pixels);
  }

  public static Image create(byte[] imageData, int imageLength) {
    return new Image(BitmapFactory.decodeByteArray(imageData, 0, imageLength, decodeOptions));
  }

  private static Image createTile(int[] pixels) {
    Bitmap bitmap;
    try {
      bitmap = Bitmap.createBitmap(pixels, 13, 13, Bitmap.Config.ARGB_4444);
    } catch (Exception e) {
      bitmap = Bitmap.createBitmap(pixels, 13, 13, Bitmap.Config.ARGB_4444);
    }
    return new Image(bitmap);
  }

  public final Graphics getGraphics() {
    if (graphics == null) {
      graphics = new Graphics(bitmap);
    }
    return graphics;
  }

  public final Bitmap getBitmap() {
    return bitmap;
  }

  public final int getWidth() {
    return bitmap.getWidth();
  }

  public final int getHeight() {
    return bitmap.getHeight();
  }

  @Override
  public final Object clone() {
    // The copy shares this bitmap and starts without a Graphics, so drawing on either shows in
    // both.
    return new Image(bitmap);
  }
}
