/*
 * Loads the configuration on the first request, caches this text from getSectionFour, and returns
 * the cached string afterwards.
 */
package javax.microedition.resource;

/**
 * "关于"界面的文字：示例工作室配置文件(/sy.sy)的第五段
 */
public final class AboutText {
    private static String text;

    public static String getText() {
        if (text == null) {
            ConfigLoader.loadConfig();
            text = ConfigLoader.getSectionFour();
        }
        return text;
    }
}
