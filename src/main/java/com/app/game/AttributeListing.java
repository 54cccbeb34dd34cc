/*
 * Holds a player's stat values and renders them as marked-up text, using a shared attribute table
 * whose rows match the stat indexes.
 */
package com.app.game;

import com.game.sprite.BaseScreen;
import com.game.sprite.DataTable;

public abstract class AttributeListing extends BaseScreen {
    static DataTable attributeTable;
    public static int statCount = 36;
    public int attack;
    public int defense;
    /**
     * Sized from statCount when an instance is built, so later changes to statCount don't resize
     * it.
     */
    public int[] values = new int[statCount];

    public final String describe() {
        String result = "";
        for (int i = 0; i < statCount; i++) {
            // For stats above zero, column 4 picks the layout: 0 gives the name and "+value", 1
            // the name only, 2 "+value%". E.g. 12 with format 2 gives ":<8 +12%>". Other formats
            // add nothing.
            byte format = attributeTable.getByte(i, 4);
            if (i == 35) {
                System.out.println("" + attributeTable.getString(i, 1));
            }
            if (values[i] > 0) {
                if (format == 0) {
                    result = new StringBuilder(String.valueOf(result)).append("<4").append(attributeTable.getString(i, 1)).append(">:<8 +").append(values[i]).append(">\n").toString();
                } else if (format == 1) {
                    result = new StringBuilder(String.valueOf(result)).append("<4").append(attributeTable.getString(i, 1)).append(">\n").toString();
                } else if (format == 2) {
                    result = new StringBuilder(String.valueOf(result)).append("<4").append(attributeTable.getString(i, 1)).append(">:<8 +").append(values[i]).append("%>\n").toString();
                }
            }
        }
        return result;
    }
}
