/*
 * Checks one rule at a time in the game's own code: platform and barrier positions, the grenade's
 * bounce, damage from nets, grenades, shots and snares, the limits on items and crates, best-time
 * keeping, refusal of wrong cheat codes and the stage loader. Most tests start a new game through
 * Host and place the player by setting x or y directly. They then wait for the game's own update
 * to act, with no key pressed. The asserted positions and counts are those of stage 0. The last
 * test also calls StageLoader's methods by reflection, one of them on a hand-built stream.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on, each run in the game's own code inside MicroEmulator. */
class RulesTest {

    @Test
    void playerLandsOnPlatformsAndStopsAtBarriers() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object p = h.landed();
        // y is the player's top, 23 pixels above what he stands on: 480 for the floor and 464 for
        // the ledge, which is platforms[1] in stage 0.
        assertEquals(480 - 23, h.num(p, "y"), "feet on the floor");
        // x 200 lies under the ledge, so the jump lands on it rather than back on the floor.
        h.set(p, "x", 200);
        h.press(Host.UP);
        h.until(() -> h.num(p, "state") == 1, "the jump");
        h.landed();
        assertEquals(464 - 23, h.num(p, "y"), "feet on the ledge");

        h.set(p, "x", 20);
        h.hold(Host.LEFT, 20);
        // Walking left from x 20 for 20 frames stops at 5, one past the barrier at 4.
        assertEquals(5, h.num(p, "x"), "the left barrier stands at x 4");
        h.landed();
        h.set(p, "x", 480);
        h.hold(Host.RIGHT, 20);
        // The stop is 506 - 12 + 1 = 495, so the player's right edge meets the barrier at 506.
        assertEquals(506 - 12 + 1, h.num(p, "x"), "the right barrier stands at x 506");

        h.landed();
        h.set(p, "facing", 0);
        Object grenade = h.get(p, "grenade");
        // Only dy values while the grenade's state is 0 count. speed[0] keeps the largest dy until
        // any rise is seen, and speed[1] the most negative dy after a fall.
        int[] speed = { 0, 0 }; // fastest fall, then fastest rise
        h.press(Host.GRENADE);
        h.until(() -> {
            if (h.num(grenade, "state") == 0) {
                int dy = h.num(grenade, "dy");
                if (speed[1] == 0) {
                    speed[0] = Math.max(speed[0], dy);
                }
                if (speed[0] > 0) {
                    speed[1] = Math.min(speed[1], dy);
                }
            }
            return !h.bool(grenade, "alive");
        }, "the grenade to burst");
        // The bounce must rise, and more slowly than the fastest fall.
        assertTrue(speed[1] < 0 && -speed[1] < speed[0], "the grenade bounces off the floor slower than it fell");
    }

    @Test
    void netHurtsAGruntAndAGrenadeKillsItAtOnce() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object p = h.landed();
        Object grunt = h.array("grunts")[0];
        // From x 250 facing right the net reaches the grunt; it drops health below 3 without
        // setting fatal.
        h.set(p, "x", 250);
        h.set(p, "facing", 1);
        h.press(Host.SELECT);
        h.until(() -> h.num(grunt, "health") < 3, "the net to reach the grunt");
        assertFalse(h.bool(grunt, "fatal"));

        // A second fresh game gives an unhurt grunt for the grenade. From x 320 it reaches state 3
        // with fatal set at once.
        Host g = Host.start().toMenu().newGame();
        Object player = g.landed();
        Object target = g.array("grunts")[0];
        g.set(player, "x", 320);
        g.set(player, "facing", 1);
        g.press(Host.GRENADE);
        g.until(() -> g.num(target, "state") == 3, "the grunt to fall");
        assertTrue(g.bool(target, "fatal"));
    }

    @Test
    void gruntShotMissesACrouchAndHurtsAStandingPlayer() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object p = h.landed();
        Object shot = h.get(h.array("grunts")[0], "bullet");
        h.set(p, "x", 320);
        // Crouching at x 320: the grunt's shot flies and dies while health stays at its full 8.
        h.press(Host.DOWN);
        h.until(() -> h.bool(shot, "alive"), "the grunt to shoot");
        h.until(() -> !h.bool(shot, "alive"), "the shot to pass");
        assertEquals(8, h.num(p, "health"));

        Host g = Host.start().toMenu().newGame();
        Object player = g.landed();
        // Standing at the same spot, the first hit takes health from 8 to 7.
        g.set(player, "x", 320);
        g.until(() -> g.num(player, "health") < 8, "a shot to hit");
        assertEquals(7, g.num(player, "health"));
    }

    @Test
    void itemsAndCratesHealAndAddGrenadesUpToTheirLimits() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object p = h.landed();
        // At (205, 441) the loose health item raises health from 2 to 5.
        h.set(p, "health", 2);
        h.set(p, "x", 205);
        h.set(p, "y", 441);
        h.until(() -> h.num(p, "health") == 5, "the loose health item");
        // From 98 at x 176, the loose grenade brings the count to 99.
        h.set(p, "grenCount", 98);
        h.set(p, "x", 176);
        h.until(() -> h.num(p, "grenCount") == 99, "the loose grenade");

        Object[] crates = h.array("traps");
        // y 457 is standing on the floor (480 - 23), the height of the crates.
        h.set(p, "y", 457);
        // Crate 0's item adds grenades, but the count stays 99, its limit.
        breakCrateAndTakeItsItem(h, crates[0], 60);
        assertEquals(99, h.num(p, "grenCount"));
        // Crate 1's item heals from 7 only up to 8, not beyond.
        h.set(p, "health", 7);
        breakCrateAndTakeItsItem(h, crates[1], 84);
        assertEquals(8, h.num(p, "health"));
    }

    /** Throws the net at a crate from just left of it, then walks into the item it leaves. */
    private static void breakCrateAndTakeItsItem(Host h, Object crate, int x) {
        Object p = h.player();
        h.set(p, "x", x);
        h.set(p, "facing", 1);
        h.landed();
        // attachmentCount above 0 means the crate is within the net's reach.
        h.until(() -> h.num(p, "attachmentCount") > 0, "the crate in reach");
        h.press(Host.SELECT);
        h.until(() -> !h.bool(crate, "alive"), "the crate to break");
        // The crate's hazard field holds the item it leaves; two frames of walking right carry
        // Steve onto it.
        Object item = h.get(crate, "hazard");
        h.hold(Host.RIGHT, 2);
        h.until(() -> !h.bool(item, "alive"), "the item to be picked up");
    }

    @Test
    void snareHoldsAndHurtsThePlayer() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object p = h.landed();
        Object snare = h.array("traps")[2];
        // At x 138 Steve walks into traps[2], a snare. It holds him (bodyLocked) and takes health
        // from 8 to 6, then lets him go.
        h.set(p, "x", 138);
        h.until(() -> !h.bool(snare, "alive"), "the snare to spring");
        assertTrue(h.bool(p, "bodyLocked"));
        assertEquals(6, h.num(p, "health"));
        h.until(() -> !h.bool(p, "bodyLocked"), "the player to get free");
    }

    @Test
    void bestTimeIsKeptOnlyWhenFaster() throws Exception {
        // A saved best of 1 beats any real run, so it is kept.
        Host faster = finishIslandOne("high_score_0|1");
        assertEquals(1, ((int[]) faster.get(faster.type("GameState"), "bestTimes"))[0]);
        // A saved 5000 is slower than the run, so the run's elapsedFrames replaces it.
        Host slower = finishIslandOne("high_score_0|5000");
        int time = slower.num(slower.engine(), "elapsedFrames");
        assertEquals(time, ((int[]) slower.get(slower.type("GameState"), "bestTimes"))[0]);
    }

    /** Plays island 1 from the stage list with a saved time to its end, its closing tune failed to load. */
    private static Host finishIslandOne(String record) throws Exception {
        Host.start().writeRecord(record);
        Host h = Host.restart().toMenu();
        h.choose(1);
        h.until(() -> h.state() == 4, "the stage list");
        h.press(Host.SELECT);
        h.play();
        ((Object[]) h.get(h.type("MusicPlayer"), "players"))[h.num(h.type("MusicPlayer"), "TRACK_MC")] = null;
        h.landed();
        Object[] crocs = h.array("pickups");
        h.rescue(crocs[0]);
        // Waiting for more than 1 makes the run slower than the saved 1.
        h.until(() -> h.num(h.engine(), "elapsedFrames") > 1, "two seconds of play");
        h.rescue(crocs[1]);
        h.until(() -> h.num(h.engine(), "state") == 2, "Hoàn thành nhiệm vụ");
        return h;
    }

    @Test
    void wrongOrEmptyCheatCodeIsRefused() throws Exception {
        Host h = Host.start().toMenu();
        // Both a wrong code and an empty one must get the same refusal.
        String[] codes = { "123456", "" };
        for (int i = 0; i < codes.length; i++) {
            h.choose(3);
            h.until(() -> h.display.getCurrent() instanceof Form, "the cheat form");
            Form form = (Form) h.display.getCurrent();
            ((TextField) form.get(1)).setString(codes[i]);
            h.display.commandAction(((Command[]) h.get(h.canvas, "commands"))[0], form);
            h.until(() -> h.state() == 18 && h.display.getCurrent() == h.canvas, "the cheat's answer");
            assertEquals("Mã số sai!", h.get(h.canvas, "cheatMessage"));
            h.select(2);
        }
        h.choose(3);
        h.until(() -> h.display.getCurrent() instanceof Form, "the cheat form");
        // commands[4] leaves the cheat form for the main menu without entering a code.
        h.display.commandAction(((Command[]) h.get(h.canvas, "commands"))[4], h.display.getCurrent());
        h.until(() -> h.state() == 2 && h.display.getCurrent() == h.canvas, "Quay lại to the main menu");
        h.newGame();
        // 3 grenades, the count a new player has without the cheat.
        assertEquals(3, h.num(h.player(), "grenCount"));
    }

    @Test
    void stageLoaderReadsEveryBlockOfEveryStage() throws Exception {
        // All eight islands saved as finished make every stage appear in the stage list.
        Host h = Host.withFinishedIslands(8);
        Class<?> state = h.type("GameState");
        for (int level = 0; level < 8; level++) {
            h.choose(1);
            h.until(() -> h.state() == 4, "the stage list");
            for (int i = 0; i < level; i++) {
                h.press(Host.DOWN);
            }
            h.press(Host.SELECT);
            h.play();
            assertEquals(level, h.num(state, "level"));
            assertTrue(h.num(state, "score") > 0, "crocodiles to rescue");
            // Every stage has 3 platforms, 2 walls and 1024 tiles; index 30 * 32 = 960 is read as
            // row 30's first tile, with 32 tiles per row.
            assertEquals(3, h.num(state, "platformCount"));
            assertEquals(2, h.num(state, "wallCount"));
            assertEquals(1024, h.array("tiles").length);
            String[] blocks = { "traps", "hazards", "pickups", "hoppers", "grunts", "spiders" };
            for (int b = 0; b < blocks.length; b++) {
                assertNotNull(h.array(blocks[b]), blocks[b]);
            }
            if (level == 0) {
                Object[] walls = h.array("walls");
                assertEquals(4, h.num(walls[0], "x"));
                assertEquals(511, h.num(walls[0], "bottom"));
                assertEquals(506, h.num(walls[1], "x"));
                Object[] platforms = h.array("platforms");
                assertEquals(464, h.num(platforms[1], "y"));
                assertEquals(-1, h.num(h.array("tiles")[0], "value"), "sky");
                assertEquals(0, h.num(h.array("tiles")[30 * 32], "value"), "floor");
                assertEquals(3, h.array("traps").length);
                assertEquals(5, h.num(h.array("traps")[0], "mode"));
                assertEquals(1, h.num(h.array("hazards")[1], "kind"));
                assertEquals(280, h.num(h.array("pickups")[0], "x"));
                assertEquals(1, h.array("hoppers").length);
                assertEquals(0, h.num(h.array("grunts")[0], "patrolMode"));
                assertEquals(281, h.num(h.array("spiders")[0], "x"));
                assertEquals(24, h.num(h.player(), "x"));
                assertEquals(1, h.num(h.player(), "facing"));
            } else if (level == 1) {
                assertEquals(1, h.num(h.array("grunts")[0], "state"), "behaviour 1 walks");
            } else if (level == 2) {
                assertTrue(h.bool(h.array("grunts")[0], "alerted"), "behaviour 2 is alerted");
            }
            // Quits through the pause menu and its confirmation so the next stage starts from the
            // main menu.
            h.press(Host.LEFT_SOFT);
            h.until(() -> h.state() == 9, "the pause menu");
            h.press(Host.DOWN);
            h.select(21);
            h.press(Host.DOWN);
            h.select(2);
        }

        Class<?> loader = h.type("StageLoader");
        Method load = loader.getMethod("loadStage", int.class);
        // There are eight stages (0 to 7), so loading 8 must return false.
        // assertTimeoutPreemptively fails the test if the call does not return within 20 s.
        assertFalse((Boolean) assertTimeoutPreemptively(Duration.ofSeconds(20), () -> load.invoke(null, 8)),
                "no stage 8: the loader gives up");

        // A 76-byte stream (1 + 5 + 64 + 3 + 3): byte 0 is 1, byte 5 is 64, the rest are zero, and
        // it ends with END.
        byte[] text = new byte[1 + 5 + 64 + 3 + 3];
        text[0] = 1;
        text[5] = 64;
        System.arraycopy("END".getBytes(), 0, text, text.length - 3, 3);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(text));
        h.set(loader, "data", data);
        Method readText = loader.getDeclaredMethod("readText");
        readText.setAccessible(true);
        assertTrue((Boolean) readText.invoke(null));
        // Three bytes left means readText consumed exactly 73, the 64-character text included, and
        // stopped before END.
        assertEquals(3, data.available(), "a text of 64 characters is read to its end");
    }
}
