package com.game.sprite;

/**
 * 游戏脚本变量类
 * Variable class in Game Script
 * <P>
 * 保存文字
 */
final class Variable {

    /**
     * 字符串值
     * String value
     */
    public String text;

    /**
     * 种类标记，奇数为临时变量
     * Kind flag, odd values mark temporary variables
     */
    public byte flag;

    /**
     * 所属脚本引擎
     * Owning script engine
     */
    final ScriptEngine owner;

    /**
     * 创建变量
     * @param owner 所在脚本引擎
     * @param mode 种类标记
     */
    public Variable(ScriptEngine owner,int mode) {
        this.owner = owner;
        // The mode is narrowed to a byte; clearVariables removes string variables whose flag is
        // odd.
        flag = (byte)mode;
    }
}
