/*
 * Before each test a bare MIDlet activity starts. Each test then checks one piece against what
 * Android reports: the pixels of an Image drawn through Graphics, a record that is written, closed
 * and reopened, and the bytes of an asset read through the opener.
 */
package javax.microedition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minozo.dark3.MidletTestRunner;

import java.io.DataInputStream;

import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The platform layer on Robolectric: drawing, the record store and the asset opener. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformTest {
    /** A MIDlet that starts nothing, so the platform classes have an Activity to work in. */
    public static class BareMidlet extends MIDlet {
        @Override
        public void startApp() {
        }
    }

    @Before
    public void start() {
        // Because this runs before every test, setup drives a new activity through create, start
        // and resume, so each test works in a live Activity.
        Robolectric.buildActivity(BareMidlet.class).setup();
    }

    @Test
    public void drawingThroughGraphicsChangesImagePixels() {
        Image image = Image.create(20, 10);
        Graphics g = image.getGraphics();
        int before = image.getBitmap().getPixel(5, 5);
        g.setColor(0xFF0000);
        // The fill spans x 2 to 11 and y 2 to 7, so (5,5) lies inside it, while (15,5) keeps the
        // untouched colour read first.
        g.fillRect(2, 2, 10, 6);
        assertNotEquals(before, image.getBitmap().getPixel(5, 5));
        assertEquals(0xFFFF0000, image.getBitmap().getPixel(5, 5));
        assertEquals(before, image.getBitmap().getPixel(15, 5));

        // a mirrored region drawn twice at one place stays inside its destination
        Image target = Image.create(40, 20);
        for (int i = 0; i < 2; i++) {
            // The 10x10 region lands at x 20 to 29, and the red source columns 2 to 9 stay within
            // it whether mirrored or not, so x 25 is red and x 18 keeps its first colour after
            // both draws.
            target.getGraphics().drawRegion(image, 0, 0, 10, 10, 2, 20, 0);
        }
        assertEquals(0xFFFF0000, target.getBitmap().getPixel(25, 5));
        assertEquals(before, target.getBitmap().getPixel(18, 5));
    }

    @Test
    public void recordStoreKeepsRecordAcrossInstances() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SY_Dark1", true);
        // The asserts need SY_Dark1 to start empty, so that hasRecord is false and getRecord gives
        // null until setRecord runs.
        assertFalse(RecordStore.hasRecord());
        assertNull(store.getRecord());
        store.setRecord(new byte[] {1, 2, 3});
        store.closeRecordStore();
        RecordStore again = RecordStore.openRecordStore("SY_Dark1", true);
        assertTrue(RecordStore.hasRecord());
        assertArrayEquals(new byte[] {1, 2, 3}, again.getRecord());
        // Opening a store that was never created, with create false, gives null rather than
        // throwing.
        assertNull(RecordStore.openRecordStore("SY_Dark2", false));
    }

    @Test
    public void assetOpenerReadsWholeAssetOrGivesNull() throws Exception {
        DataInputStream in = new DataInputStream(javax.microedition.midlet.Assets.open("/m2.z1"));
        // an archive's header holds ten times the length of what follows it
        assertEquals(in.readInt(), 10 * in.available());
        assertNull(javax.microedition.midlet.Assets.open("/missing.z1"));
    }
}
