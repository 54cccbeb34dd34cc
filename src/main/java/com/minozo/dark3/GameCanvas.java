/*
 * Runs the game on its own thread. The constructor creates the GameScreen shared as mid.engine and
 * BaseScreen.audio, then starts run, which calls engine.onEnter and repaints about every 80 ms
 * until GameScreen.sceneState is -9, then releases the MIDlet. The key and pointer handlers
 * forward to the same engine and are synchronized on this canvas, which is the lock the loop holds
 * for each frame.
 */
package com.minozo.dark3;

import com.app.codec.MathUtil;
import com.game.core.BaseScreen;
import com.game.core.GameScreen;
import javax.microedition.graphics.BaseCanvas;
import javax.microedition.graphics.Graphics;

public final class GameCanvas extends BaseCanvas implements Runnable
{
	public Thread gameThread;
	final mid owner;
	boolean running = true;

	public GameCanvas(mid midlet)
	{
		super();
		this.owner = midlet;
		BaseScreen.setScreenSize();
		BaseScreen.audio = mid.engine = new GameScreen();
		if (this.gameThread == null)
		{
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
	}



	/**
	 * 立即重绘一帧（载入地图时显示进度）
	 */
	public final void refresh()
	{
		flush();
	}

	@Override
	public final synchronized void onKeyPressed(int keyCode)
	{
		mid.engine.onKey(MathUtil.absValue(keyCode));
	}

	@Override
	public final synchronized void onPointerPressed(int x, int y)
	{
		mid.engine.handlePointer(x, y);
	}

	@Override
	public final void onFocusChanged(boolean focused)
	{
		this.running = focused;
		mid.engine.onFocus(focused);
	}

	@Override
	public final synchronized void onKeyReleased(int keyCode)
	{
		mid.engine.onKeyRelease(MathUtil.absValue(keyCode));
	}

	@Override
	public final synchronized void onPointerReleased(int x, int y)
	{
		mid.engine.onRelease(x, y);
	}

	@Override
	public final synchronized void onPointerDragged(int x, int y)
	{
		mid.engine.onDrag(x, y);
	}

	@Override
	protected final void draw(Graphics graphics)
	{
		graphics.setColor(0);
		// Clears the whole 480x320 virtual screen that BaseCanvas draws into before the engine
		// paints.
		graphics.fillRect(0, 0, 480, 320);
		if (mid.engine != null)
		{
			mid.engine.draw(graphics);
		}
	}

	@Override
	public final void run()
	{
		long now;

		while (true)
		{
			now = System.currentTimeMillis();
			// 场景状态为-9时退出主循环
			if (GameScreen.sceneState == -9)
			{
				break;
			}
			// Input comes on the UI thread and waits for the frame in progress (the methods above
			// share this lock), as a MIDP canvas serializes key events with painting.
			synchronized (this)
			{
				mid.engine.onEnter();
				flush();
			}
			// Spins with yield until 80 ms have passed since the frame began, capping the loop
			// near 12.5 frames a second; a frame that takes longer starts the next one at once.
			while (System.currentTimeMillis() - now < 80L)
				Thread.yield();
		}
		mid.releaseMidlet();
	}
}
