/*
 * MIDlet entry point that holds static references to itself, the canvas, the display and the
 * engine. startApp sets up the billing interface and config, then builds the GameCanvas, whose
 * constructor assigns engine and starts the game thread. exitGame only sets scene state -9; the
 * game loop sees it and calls releaseMidlet.
 */
package com.minozo.dark3;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.app.codec.CompressedConfig;
import com.game.core.GameScreen;

import javax.microedition.graphics.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet启动类(Android)
 */
public class mid extends MIDlet
{

	//游戏Canvas对象(Android)
	public static GameCanvas canvas;
	public static GameScreen engine;
	public static Display display;
	public static mid instance;



	@Override
	public final void destroy()
	{
		super.destroy();
		instance = null;
	}


	@Override
	public final void startApp()
	{
		Log.i("Android2DActivity", "初始化A");
		mid.instance = this;
		GameInterface.initializeApp(MIDlet.getActivity());
		GameInterface.initializeApp(MIDlet.getActivity(), "启示黑暗录", null, "");
		CompressedConfig.init(mid.instance, "010", "DL");
		canvas = new GameCanvas(this);
		// getDisplay stores this MIDlet, which setCurrent then uses, so these two calls must stay
		// in this order.
		display = Display.getDisplay(this);
		Display.setCurrent(canvas);
	}
	/**
	 * 退出游戏：场景状态-9结束主循环，随后释放MIDlet
	 */
	public final void exitGame()
	{
		GameScreen.sceneState = -9;
	}
	// Named releaseMidlet because Activity already has an instance releaseInstance().
	public static void releaseMidlet()
	{
		// The check makes every call after the first do nothing.
		if (mid.instance != null)
		{
			mid.instance.destroy();
			mid.instance = null;
		}
	}
	public static boolean isMusicEnabled() {
		return GameInterface.isMusicEnabled();
	}

}
