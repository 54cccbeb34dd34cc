package com.game.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minozo.dark3.MidletTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.PlatformTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Script command parsing: the main engine of the shipped init.s runs lines through
 * ScriptEngine.step and Command; every host command it hands on is recorded, field 0 read as a
 * number at that moment ("17:expr" records the value of expr).
 */
@RunWith(MidletTestRunner.class)
public class ScriptCommandTest {
    private ScriptEngine engine;
    private final List<Integer> values = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();

    @Before
    public void open() {
        Robolectric.buildActivity(PlatformTest.BareMidlet.class).setup();
        ResourceArchive main = new ResourceArchive("/m2.z1");
        engine = new ScriptEngine(main);
        engine.attachHost("dev1", new GameHost() {
            public void handleCommand(ScriptEngine session, int pc) {
                // Only pc 7 records field 0, and -99 if that field is not a number; any other
                // command records its pc negated, so a stray command shows up in the list.
                values.add(pc == 7 ? session.current().getIntOr(0, -99) : -pc);
                // Kept so that field tests can read the command after the run.
                commands.add(session.current());
            }

            public void tick() {
            }

            public void clearScene() {
            }

            public ResourceArchive getResources() {
                return main;
            }

            public Sprite getHero() {
                return null;
            }
        });
    }

    /** Runs the lines on the main engine to their end and returns the recorded values. */
    private List<Integer> run(String... lines) {
        values.clear();
        // Each call starts its lines from a reset engine.
        engine.resetState();
        // Lines are joined by '^', the separator appendLines splits on.
        engine.appendLines(String.join("^", lines), 0);
        // The 500-step cap ends a script that never empties, and the assertion below reports it.
        for (int i = 0; i < 500 && !engine.isEmpty(); i++) {
            engine.step();
        }
        assertTrue("the script never ended", engine.isEmpty());
        return values;
    }

    @Test
    public void conditionsPickOneArmOfIfElseIfElse() {
        // Each pair is a value of a and the arm it picks; 5 matches neither condition, so it takes
        // the else arm (3), and 17:9 after 1-12 runs in every case.
        for (int[] c : new int[][] {{1, 1}, {2, 2}, {5, 3}}) {
            assertEquals("a=" + c[0], Arrays.asList(c[1], 9), run("1-1:0,a,b", "1-13:a," + c[0] + ",0",
                    "1-9:a=1,1,=", "17:1", "1-10:a=2,1,=", "17:2", "1-11:,1", "17:3", "1-12:", "17:9"));
        }
        // a=5, b=4: '<' any term, '=' all terms, a!5 not-equal, '>' zero, '?' positive
        assertEquals(Arrays.asList(10, 13, 14), run("1-13:b,4,0",
                "1-9:a=1|b=4,1,<", "17:10", "1-12:",
                "1-9:a=5&b<4,1,=", "17:11", "1-12:",
                "1-9:a!5,1,=", "17:12", "1-12:",
                "1-9:jd,1,>", "17:13", "1-12:",
                "1-9:b,1,?", "17:14", "1-12:"));
    }

    @Test
    public void assignmentsArithmeticAndRepeat() {
        // -13 kind 2: the second char of field 2 is '0' + 10 * operator position + operator (+-*/%)
        assertEquals(Arrays.asList(21, 22, 20, 5, 6), run("1-1:0,a,b", "1-13:a,7,0", "1-13:a,a*3,2<",
                "1-13:b,a%4,2>", "1-13:b,b+a,2:", "17:a", "17:b", "17:a-1",
                "1-13:t,5,3", "17:t",
                "1-13:b,0,0", "1-18:3", "1-13:b,b+2,2:", "1-12:", "17:b"));
        assertEquals("the temporary t goes with its script", 0, engine.get("t"));
        // Upper-case A reads the same 21 as a.
        assertEquals(21, engine.get("A"));
    }

    @Test
    public void fieldsFallBackToTheirDefaults() {
        run("1-1:0,a", "1-13:a,3,0", "18:,4|a|,phone,1,5,Word");
        Command cmd = commands.get(0);
        // Field 0 is empty, so the default is returned.
        assertEquals(42, cmd.getIntOr(0, 42));
        // "4|a|" gives 4 and a's value 3, then zeros up to the count of 4.
        assertArrayEquals(new int[] {4, 3, 0, 0}, cmd.getIntsCount(1, 4));
        // Field 9 does not exist, so both slots take the fill value.
        assertArrayEquals(new int[] {-1, -1}, cmd.getIntsFilled(9, 2, -1));
        // "phone" reads as the name the host was attached with.
        assertEquals("dev1", cmd.getText(2));
        assertEquals("Word", cmd.getText(5));
        // An absent field reads as empty text.
        assertEquals("", cmd.getText(9));
        assertTrue(cmd.isTrue(3));
        // "1" is true; "5" is not.
        assertTrue(!cmd.isTrue(4));
    }

    @Test
    public void quotedCommasTextTagsAndScriptsFromTheHost() {
        // a comma inside double quotes stays in its field
        commands.clear();
        run("18:\"a,b\",5");
        assertEquals(5, commands.get(0).getIntOr(1, 0));
        // '<' starts a colour only as <digit...>; a '<' at the end or with no '>' is shown as it is
        ScrollText text = new ScrollText();
        for (String plain : new String[] {"a<1b", "ab<"}) {
            // 400 px is wide enough to hold each string on one line.
            text.setText(plain, 400);
            assertArrayEquals(new String[] {plain}, text.lines);
        }
        text.setText("<1ab>c", 400);
        // The tag <1 ... > is dropped and its text is kept.
        assertArrayEquals(new String[] {"abc"}, text.lines);
        // a script missing from the named package (1.z1) is read from the host's resources
        engine.loadArchive("buy.s", "1");
        assertEquals("buy.s", engine.getCurrentScript());
    }

    @Test
    public void saveWithATemporaryLoadsBack() throws IOException {
        // no package or m script yet; t is a temporary of the running script at save and load
        engine.resetState();
        engine.appendLines("1-1:0,a^1-13:a,7,0^1-13:t,5,3^1-5:3^17:a", 0);
        engine.step(); // runs to the pause (-5)
        // t still holds 5 here because the script stopped at the pause rather than ending.
        assertEquals(5, engine.get("t"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        engine.saveState(out);
        out.writeInt(1234); // the bag follows in a save
        // a is zeroed so that the 7 read back can only come from the restore.
        engine.put("a", 0);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        engine.restoreState(in);
        assertEquals(7, engine.get("a"));
        // The restore must read exactly the bytes the save wrote, leaving the stream at the bag.
        assertEquals(1234, in.readInt());
    }
}
