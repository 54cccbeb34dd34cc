/*
 * Base for a fixed 480x320 virtual screen. Subclasses draw into an offscreen image whose bitmap
 * flush hands to Platform.present. handleTouch scales touch coordinates from the view's size to
 * the virtual size and routes them through dispatchPointer to the press, release and drag hooks.
 * pointerMode records that the last event was multi-touch, so the next single-touch event first
 * gets a synthetic release and press.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import javax.microedition.midlet.Platform;

public abstract class BaseCanvas
{
	private final int width = 480;
	private final int height = 320;
	private Bitmap bitmap;
	private Graphics graphics;
	/**
	 * 0 at start, 2 after a multi-touch event, and 1 once a single-touch event follows one.
	 */
	private int pointerMode = 0;

	/**
	 * 构造函数
	 */
	public BaseCanvas ()
	{
		//创建虚拟图片对象及图片的画布对象
		Image image = Image.create(this.width, this.height);
		// graphics and bitmap come from the same image, so whatever draw paints is what flush
		// presents.
		this.graphics = image.getGraphics();
		this.bitmap = image.getBitmap();
	}

	/**
	 * 分发触摸事件
	 */
	private void dispatchPointer(int type, int x, int y) {
		// Action codes other than down, up and move are ignored.
		switch (type) {
			case MotionEvent.ACTION_DOWN:
				this.onPointerPressed(x, y);
				break;
			case MotionEvent.ACTION_UP:
				this.onPointerReleased(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				this.onPointerDragged(x, y);
				break;
		}
	}

	/**
	 * Draws the canvas
	 */
	public final synchronized void flush() {
		// 绘制画布
		this.draw(this.graphics);
		// 渲染视图
		Platform.present(this.bitmap);
	}

	/**
	 * 键盘按下
	 */
	public void onKeyPressed(int keyCode) {
	}

	/**
	 * 键盘释放
	 */
	public void onKeyReleased(int keyCode) {
	}

	/**
	 * 触摸屏按下
	 */
	public void onPointerPressed(int x, int y) {
	}

	/**
	 * 触摸屏释放
	 */
	public void onPointerReleased(int x, int y) {
	}

	/**
	 * 触摸屏拖动
	 */
	public void onPointerDragged(int x, int y) {
	}

	/**
	 * 焦点改变
	 */
	public void onFocusChanged(boolean focused) {
	}

	/**
	 * 抽象画屏函数
	 */
	protected abstract void draw(Graphics g);

	/**
	 * 触摸事件处理函数
	 */
	public final void handleTouch(MotionEvent event) {
		GameView gameView = Platform.getView();
		// The raw action value is compared, so only events whose action equals plain ACTION_DOWN,
		// ACTION_UP or ACTION_MOVE are dispatched.
		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		int x;
		int y;
		int pointX;
		int pointY;
		if (pointerCount > 1) {
			// 多点触摸：将多点触摸数据封装成单点触摸数据后传递
			for (int i = 0; i < pointerCount; i++) {
				x = (int)event.getX(i);
				y = (int)event.getY(i);
				// Integer scaling to the virtual screen: on a view 960 pixels wide, x = 300 gives
				// 300 * 480 / 960 = 150.
				pointX = x * this.width / gameView.getWidth();
				pointY = y * this.height / gameView.getHeight();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						this.dispatchPointer(MotionEvent.ACTION_DOWN, pointX, pointY);
						break;
					case MotionEvent.ACTION_UP:
						this.dispatchPointer(MotionEvent.ACTION_UP, pointX, pointY);
						break;
					case MotionEvent.ACTION_MOVE:
						this.dispatchPointer(MotionEvent.ACTION_MOVE, pointX, pointY);
						break;
				}
			}
			// 2 表示上一次为多点触摸
			this.pointerMode = 2;
		} else {
			// 单点触摸：映射系统的触摸屏坐标至虚拟屏幕上
			x = (int)event.getX();
			y = (int)event.getY();
			pointX = x * this.width / gameView.getWidth();
			pointY = y * this.height / gameView.getHeight();
			if (this.pointerMode == 2) {
				// 前一次发生的是多点触摸，屏幕状态出现不确定，补一个没松开的触摸屏释放事件
				this.pointerMode = 1;
				this.dispatchPointer(MotionEvent.ACTION_UP, pointX, pointY);
				this.dispatchPointer(MotionEvent.ACTION_DOWN, pointX, pointY);
			}
			// Single-touch moves, ACTION_MOVE, are not forwarded, so drags only arrive from
			// multi-touch.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					this.dispatchPointer(MotionEvent.ACTION_DOWN, pointX, pointY);
					break;
				case MotionEvent.ACTION_UP:
					this.dispatchPointer(MotionEvent.ACTION_UP, pointX, pointY);
					break;
			}
		}
	}

}
