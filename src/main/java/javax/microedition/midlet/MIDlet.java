/*
 * Adapts the J2ME MIDlet life cycle to an Android Activity. onCreate stores the activity in a
 * static field and then calls startApp. setCurrent builds a GameView for a canvas and shows it,
 * and the static helpers reach the activity and canvas through that field.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import java.io.InputStream;

import javax.microedition.graphics.BaseCanvas;
import javax.microedition.graphics.GameView;

/**
 * MIDlet(Android)：以Activity承载J2ME的MIDlet生命周期
 */
public abstract class MIDlet extends Activity {
    private static MIDlet instance;
    private BaseCanvas current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before startApp so that getActivity and resource loading already work inside it.
        instance = this;
        startApp();
    }

    /**
     * 启动MIDlet
     */
    public abstract void startApp();

    /**
     * 结束MIDlet（可在游戏线程中调用）
     */
    public void destroy() {
        runOnUiThread(this::finish);
    }

    /**
     * 设置当前画布：创建视图并交给画布
     */
    public final void setCurrent(BaseCanvas canvas) {
        this.current = canvas;
        GameView view = new GameView(this);
        view.setGameCanvas(canvas);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        setContentView(view);
        // The view takes focus so that key events reach the canvas.
        view.requestFocus();
    }

    /**
     * 窗口焦点改变时通知当前画布
     */
    public static void notifyFocusChanged(boolean focused) {
        // Calls made before an activity or canvas exists are ignored.
        if (instance != null && instance.current != null) {
            instance.current.onFocusChanged(focused);
        }
    }

    /**
     * 打开资源文件
     */
    public static InputStream openResource(String path) {
        return Assets.open(path);
    }

    /**
     * 获取当前Activity
     */
    public static Activity getActivity() {
        return instance;
    }

    /**
     * 平台名称（microedition.platform）
     */
    public static String getPlatform() {
        return Build.MODEL;
    }
}
