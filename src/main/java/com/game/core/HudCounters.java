/*
 * Holds the two counts that the battle panel draws as digits.
 */
package com.game.core;

/**
 * 战斗面板左右两个计数，由主角的奖励类型5和6增加
 */
public final class HudCounters {

    public int leftCount;

    public int rightCount;
}
