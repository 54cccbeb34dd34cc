/*
 * Wraps an Android Paint together with font metrics read at its text size, for measuring strings.
 * getDefault builds a new size-16 style on every call, with the default typeface and no
 * anti-aliasing. getMonospaced builds an anti-aliased size-12 style once and keeps it in a static
 * cache keyed by name, style and size. applyPaint sets the size before reading the metrics, so the
 * two match.
 */
package javax.microedition.graphics;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体样式
 */
public final class TextStyle {
    private final Rect bounds = new Rect();
    private Paint mPaint;
    private Paint.FontMetrics metrics;
    /**
     * 16 for getDefault; the Paint constructor changes it to 12 before the paint is applied.
     */
    private int size = 16;

    /**
     * 字型缓存（已被加载过的字型对象，这样能提升效率）
     */
    private static final HashMap cache = new HashMap(100);

    /**
     * 构造函数
     */
    private TextStyle() {
    }

    /**
     * 构造函数
     */
    private TextStyle(Paint instance) {
        // The size must be set before applyPaint, which copies it into the paint.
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
    public static TextStyle getDefault() {
        TextStyle textStyle = new TextStyle();
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // Flags 0 leave anti-aliasing off, unlike the monospaced style.
        Paint paint = new Paint(0);
        paint.setTypeface(typeface);
        textStyle.applyPaint(paint);
        return textStyle;
    }

    /**
     * 获取Monospaced字型样式
     */
    public static TextStyle getMonospaced() {
        int style = 0;
        int size = 12;
        String name = "Monospaced";
        // The key is lower-cased, so here it is "monospaced012".
        String hash = new StringBuilder(String.valueOf(name)).append(style).append(size).toString().toLowerCase();
        TextStyle textStyle = (TextStyle) cache.get(hash);
        if (textStyle == null) {
            String candidates = "Monospaced";
            // With the name fixed to "Monospaced", the third branch applies and the family becomes
            // "monospace".
            if (name.equalsIgnoreCase("Serif") || name.equalsIgnoreCase("TimesRoman")) {
                candidates = "serif";
            } else if (name.equalsIgnoreCase("SansSerif") || name.equalsIgnoreCase("Helvetica")) {
                candidates = "sans-serif";
            } else if (name.equalsIgnoreCase("Monospaced") || name.equalsIgnoreCase("Courier") || name.equalsIgnoreCase("Dialog")) {
                candidates = "monospace";
            }
            Typeface typeface = Typeface.create(candidates, Typeface.NORMAL);
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(typeface);
            textStyle = new TextStyle(paint);
            cache.put(hash, textStyle);
        }
        return textStyle;
    }

    /**
     * 计算指定字符串的像素长度
     */
    public final int stringWidth(String text) {
        return (int) this.mPaint.measureText(text);
    }

    /**
     * 计算指定字符的像素长度（相对单个字的情况来讲）
     */
    public final int charWidth(char character) {
        // Character.toChars on a single char returns a one-element array, so exactly that
        // character is measured.
        return (int) this.mPaint.measureText(Character.toChars(character), 0, 1);
    }

    /**
     * 获取行高度（字型的像素大小）
     */
    public final int getLineHeight() {
        // The inner call supplies a fresh metrics object for the outer one to fill; the outer call
        // returns the font's recommended line spacing in pixels.
        return this.mPaint.getFontMetricsInt(this.mPaint.getFontMetricsInt());
    }

    /**
     * 获取原始的画笔对象
     */
    public final Paint getPaint() {
        return this.mPaint;
    }

    /**
     * 获取原始的字型度量标准
     */
    public final Paint.FontMetrics getMetrics() {
        // A snapshot taken in applyPaint; changing the size through getPaint updates neither this
        // nor getSize.
        return this.metrics;
    }

    /**
     * 获取字型大小
     */
    public final int getSize() {
        return this.size;
    }

}
