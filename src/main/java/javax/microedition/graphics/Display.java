/*
 * Keeps the MIDlet given to getDisplay in a static field and passes canvases to it in setCurrent,
 * so getDisplay must be called first.
 */
package javax.microedition.graphics;

import javax.microedition.midlet.MIDlet;

public final class Display {
    private static MIDlet midlet;
    private static Display instance = new Display();

    public static Display getDisplay(MIDlet activity)
    {
        midlet = activity;
        return instance;
    }

    public static void setCurrent(BaseCanvas canvas) {
        midlet.setCurrent(canvas);
    }

}
