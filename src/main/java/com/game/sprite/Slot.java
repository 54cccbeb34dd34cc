package com.game.sprite;

/**
 * 槽位，保存一个脚本数值变量
 * Slot holding one numeric script variable
 */
public final class Slot {

    // 变量值
    // Variable value
    public int value = 0;

    // 位偏移或数组下标
    // Bit offset or array index
    public int offset = 0;

    // 变量种类
    // Variable kind
    byte kind;

    /**
     * 根据种类创建槽位
     * Create a slot of the given kind
     * @param kind kind
     */
    public Slot(int kind) {
        // The kind is narrowed to a byte, so only the low eight bits are kept.
        this.kind = (byte) kind;
    }
}
