/*
 * Turns text with digit colour tags into wrapped lines with one colour per character, and draws
 * them either centred on the screen or from a box corner with optional clipping and scrolling.
 * setText must run first, since it sets lines, colours, font and line height. The scroll flags are
 * static, so enableScrollUp, enableScrollDown and stopScroll steer every instance at once, while
 * scrolling, wrap-around and the overflow flag advance only inside drawBox calls.
 */
package com.game.sprite;

import java.util.Vector;
import javax.microedition.graphics.TextStyle;
import javax.microedition.graphics.Graphics;

public final class ScrollText {
	public String lines[];
	private int colors[][];
	/**
	 * Entry 0 colours untagged characters and a tag digit d reads entry d, so a replacement
	 * palette must be longer than any digit used.
	 */
	private int palette[]={0xffffff,0xff0000,0x00ff00,0xffff00,0xff00ff,0xd96500,0x958569,0x7979d4,0xbda6db,0x8bd442};
	private TextStyle font;
	private int lineHeight;
	/**
	 * Set by setText to (lines + 1) * lineHeight: 4 lines of height 12 give 60.
	 */
	private int contentHeight;
	private boolean autoScroll=false;
	private int scrollY;
	private int scrollSpeed=3;
	private int pauseCounter;
	private static boolean scrollUp;
	private static boolean scrollDown;
	private int boxWidth;
	private int boxHeight;
	/**
	 * firstLine and lineCount pick the window of wrapped lines to draw; setText resets lineCount
	 * to all lines but leaves firstLine, and a line that throws while drawing is skipped.
	 */
	private int firstLine=0;
	private int lineCount;
	/**
	 * 标识是否溢出控制框
	 */
	private boolean overflow;
	public static void enableScrollUp() {
		scrollUp=true;
	}

	public static void enableScrollDown() {
		scrollDown=true;
	}

	public static void stopScroll() {
		scrollDown=scrollUp=false;
	}

	public final void resetScroll() {
		this.scrollY=0;
		pauseCounter=0;
	}

	public final void setScrollSpeed(int speed) {
		this.scrollSpeed=speed;
	}
	private static char[] tagDelims={ '<', '>' };
	private static char[] newlineChars={  '\n','n'  };

	public ScrollText() {}

	public ScrollText(int[] palette) {
		this.palette=palette;
	}

	public final void setText(String source,int width) {
		Vector colorList=new Vector();
		Vector pieceList=new Vector();
		char[] text=source.toCharArray();
		for (int i=0; i < text.length; i++) {
			// A '<' that does not start a digit tag closed by '>' is an ordinary character.
			if (text[i]==tagDelims[0] && i + 1 < text.length && text[i + 1] >= '0' && text[i + 1] <= '9' && source.indexOf(tagDelims[1],i) > 0) {
				int val=text[i + 1] - '0';
				if (val < 0||val > 9) {
					continue;
				}
				String remain=source.substring(i);
				int close=remain.indexOf(tagDelims[1]);
				String tagText=remain.substring(2,close);
				// A tag such as <3ab> adds the piece ab and two colours from palette[3]; i then
				// jumps to the closing '>' so the loop's increment lands after it.
				i+=tagText.length() + 1 + 1;
				char[] tagChars=tagText.toCharArray();
				for (int j=0; j < tagChars.length; j++) {
					// Newlines get no colour, here or in the plain branch, because the colour list
					// is later consumed one entry per character of the wrapped lines, in order.
					if (tagChars[j]!=newlineChars[0]) {
						colorList.addElement(new int[] { palette[val] });
					}
				}
				pieceList.addElement(tagText);
			}
			else if (text[i]==newlineChars[0]) {
				pieceList.addElement("\n");
			}
			else {
				pieceList.addElement(""+text[i]);
				colorList.addElement(new int[] { palette[0] });
			}
		}
		String lineText="";
		for (int i=0; i < pieceList.size(); i++) {
			lineText+=pieceList.elementAt(i);
		}

		String[] displayedLines=BaseScreen.splitLines(lineText,width);
		this.lines=displayedLines;

		colors=new int[displayedLines.length][];
		int index=0;
		for (int i=0; i < displayedLines.length; i++) {
			char[] chars=displayedLines[i].toCharArray();
			this.colors[i]=new int[chars.length];
			for (int j=0; j < chars.length; j++) {
				int color[]=(int[]) colorList.elementAt(index);
				this.colors[i][j]=color[0];
				index++;
			}
		}
		lineHeight=BaseScreen.fontHeight-3;
		font=BaseScreen.font;

		if (displayedLines.length > 0)
			contentHeight=(displayedLines.length + 1) * lineHeight;
		if (contentHeight <= 0)
			contentHeight=lineHeight;

		this.lineCount=displayedLines.length;

	}

	public final void drawLines(Graphics g,int y) {
		if (this.lines!=null) {
			for (int current=0; current < this.lineCount; current++) {
				try {
					// Centres each line on the screen width; the y argument is the vertical
					// origin.
					int xpos=(BaseScreen.screenWidth - font.stringWidth(lines[this.firstLine + current]))/2;
					int t=0;
					for (int i=0; i < this.lines[this.firstLine + current].length(); i++) {
						char chs=this.lines[this.firstLine + current].charAt(i);
						if (colors!=null) {
							g.setColor(this.colors[this.firstLine + current][i]);
						}
						g.drawChar(chs, xpos + t, this.lineHeight
								* current + y+ scrollY);
						t+=font.charWidth(chs);
					}
				} catch (Exception e) {}
			}
		}
	}

	public final void drawBox(Graphics g,int x,int y) {

		// Clipping applies only after setBox gave a positive size, and the clip is left in place
		// after drawing.
		if (boxWidth > 0&&boxHeight > 0)
			g.setClip(x, y, boxWidth, boxHeight);
		if (this.lines!=null) {
			for (int current=0; current < this.lineCount; current++) {
				try {
					int xpos=x;
					int t=0;
					for (int i=0; i < this.lines[this.firstLine + current].length(); i++) {
						char chs=this.lines[this.firstLine + current].charAt(i);
						if (colors!=null) {
							g.setColor(this.colors[this.firstLine + current][i]);
						}
						g.drawChar(chs, xpos + t, this.lineHeight
								* current + y+ scrollY);
						t+=font.charWidth(chs);
					}
				} catch (Exception e) {}
			}
			if (autoScroll) {
				// Automatic scrolling starts on the 11th call and then moves scrollY up by
				// scrollSpeed per call.
				pauseCounter++;
				if (pauseCounter > 10) {
					scrollY-=scrollSpeed;
				}
			}

			if (scrollY < -(contentHeight + this.lineHeight / 2)) {

				scrollY=boxHeight - lineHeight;
				pauseCounter=0;
			}
			//判断是否溢出滚动框
			if(scrollY < -(contentHeight -BaseScreen.screenHeight +50) ){
				overflow = true;
			}else
				overflow = false;
			// scrollUp wins when both flags are set.
			if (scrollUp) {
				scrollY+=scrollSpeed;
			}
			else if (scrollDown) {
				scrollY-=scrollSpeed;
			}
		}

	}

	public final void setBox(boolean autoScroll,int width,int height) {
		this.autoScroll=autoScroll;
		boxWidth=width;
		boxHeight=height;
	}
	/**
	 * Counts all wrapped lines, unlike the lineCount window, and returns 0 before setText.
	 */
	public final int getLineCount(){
		int count=0;
		try{
			count = this.lines.length;
		}catch (Exception e) {
		}
		return count;
	}
	public final void setFirstLine(int first){
		this.firstLine = first;
	}
	public final void setLineCount(int count){
		this.lineCount = count;
	}
	public final int getLineHeight(){
		return this.lineHeight;
	}
}
