/*
 * Returns Math.abs of an int; Integer.MIN_VALUE stays negative.
 */
package com.app.codec;

public final class MathUtil {
    static boolean flag = false;

    public static int absValue(int v) {
        return Math.abs(v);
    }
}
