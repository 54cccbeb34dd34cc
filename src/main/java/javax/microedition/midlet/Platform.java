/*
 * Keeps the game view passed to bind and a Host created on the first getHost, and present forwards
 * finished frames to the view. The midlet argument to bind is not stored.
 */
package javax.microedition.midlet;

import android.graphics.Bitmap;

import javax.microedition.graphics.GameView;

/**
 * 连接MIDlet、视图与画布的静态入口
 */
public final class Platform {
    private static GameView view;
    private static Host host;

    public static void bind(MIDlet midlet, GameView gameView) {
        view = gameView;
    }

    public static Host getHost() {
        if (host == null) {
            host = new Host();
        }
        return host;
    }

    public static GameView getView() {
        return view;
    }

    /**
     * 把后台缓冲画到视图上；视图还没建好时（游戏线程先于setCurrent启动）不画
     */
    public static void present(Bitmap bitmap) {
        if (view != null) {
            view.present(bitmap);
        }
    }

    /**
     * true时只注册回调，不设置表面类型与格式
     */
    public static boolean skipSurfaceType() {
        return false;
    }
}
