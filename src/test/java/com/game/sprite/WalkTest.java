package com.game.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.game.Route;
import com.game.battle.Hero;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;
import com.minozo.dark3.mid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hero walks the first map by DPAD keys and by the touch pad, the map scrolls with
 * him, and walking onto an event pad runs its script. Then the rules under it: tile collision and
 * the camera's clamping to the map.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkTest {
    private static Hero hero;

    @Test
    public void walkByKeysAndTouchScrollAndRunEvent() {
        hero = Route.onMap();
        Point start = hero.getPosition().copy();
        // Held for 5 frames; the hero must cover at least 24 px.
        Launch.key(Launch.RIGHT, 5);
        Launch.frames(1);
        int x = hero.getPosition().x;
        assertTrue("DPAD right walks", x >= start.x + 24);
        assertEquals(start.y, hero.getPosition().y);
        // Holds the canvas lock so that the game thread does not move the view between the reads.
        synchronized (mid.canvas) {
            // The view centres the hero on the 480-wide screen: 240 - x.
            assertEquals("the view follows the hero", 240 - x, BaseScreen.worldMap.getView().x);
        }

        Launch.tap(100, 275, 4); // the down arrow of the touch pad
        assertTrue("the touch pad walks", hero.getPosition().y >= start.y + 16);
        assertEquals(x, hero.getPosition().x);
        Launch.tap(100, 195, 4); // back up to the road
        assertFalse(BaseScreen.paused);

        // on along the road onto the white pad at x 304-336: ev_demo.s opens its dialog
        assertTrue(Launch.until(() -> {
            Launch.key(Launch.RIGHT);
            return BaseScreen.paused;
        }, 20));
        assertEquals("/ev_demo.s", BaseScreen.session.getCurrentScript());
    }

    @Test
    public void wallsAndMapEdgesBlock() {
        hero = Route.onMap();
        WorldMap map = BaseScreen.worldMap;
        synchronized (mid.canvas) {
            // row 13 holds a wall from x 320 to 432; the top 20 pixels and the map's edges block
            assertFalse(map.canMoveTo(new Point(330, 215), null));
            assertTrue(map.canMoveTo(new Point(330, 200), null));
            assertFalse(map.canMoveTo(new Point(100, 19), null));
            assertFalse(map.canMoveTo(new Point(map.getMapWidth(), 200), null));

            // a hero 8 pixels above the wall can step 6 of them down, and all 16 to the side
            Point saved = hero.getPosition().copy();
            hero.setPosition(330, 200);
            PathScanner scan = new PathScanner(hero);
            assertEquals(6, scan.distanceToBlocker((byte) 1, 16));
            assertEquals(16, scan.distanceToBlocker((byte) 3, 16));
            // Restores the position so that later frames see the hero where he was.
            hero.setPoint(saved);
        }
    }

    @Test
    public void viewCentresOnTheHeroWithinTheMap() {
        hero = Route.onMap();
        WorldMap map = BaseScreen.worldMap;
        Sprite walker = new Sprite();
        synchronized (mid.canvas) {
            walker.setPosition(400, 300);
            map.follow(walker);
            // 240 - 400 = -160 and 160 - 300 = -140 centre the walker on the 480x320 screen.
            assertEquals(-160, map.getView().x);
            assertEquals(-140, map.getView().y);
            walker.setPosition(100, 100);
            map.follow(walker);
            // 240 - 100 = 140 would show space left of the map, so it is clamped to 0; y likewise.
            assertEquals(0, map.getView().x);
            assertEquals(0, map.getView().y);
            // the 640x480 map: the view never scrolls past its far edges
            walker.setPosition(630, 470);
            map.follow(walker);
            // 240 - 630 = -390 is clamped to 480 - 640 = -160; y is clamped to 320 - 480 = -160.
            assertEquals(480 - map.getMapWidth(), map.getView().x);
            assertEquals(320 - map.getMapHeight(), map.getView().y);
            // with no scroll speed set, a view off its target snaps to it when drawn
            map.getView().x += 16;
            map.draw(javax.microedition.graphics.Image.create(480, 320).getGraphics());
            assertEquals(480 - map.getMapWidth(), map.getView().x);
        }
    }
}
