package javax.microedition.b;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体样式
 */
public final class c {
    private final Rect bounds = new Rect();
    private Paint mPaint;
    private Paint.FontMetrics metrics;
    private int size = 16;

    /**
     * 字型缓存（已被加载过的字型对象，这样能提升效率）
     */
    private static final HashMap cache = new HashMap(100);

    /**
     * 构造函数
     */
    private c() {
    }

    /**
     * 构造函数
     */
    private c(Paint instance) {
        // Cached styles use size 12; the default style keeps 16.
        this.size = 12;
        applyPaint(instance);
    }

    /**
     * 应用画笔，自动计算FontMetrics
     */
    private void applyPaint(Paint paint) {
        this.mPaint = paint;
        // Metrics are read after the text size is set, so they match this.size.
        this.mPaint.setTextSize(this.size);
        this.metrics = paint.getFontMetrics();
    }

    /**
     * 获取默认字型样式
     */
    public static c a() {
        // The default style is built fresh on each call and never cached.
        c cache = new c();
        Typeface typeface = Typeface.create(Typeface.DEFAULT, 0);
        Paint paint = new Paint(0);
        paint.setTypeface(typeface);
        cache.applyPaint(paint);
        return cache;
    }

    /**
     * 获取Monospaced字型样式
     */
    public static c b() {
        int style = 0;
        int size = 12;
        String font = "Monospaced";
        String name;
        name = font;
        String hash = new StringBuilder(String.valueOf(name)).append(style).append(size).toString().toLowerCase();
        c cache = (c) c.cache.get(hash);
        if (cache == null) {
            String candidates = "Monospaced";
            // Maps logical font names to Android family names; unknown names stay as given.
            if (name.equalsIgnoreCase("Serif") || name.equalsIgnoreCase("TimesRoman")) {
                candidates = "serif";
            } else if (name.equalsIgnoreCase("SansSerif") || name.equalsIgnoreCase("Helvetica")) {
                candidates = "sans-serif";
            } else if (name.equalsIgnoreCase("Monospaced") || name.equalsIgnoreCase("Courier") || name.equalsIgnoreCase("Dialog")) {
                candidates = "monospace";
            }
            Typeface typeface = Typeface.create(candidates, 0);
            Paint paint = new Paint();
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            paint.setFlags(1);
            paint.setTypeface(typeface);
            cache = new c(paint);
            c.cache.put(hash, cache);
        }
        return (c)cache;
    }

    /**
     * 计算指定字符串的像素长度
     */
    public final int a(String realname) {
        return (int) this.mPaint.measureText(realname);
    }

    /**
     * 计算指定字符的像素长度（相对单个字的情况来讲）
     */
    public final int a(char character) {
        // Measures only the first char unit, so a character outside the 16-bit range counts as
        // half of a surrogate pair.
        return (int) this.mPaint.measureText(Character.toChars(character), 0, 1);
    }

    /**
     * 获取行高度（字型的像素大小）
     */
    public final int f() {
        // Returns the recommended line spacing in whole pixels.
        return this.mPaint.getFontMetricsInt(this.mPaint.getFontMetricsInt());
    }

    /**
     * 获取原始的画笔对象
     */
    public final Paint c() {
        return this.mPaint;
    }

    /**
     * 获取原始的字型度量标准
     */
    public final Paint.FontMetrics d() {
        return this.metrics;
    }

    /**
     * 获取字型大小
     */
    public final int e() {
        return this.size;
    }

}
