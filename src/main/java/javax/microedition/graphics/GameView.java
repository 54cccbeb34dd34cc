/*
 * Android surface that shows the game and feeds it input. The constructor binds the view to
 * Platform, initialises the host and chooses a surface type. present then scales each 480x320
 * frame bitmap to the view's full size while the window has focus. Key events are reduced to codes
 * 0 to 5 and touch events are passed whole to BaseCanvas.handleTouch, so setGameCanvas must be
 * called before input arrives.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.midlet.Host;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.Platform;

/**
 * 游戏中绘图的视图表面(Android)
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 构造函数
     */
    public GameView(MIDlet midlet) {
        super(midlet.getApplicationContext());
        // Starts true so frames are drawn before the first focus callback.
        this.visible = true;
        this.midlet = midlet;

        // Any exception during setup is caught at the end and ignored, which leaves the remaining
        // steps, such as adding the callback, undone.
        try {
            // The holder is set before the view is bound, since the game thread presents frames
            // to the bound view at once.
            this.holder = this.getHolder();
            Platform.bind(this.midlet, this);
            this.host = Platform.getHost();
            this.host.init();

            int kind = 0;
            // When Platform asks to skip this step, only the callback is registered, and the
            // surface type and pixel format stay at their defaults.
            if (Platform.skipSurfaceType()) {
                this.holder.addCallback(this);
            } else {
                try {
                    // Tries a hardware surface, then GPU, then normal, moving on only when setType
                    // throws.
                    this.holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
                    kind = SurfaceHolder.SURFACE_TYPE_HARDWARE;
                } catch (Exception e) {
                    try {
                        this.holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                        kind = SurfaceHolder.SURFACE_TYPE_GPU;
                    } catch (Exception ex) {
                        this.holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                        kind = SurfaceHolder.SURFACE_TYPE_GPU;
                    }
                }
                switch (kind) {
                    case SurfaceHolder.SURFACE_TYPE_GPU:
                        Log.i("Android2DView", "GPU surface");
                        break;
                    case SurfaceHolder.SURFACE_TYPE_HARDWARE:
                        Log.i("Android2DView", "Hardware surface");
                        break;
                    default:
                        Log.i("Android2DView", "No hardware acceleration available");
                        break;
                }


                this.holder.addCallback(this);
                this.holder.setFormat(PixelFormat.RGB_565);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 映射Key Code
     */
    private static int mapKeyCode(int keyCode) {
        // Unlisted keys give 0; the codes 1 up, 2 down, 3 left, 4 right and 5 centre are the same
        // ones TouchController sends.
        int code = 0;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                code = 1;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                code = 3;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                code = 4;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                code = 2;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                code = 5;
                break;
        }
        return code;
    }

    private SurfaceHolder holder;
    private Host host;
    MIDlet midlet;
    private BaseCanvas gameCanvas;
    private boolean visible;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * 获取主机对象
     */
    public final Host getHost() {
        return this.host;
    }

    /**
     * 渲染游戏画面
     */
    public final void present(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (this.visible) {
            // lockCanvas can return null while the surface is not ready, and the frame is then
            // dropped.
            Canvas canvas = this.holder.lockCanvas();
            if (canvas != null) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                // Only a bitmap of exactly 480x320 is drawn.
                if (bw == 480 && bh == 320) {
                    synchronized (this.holder) {
                        // The size is read on every frame so scaling follows the current view; an
                        // 800x480 view stretches the frame 5/3 wide and 1.5 high.
                        this.surfaceWidth = this.getWidth();
                        this.surfaceHeight = this.getHeight();
                        canvas.drawBitmap(bitmap,
                                new Rect(0, 0, 480, 320),
                                new Rect(0, 0, this.surfaceWidth, this.surfaceHeight),
                                null);
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * 设置当前游戏画布
     */
    public final void setGameCanvas(BaseCanvas canvas) {
        this.gameCanvas = canvas;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        this.gameCanvas.onKeyPressed(GameView.mapKeyCode(keyCode));
        // The view's default key handling still runs and decides the return value.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        this.gameCanvas.onKeyReleased(GameView.mapKeyCode(keyCode));
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.gameCanvas.handleTouch(event);
        // Returning true claims the gesture, so later move and up events keep arriving here.
        return true;
    }

    /**
     * 捕捉窗口焦点改变的状态
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        if (this.midlet != null) {
            MIDlet.notifyFocusChanged(hasWindowFocus);
        }
        // Losing focus stops present from drawing until focus returns.
        this.visible = hasWindowFocus;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // present re-reads the size on every frame, so these values are overwritten once drawing
        // starts.
        this.surfaceWidth = this.getWidth();
        this.surfaceHeight = this.getHeight();
        System.out.println("创建画布");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {

    }

}
