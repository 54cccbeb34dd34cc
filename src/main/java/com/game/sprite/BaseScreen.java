/*
 * Abstract base for the game's screens. Static fields hold state shared by every screen: screen
 * size, default font and its metrics, pointer position, the shared map, script loader and random
 * generator. The static initializer sets these when the class loads, before any helper can run.
 * Static helpers draw outlined text and numbers from a digit strip, wrap text by pixel width, roll
 * random numbers and open assets. Instance handlers for keys, pointer and lifecycle are empty
 * defaults that subclasses override, and each instance also carries an index, a title and a
 * visibility flag.
 */
package com.game.sprite;

import com.game.battle.Hero;
import com.game.core.GameScreen;
import com.game.core.ScriptLoader;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public abstract class BaseScreen implements Screen
{
	public static int screenWidth;// 窗口宽度
	public static int screenHeight;// 窗口高度
	public static Hero game;// 主角实例
	public static GameScreen audio;
	public static ScriptEngine session;// 故事管理器
	public static int pendingCount;
	public static byte count;
	public static ResourceArchive resources;
	public static WorldMap worldMap;// 地图管理器
	public static ScriptLoader sceneLoader;
	private static Random random;// 全局随机数生成器，用于生成各种随机数
	public static boolean paused;
	public static javax.microedition.graphics.TextStyle font; // 默认字体
	public static int fontHeight; // 默认字体高度
	public static int glyphWidth; // 全角宽
	public static byte scale;
	/**
	 * Last pointer position; checkHit tests rectangles against it.
	 */
	public static Point pointer;
	public static boolean showHud;
	public static boolean ready;
	private int index;
	private String title;
	private boolean visible;

	/**
	 * Draws the text four times in the outline color, shifted one pixel left, right, up and down,
	 * then once in the fill color on top, which leaves a one-pixel border; null text draws
	 * nothing.
	 */
	public static void drawOutlinedText(javax.microedition.graphics.Graphics graphics, String text, int x, int y, int outlineColor, int fillColor, int anchor)
	{
		if (text != null)
		{
			graphics.setColor(outlineColor);
			graphics.drawString(text, x - 1, y, anchor);
			graphics.drawString(text, x + 1, y, anchor);
			graphics.drawString(text, x, y - 1, anchor);
			graphics.drawString(text, x, y + 1, anchor);
			graphics.setColor(fillColor);
			graphics.drawString(text, x, y, anchor);
		}
	}

	/**
	 * Draws the absolute value of value using image as a strip of ten equal-width digit cells.
	 * Each digit gets a clip one cell wide, and the strip is shifted left by digit times cell
	 * width so only that cell shows. For -305 with an 80-pixel strip (cell 8), the 3 is drawn with
	 * the strip at x - 24. The clip is reset to the full screen afterwards, and a null image draws
	 * nothing.
	 */
	public static void drawNumber(javax.microedition.graphics.Graphics graphics, javax.microedition.graphics.Image image, int value, int x, int y)
	{
		int number = Math.abs(value);
		if (image != null)
		{
			String str = number + "";
			int digitWidth = image.getWidth() / 10;
			for (int i = 0; i < str.length(); i++)
			{
				// The hash code of a one-character string is that character's code, so c holds the
				// digit character.
				char c = (char) (str.substring(i, i + 1).hashCode());
				int posX = i * digitWidth + x;
				if (c == '*') c = ':';
				c = (char) (c - '0');
				graphics.setClip(posX + 0, y, digitWidth, image.getHeight());
				graphics.drawImage(image, posX - c * digitWidth + 0, y);
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	public static boolean checkHit(int x, int y, int width, int height)
	{
		// Builds the rectangle each call and checks whether the shared pointer lies inside it.
		return new Rect(x, y, width, height).containsPoint(pointer);
	}

	/**
	 * Splits str at delimiter and, when width is not 0, also wraps it so no line's font width
	 * exceeds width. A delimiter is appended first so the last segment is flushed, which means a
	 * string already ending in the delimiter yields an empty last line. With width 0 only
	 * delimiters split: "ab", newline, "cd" gives "ab" and "cd".
	 */
	public static String[] split(String str, int width, char delimiter)
	{
		Vector<String> vector = new Vector<>();
		str = str + delimiter;
		int lineStart = 0;
		int lineWidth = 0;

		for (int i = 0; i < str.length(); i++)
		{
			if (width != 0)
			{
				char ch = str.charAt(i);
				lineWidth += font.charWidth(ch);
			}
			// When the running width passes the limit, the current character starts the next line
			// instead of being dropped, and its width counts there; a delimiter is skipped.
			if (str.charAt(i) == delimiter || lineWidth > width)
			{
				vector.addElement(new String(str.substring(lineStart, i)));
				lineStart = str.charAt(i) == delimiter ? i + 1 : i;
				lineWidth = str.charAt(i) == delimiter ? 0 : font.charWidth(str.charAt(i));
			}
		}

		String[] result = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++)
		{
			result[i] = vector.elementAt(i);
		}

		return result;
	}

	/**
	 * Returns 0 to 100 inclusive, because randomBetween(0, 101) reduces modulo 101.
	 */
	public static int randomPercent()
	{
		return randomBetween(0, 101);
	}

	public static int randomSmall()
	{
		// The remainder keeps nextInt's sign, so results range from -14 to 14.
		return random.nextInt() % 15 + 0;
	}

	public static String[] splitLines(String str, int width)
	{
		return split(str, width, '\n');
	}

	/**
	 * Returns null if creating the image fails, after printing the name, so callers must handle a
	 * null image.
	 */
	public static javax.microedition.graphics.Image loadImage(String name)
	{
		javax.microedition.graphics.Image image = null;
		try
		{
			image = javax.microedition.graphics.Image.create(name);
		} catch (Exception exception)
		{
			System.out.println(name + "【有问题】");
		}
		return image;
	}

	public static InputStream openStream(String path)
	{
		return javax.microedition.midlet.Assets.open(path);
	}

	public static int textWidth(String text)
	{
		return text == null ? 0 : font.stringWidth(text);
	}

	/**
	 * Orders the two bounds before rolling, so {9, 3} and {3, 9} behave alike; any array not of
	 * length 2 yields 0.
	 */
	public static int randomInRange(int[] bounds)
	{
		if (bounds.length == 2)
		{
			return randomBetween(Math.min(bounds[0], bounds[1]), Math.max(bounds[0], bounds[1]));
		}
		return 0;
	}

	public static int randomBetween(int min, int max)
	{
		// For max > min this returns min up to max - 1, by taking the absolute remainder and
		// adding min; for example, (5, 8) gives 5, 6 or 7. It returns 0 whenever max is 0 or
		// equals min, so (-5, 0) also gives 0.
		return max != 0 && max - min != 0 ? Math.abs(random.nextInt() % (max - min)) + min : 0;
	}

	@Override
	public void onKey(int keyCode)
	{

	}

	@Override
	public void onPointer(int x, int y)
	{
	}

	public void onLogic(SceneContext runtime, int index)
	{
	}

	@Override
	public void draw(javax.microedition.graphics.Graphics graphics) {
	}

	public final boolean isVisible()
	{
		return visible;
	}

	@Override
	public final int getIndex()
	{
		return index;
	}

	public void onEnter()
	{
	}

	@Override
	public void onKeyRelease(int keyCode)
	{
	}

	public void onDrag(int x, int y)
	{
	}

	public void onFocus(boolean visible)
	{
	}

	public void onRelease(int x, int y)
	{
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public void onLeave()
	{
	}

	@Override
	public ScriptEngine getSession()
	{
		// Screens have no script session unless a subclass overrides this.
		return null;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public String getTitle()
	{
		return title;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * Runs once when the class loads. The font must be set here because split, textWidth and the
	 * metrics read it, and random must exist before any random helper runs.
	 */
	static
	{
		worldMap = new WorldMap();
		sceneLoader = new ScriptLoader();
		random = new Random();
		paused = false;
		fontHeight = (font = javax.microedition.graphics.TextStyle.getMonospaced()).getLineHeight();
		glyphWidth = font.charWidth('\u5bbd');
		scale = 1;
		pointer = new Point();
		showHud = false;
		ready = false;

	}
	{
		// Every screen starts with index -1, an empty title and visible set.
		index = -1;
		title = "";
		visible = true;
	}
}
