/*
 * Fixed drawing switches; both return false, so smoothing and exact line ends stay off.
 */
package javax.microedition.midlet;

/**
 * 绘图方式开关
 */
public final class DrawingOptions {
    /**
     * 是否开启抗锯齿与位图过滤（像素图保持清晰，关闭）
     */
    public static boolean smoothing() {
        return false;
    }

    /**
     * 直线是否按给定端点精确绘制（J2ME画线包含终点像素，关闭）
     */
    public static boolean exactLines() {
        return false;
    }
}
