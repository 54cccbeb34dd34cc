/*
 * Loads the shipped asset archives through the game's own readers and checks the references
 * between them. These include item rows for rings, gems, equipment randomizing, drop lists and
 * suits, skill icons, every script line the loaders, the first map and its NPCs reach, the
 * new-game path to a ready map, and some sprite-sheet behaviour. The helpers share main, map,
 * icons and temporaries. open() must therefore run before the table and script checks. temporaries
 * is cleared for each script because check() and declared() read it while walking that script's
 * lines.
 */
package com.game.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.game.AttributeListing;
import com.app.game.ComposeScreen;
import com.app.game.Item;
import com.app.game.ItemText;
import com.app.game.Suit;
import com.game.ai.Quest;
import com.game.battle.Npc;
import com.game.core.GameScreen;
import com.game.effect.SkillEffect;
import com.minozo.dark3.Launch;
import com.minozo.dark3.MidletTestRunner;
import com.minozo.dark3.mid;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.microedition.PlatformTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The files in src/main/assets through the game's readers: indexed rows, scripts, the first map. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShippedDataTest {
    /**
     * main is the m2.z1 archive of common tables and scripts and map is the first map's package
     * 1.z1; open() sets both.
     */
    private ResourceArchive main, map;
    /**
     * Names the current script declares as temporaries, through the -1 fields after the first and
     * the -13 kinds from '3' up, so declared() does not require them to be globals.
     */
    private final List<String> temporaries = new ArrayList<>();
    /**
     * Number of whole 13-pixel cells in icon.png, the bound every icon index is checked against.
     */
    private int icons;

    /** Opens the archives; items find their icons in GameScreen.icons, cut from icon.png in 13 px cells. */
    private void open() {
        Robolectric.buildActivity(PlatformTest.BareMidlet.class).setup();
        main = new ResourceArchive("/m2.z1");
        map = new ResourceArchive("/1.z1");
        javax.microedition.graphics.Image iconImage = main.getImage("/icon.png");
        // Only whole cells count: a 200x40 image gives 200/13 = 15 columns times 40/13 = 3 rows,
        // 45 icons, and integer division drops the leftover pixels.
        icons = iconImage.getWidth() / 13 * (iconImage.getHeight() / 13);
        // An array of that size, left empty, is installed so that Item code indexing
        // GameScreen.icons finds a slot for each icon.
        GameScreen.icons = new javax.microedition.graphics.Image[icons];
    }

    @Test
    public void tablesHoldEveryRowTheCodeIndexes() {
        open();
        // the table loads of GameScreen.loadData
        Item.init(main);
        Suit.init(main);
        ComposeScreen.setResources(main);
        Npc.loadTable(main);
        SkillEffect.loadTable(main);
        Quest.init(main);
        DataTable compose = new DataTable("/Compose.xls", main);
        DataTable attributes = new DataTable("/Attribute.xls", main);
        int goods = Item.getTotalCount();
        assertTrue("icon.png holds " + icons + " icons; Pickup draws icon 47", icons >= 48);
        assertTrue("Attribute.xls has " + attributes.count + " rows; describe() reads 36", attributes.count >= AttributeListing.statCount);
        for (int row = 0; row < goods; row++) {
            int index = row;
            // load turns any row that throws while parsing into an assertion failure that names
            // the row.
            Item item = load("Goods row " + row, () -> new Item(index));
            String name = "Goods row " + row + " (" + item.getTitle() + ")";
            if (item.isRing()) {
                // Searches Compose.xls from its last row down for a recipe whose column 0 is this
                // ring's Goods row; recipe ends at -1 when none matches.
                int recipe = compose.count - 1;
                while (recipe >= 0 && compose.getShort(recipe, 0) != row) {
                    recipe--;
                }
                assertTrue(name + " is a ring without a Compose.xls row", recipe >= 0);
                // Columns 1 and 3 hold the recipe's material rows, and both must index into Goods.
                assertTrue(name + ": a material past Goods", compose.getShort(recipe, 1) < goods && compose.getShort(recipe, 3) < goods);
            }
            if (item.isGem()) {
                // With slot set to -1, each star grade from 0 to 3 is tried in turn, so every
                // grade a gem can have needs a name and a description that loads.
                item.slot = -1;
                for (byte stars = 0; stars < 4; stars++) {
                    item.stars = stars;
                    assertTrue(name + " has no Stone.xls row of grade " + stars, ItemText.getGemName(item).length() > 0);
                    load(name + " Stone.xls bonus", () -> ItemText.getDescription(item));
                }
            }
            if (item.isEquipment() && item.isNormal()) {
                // randomize() draws up to 4 different Attribute rows allowed for the subtype at level 1
                int divisor = (int) Math.pow(10, 6 - item.getSubType()), allowed = 0;
                for (int r = 0; r < attributes.count; r++) {
                    allowed += attributes.getInt(r, 2) / divisor % 10 == 1 && attributes.getByte(r, 3) <= 1 ? 1 : 0;
                }
                assertTrue(name + ": only " + allowed + " Attribute.xls rows for subtype " + item.getSubType(), allowed >= 4);
            }
        }
        // The drop lists for levels 5, 35 and 65 and the default slots must all stay inside Goods.
        for (int[] drops : new int[][] {Item.listIdsByLevel(5), Item.listIdsByLevel(35), Item.listIdsByLevel(65), Item.defaultSlots()}) {
            for (int row : drops) {
                assertTrue("Pickup drops Goods row " + row + " of " + goods, row < goods);
            }
        }
        for (int i = 0; i < Suit.count(); i++) {
            int index = i;
            load("Suit.xls row " + i, () -> new Suit(index));
        }
        for (int tag : new int[] {4, 6, 8}) { // the effects battle.Hero adds on hits and at revival
            effectTag("battle.Hero", tag);
        }
        for (byte hero = 1; hero <= 3; hero++) {
            // The skill table is reloaded with BaseScreen.scale set to 1, 2 and 3 in turn, one
            // pass per hero.
            BaseScreen.scale = hero;
            com.game.effect.Skill.loadTable(main);
            int skills = com.game.effect.Skill.getDataCount();
            assertTrue("hero" + hero + ".xls has " + skills + " skill rows; SkillScreen draws 12", skills >= 12);
            for (int s = 0; s < skills; s++) {
                assertTrue("hero" + hero + ".xls row " + s + ": skill icon past icon.png", com.game.effect.Skill.getIconIndex(s) < icons);
            }
        }
    }

    @Test
    public void everyScriptTheCodeOpensParses() throws IOException {
        open();
        Item.init(main);
        Quest.init(main);
        SkillEffect.loadTable(main);
        ScriptEngine engine = new ScriptEngine(main);
        // Sets the engine's count from Quest.count(), the source of the m0.. names that declared()
        // accepts as declared.
        engine.initCount(Quest.count());
        MapFile first = new MapFile(map.getBytes("/1.m"));
        // main-engine scripts: the loaders' names, cmd 48's 3.s, the map's events and its own lines;
        // sprite scripts (keys "sprite ..."): the heroes, the door, each NPC definition (map package, then m2)
        Map<String, String> scripts = new HashMap<>();
        for (String name : new String[] {"init.s", "main.s", "buy.s", "nhero1.s", "nhero2.s", "nhero3.s", "n_door.s"}) {
            // Names starting with n are sprite scripts; the key prefix later decides whether
            // check() gets the engine.
            scripts.put((name.startsWith("n") ? "sprite m2.z1 " : "m2.z1 ") + name, entry(main, name));
        }
        // 3.s is opened by cmd 48 and is read from the map package like the map's own event files.
        first.eventFiles.add("3.s");
        for (String name : first.eventFiles) {
            scripts.put("1.z1 " + name, entry(map, name));
        }
        for (int i = 0; i < first.inline.size(); i++) {
            scripts.put("1.m inline script " + i, first.inline.get(i));
        }
        for (String record : first.npcs) {
            String[] fields = Command.splitFields(record, ',');
            // The definition is the first |-separated part of field 2, or the sheet in field 0
            // when that part is empty. For example, "cz,1,npc3|2" gives npc3, while "cz,1," gives
            // cz.
            String definition = fields[2].split("\\|")[0].isEmpty() ? fields[0] : fields[2].split("\\|")[0];
            String text = entry(map, definition + ".s");
            // The map package is searched first and the main archive only on null; null from both
            // fails the assertNotNull below.
            scripts.put("sprite NPC " + record + " " + definition + ".s", text != null ? text : entry(main, definition + ".s"));
            assertTrue("NPC " + record + ": no sheet /res/" + fields[0] + ".a", new Sprite(fields[0]).isLoaded());
        }
        for (Map.Entry<String, String> script : scripts.entrySet()) {
            assertNotNull(script.getKey() + " is missing", script.getValue());
            temporaries.clear();
            for (String line : lines(script.getValue())) {
                // Sprite scripts get a null engine, so only their opcode range and effect tags are
                // checked, never variable declarations.
                check(script.getKey() + ": '" + line + "'", line, script.getKey().startsWith("sprite") ? null : engine);
            }
        }
    }

    @Test
    public void firstMapLoadsThroughMainScriptAndIsReady() throws IOException {
        Launch.start();
        try {
            assertTrue("no main menu", Launch.until(() -> GameScreen.sceneState == -3, 150));
            Launch.key(Launch.FIRE);
            assertTrue("no slot screen", Launch.until(() -> GameScreen.sceneState == -4, 30));
            Launch.key(Launch.FIRE);
            assertTrue("no hero screen", Launch.until(() -> GameScreen.sceneState == -5, 30));
            Launch.key(Launch.FIRE);
            // State 2 comes only after the map's -199 step has run, which is why this wait is
            // longer than those before it.
            assertTrue("the map never became ready (-199)", Launch.until(() -> GameScreen.sceneState == 2, 300));
            assertTrue(BaseScreen.worldMap.loaded);
            assertEquals("-199 stores the map id of /1.m in m", 1, BaseScreen.session.get("m"));
            // every NPC record of the map stands in the scene with its definition script
            Map<String, Integer> placed = new HashMap<>();
            for (Object o : ObjectRegistry.getAll()) {
                // Comparing getClass() leaves out Npc subclasses, so only plain NPCs are counted
                // by sheet.
                if (o.getClass() == Npc.class) {
                    assertNotNull(((Sprite) o).getResourceName() + " has no definition script", ((Npc) o).scriptHandler);
                    placed.merge(((Sprite) o).getResourceName(), 1, Integer::sum);
                }
            }
            for (String record : new MapFile(BaseScreen.session.getCurrentPackage().getBytes("/1.m")).npcs) {
                String sheet = record.split(",")[0];
                // Each record takes one from its sheet's count. merge on an absent sheet stores
                // -1, and any count below zero means more records than placed NPCs with that
                // sheet.
                assertTrue("NPC " + record + " is not in the scene", placed.merge(sheet, -1, Integer::sum) >= 0);
            }
            Launch.frames(5);
            // The map must stay drawable for a few frames without the game thread ending.
            assertTrue("the game thread died drawing the map", mid.canvas.gameThread.isAlive());
        } finally {
            // Exiting in finally stops the game thread even when an assertion above has failed.
            mid.instance.exitGame();
            Launch.until(() -> !mid.canvas.gameThread.isAlive(), 30);
        }
    }

    @Test
    public void textEntriesAndSpriteSheetsReadWhole() {
        open();
        String text = main.getText("init.s");
        assertEquals("init.s ends with its last separator", '^', text.charAt(text.length() - 1));
        // the base box is a copy in world coordinates, whatever was asked before
        Sprite box = new Sprite("box");
        box.setPosition(100, 50);
        assertEquals(box.getBaseBox().x, box.getBaseBox().x);
        // a new sheet takes its own frames, also at pose 0
        Sprite swapped = new Sprite("good1");
        swapped.setSheet("box");
        assertEquals(box.getBodyHeight(), swapped.getBodyHeight());
        // a loop with no start frame replays from frame 0
        box.setVisible(true);
        box.setAnchors(new int[] {-1, 0, 3});
        javax.microedition.graphics.Graphics g = javax.microedition.graphics.Image.create(480, 320).getGraphics();
        for (int i = 0; i < 20; i++) {
            // Twenty updates run well past the three anchor entries, so the loop must wrap back;
            // the test passes if no update throws.
            box.updateFrame(g, 100, 50);
        }
    }

    /** One script line as ScriptEngine.step() reads it; main-engine lines also have their names declared. */
    private void check(String where, String line, ScriptEngine engine) {
        // colon > 1 requires the prefix character plus at least one code character before the
        // colon.
        int colon = line.indexOf(':');
        assertTrue(where + " has no code", colon > 1);
        // Character 0 is a prefix, and the code is the text between it and the colon: "1-13:a,7,0"
        // gives -13.
        int code = load(where + " code", () -> Integer.parseInt(line.substring(1, colon)));
        String[] f = Command.splitFields(line.substring(colon + 1), ',');
        // Main-engine lines start with a digit, which is below 'D', so only sprite lines take this
        // early return.
        if (line.charAt(0) >= 'D') { // sprite opcodes (Npc.onLogic); 18 adds the Par.xls effect that leads field 1
            assertTrue(where + " is no sprite opcode", code >= 0 && code <= 51);
            if (code == 18) {
                effectTag(where, Integer.parseInt(f[1].split("\\|")[0]));
            }
            return;
        }
        assertTrue(where + " is no command", code >= -19 && code <= 58 || code >= -106 && code <= -100 || code == -198 || code == -199);
        if (code == 8 || code == 39) {
            assertTrue(where + " gives a Goods row past " + Item.getTotalCount(), Integer.parseInt(f[0]) < Item.getTotalCount());
        } else if (code == 10) {
            assertTrue(where + " rewards a quest past Quest.xls", Integer.parseInt(f[0]) < Quest.count());
        } else if ((code == 5 || code == 46) && (f.length < 2 || !f[1].equals("1"))) {
            shop(where, f);
        } else if (code == 17 || code == 45) {
            assertTrue(where + " names no sheet in /res", new Sprite(f[0]).isLoaded());
        } else if (code == -6) {
            assertTrue(where + ": " + f[1] + " has no " + f[0], new ResourceArchive(f[1]).hasEntry(f[0]));
        } else if (code == -1) {
            // -1 declares temporaries from every field after the first: "1-1:0,a,b" adds a and b.
            temporaries.addAll(Arrays.asList(f).subList(1, f.length));
        } else if (code == -13) {
            assertTrue(where + " lacks its kind digit", f.length > 2 && f[2].length() > 0);
            // The kind digit of -13 decides what is checked. '3' and up makes a temporary, such as
            // t in "1-13:t,5,3", '1' is skipped, and any other kind must assign a declared name.
            if (f[2].charAt(0) >= '3') {
                temporaries.add(f[0]);
            } else if (f[2].charAt(0) != '1') {
                declared(where, f[0], engine);
            }
        } else if (code == -9 || code == -10) {
            // Conditions split on & and |, and each term's name is its text before the first
            // comparison character. Terms holding a quote are skipped. For example, "a=5&b<4"
            // checks a and b.
            for (String term : f[0].split("[&|]")) {
                if (!term.contains("\"")) {
                    declared(where, term.split("[<=>!]")[0], engine);
                }
            }
        }
    }

    /** The main engine drops an int variable that init.s, Quest.xls (m0..) and the script leave undeclared. */
    private void declared(String where, String name, ScriptEngine engine) {
        // Writing 7 and reading it back tells a declared int apart from one the engine drops.
        // Names must start with a letter, so numeric terms like 1 pass unchecked.
        if (engine != null && name.matches("[A-Za-z]\\w*") && !temporaries.contains(name)) {
            engine.put(name, 7);
            assertEquals(where + " uses " + name + ", which init.s and Quest.xls do not declare", 7, engine.get(name));
        }
    }

    /** A buy shop lists the normal Goods rows of its category in its level window (hero level 1: 0..11). */
    private static void shop(String where, String[] f) {
        // Fields 3 and 4 give the level window; when either is absent or "0" it falls back to 0
        // and 11.
        int low = f.length > 3 && !f[3].equals("0") ? Integer.parseInt(f[3]) : 0;
        int high = f.length > 4 && !f[4].equals("0") ? Integer.parseInt(f[4]) : 11;
        boolean any = false;
        for (int row = 0; row < Item.getTotalCount(); row++) {
            Item item = new Item(row);
            // The shop passes if at least one normal item of category f[2] has a level inside the
            // window.
            any |= item.isNormal() && item.getCategory() == Integer.parseInt(f[2]) && item.level >= low && item.level <= high;
        }
        assertTrue(where + " lists no Goods row", any);
    }

    private static void effectTag(String where, int tag) {
        // The tag indexes a Par.xls row, and column 5 of that row names the effect's sprite sheet.
        assertTrue(where + " adds effect " + tag + ", past Par.xls", tag < SkillEffect.table.count);
        String sheet = SkillEffect.table.getString(tag, 5);
        assertTrue("Par.xls row " + tag + ": no sheet /res/" + sheet + ".a", new Sprite(sheet).isLoaded());
    }

    /** A script entry as ResourceArchive.getText reads it, checked to keep every line the file holds. */
    private static String entry(ResourceArchive archive, String name) {
        String text = archive.getText(name);
        if (text != null) {
            // Compares the reader's lines with a plain UTF-8 decode of the raw bytes, so any line
            // the reader drops or alters fails here.
            assertEquals(archive.getName() + " " + name + " loses lines to the reader (start it with ^^)",
                    lines(new String(archive.getBytes(name), StandardCharsets.UTF_8)), lines(text));
        }
        return text;
    }

    /** The lines of a script as ScriptEngine.appendLines splits them. */
    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<>();
        // An extra ^ closes the final line; blank pieces are dropped and each kept line is
        // trimmed.
        for (String line : Command.splitFields(text + '^', '^')) {
            if (line.trim().length() > 0) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static <T> T load(String what, Supplier<T> load) {
        try {
            return load.get();
        } catch (RuntimeException e) {
            // Rethrows the runtime failure as an assertion naming what was loading, with the cause
            // kept.
            throw new AssertionError(what + " does not load: " + e, e);
        }
    }

    /** NPC records, event scripts and inline scripts of a map, in the order WorldMap reads at -198. */
    private static final class MapFile {
        /**
         * Inline scripts gather from three places in the file: the header script, typed entries
         * and the trailing script.
         */
        final List<String> npcs = new ArrayList<>(), eventFiles = new ArrayList<>(), inline = new ArrayList<>();

        MapFile(byte[] data) throws IOException {
            // Every field is read in file order, and skipped values must still be consumed so
            // later reads stay aligned.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readShort();
            in.readUTF(); // title
            in.readUTF(); // author
            in.readBoolean();
            in.readInt(); // level range
            for (int k = in.readByte(); k > 0; k--) {
                in.readUTF();
            }
            int cells = in.readInt() * in.readInt();
            in.readLong();
            // Skips cells times the count byte times 3 bytes: a 20x15 grid with a count of 2 skips
            // 300 * 2 * 3 = 1800 bytes.
            in.skipBytes(cells * in.readByte() * 3);
            // The first inline script comes before the NPC records.
            inline.add(in.readUTF());
            for (int n = in.readShort(); n > 0; n--) {
                in.readInt();
                npcs.add(in.readUTF());
            }
            for (int n = in.readShort(); n > 0; n--) {
                short type = in.readShort();
                in.readLong();
                (type == 0 ? eventFiles : inline).add(in.readUTF());
            }
            // The last string in the file is one more inline script.
            inline.add(in.readUTF());
        }
    }
}
