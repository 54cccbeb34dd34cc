/*
 * Shows a text page built from the script engine's current command. The constructor takes the
 * first text as a title, joins the '~'-separated pieces of the second text into newline-separated
 * lines for the ScrollText view, and reads a string array whose presence alone adds a return hint.
 * Keys scroll the view or close the session, and any touch acts like key 7. onLeave then jumps the
 * session to the script line index captured at construction.
 */
package com.game.ai;

import com.game.sprite.Command;
import com.game.sprite.BaseScreen;
import com.game.sprite.ScriptEngine;
import com.game.sprite.ScrollText;

/**
 * 文本展示界面,显示标题、分行的滚动文本以及可选的返回提示。
 * 支持按键滚动文本、确认进入下一步，以及触摸返回。
 */
public final class AboutScreen extends BaseScreen {

    /**
     * 显示正文的滚动文本视图。
     */
    ScrollText textView;

    /**
     * 构造时从脚本引擎读取的编号，离开界面时交给会话。
     */
    private int returnLine;

    /**
     * 标题文本
     */
    String title;

    /**
     * 额外的文本行。
     */
    String[] extraLines;

    /**
     * 构造函数：从脚本引擎读取标题与正文内容。
     * 初始化并配置文本视图，设置滚动文本区域
     *
     * @param scriptEngine 游戏脚本引擎，提供当前指令的文本
     */
    public AboutScreen(ScriptEngine scriptEngine) {
        textView = new ScrollText();
        returnLine = scriptEngine.getLineIndex();
        Command cmd = scriptEngine.current();
        title = cmd.getText(0);
        String[] content = split(cmd.getText(0x01), 0, '~');
        int i = 0;
        String text = "";
        // If split yields the pieces a and b, each piece is followed by a newline, giving
        // "a\nb\n"; an empty array leaves text as the empty string.
        for (; i < content.length; text += content[i++] + "\n") ;
        // The wrap width is the screen width less one glyph width, so lines stop short of the
        // right edge.
        textView.setText(text, screenWidth - glyphWidth);     // 设置正文文本（按屏幕宽度分行）
        extraLines = cmd.getStrings(0x02, 0x02);
    }

    @Override
    public final void onKey(int key) {
        switch (key) {
            case 7:    // 返回
                if (session != null) {
                    audio.goBack(0);
                }
                break;
            case 1:
            case 50:    // 上滚文本内容
                // Scrolling goes through static ScrollText methods, not through this screen's
                // textView instance.
                ScrollText.enableScrollUp();
                break;
            case 2:
            case 56:    // 下滚文本内容
                ScrollText.enableScrollDown();
                break;
            case 5:
            case 6:
            case 53:    // 确定键-进入下一步
                session.close();
                break;
        }
    }

    // 点击任意位置等同于按下返回键
    @Override
    public final void onPointer(int x, int y) {
        onKey(7);
    }

    @Override
    public final void draw(javax.microedition.graphics.Graphics graphics) {
        graphics.setColor(0x000000);                                     // 绘制黑色背景
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // A title of two characters or fewer is not drawn at all and the text box starts at y 0; a
        // longer title is centred at y 6 and pushes the box down to y 0x19, which is 25.
        if (title.length() > 0x02) {
            graphics.setColor(0xffff00);                                  // 绘制标题文本
            graphics.drawString(title, screenWidth / 2, 0x06, 0x11);
            textView.drawBox(graphics, 0x00, 0x19);
        } else {
            textView.drawBox(graphics, 0x00, 0x00);
        }
        // Only whether extraLines is null matters here; its strings are never drawn, and the hint
        // text is fixed.
        if (extraLines != null) {
            graphics.setColor(0xffff00);
            graphics.drawString("点击屏幕返回", screenWidth / 2, screenHeight - fontHeight - 0x05, 0x11);
        }
    }

    /**
     * 离开界面时将构造时读取的编号交给会话。
     */
    @Override
    public final void onLeave() {
        session.jumpTo(returnLine);
    }
}
