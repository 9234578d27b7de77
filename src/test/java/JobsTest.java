/*
 * Drives each job of the game end to end through Host, as a player would. Every test starts
 * MicroEmulator afresh with Host.start, or from saved records with restart or withFinishedIslands,
 * then steers the game with key presses. It reads the canvas, player, engine and GameState statics
 * by reflection to check the outcome. Tests about saving either read the preference store back
 * with records or restart and read what the new MIDlet loaded. The game thread and the host's
 * event thread run beside the test, so checks mostly follow an until or select that waits for a
 * state rather than a fixed pause.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** One test for each of the game's jobs, driven through MicroEmulator as a player drives it. */
class JobsTest {

    @Test
    void startShowsTheSplashThenTheMainMenu() throws Exception {
        // Host.start returns as soon as the canvas exists, so the splash is still up. Unlike
        // toMenu, no key is pressed: the test waits through splashPhase 1 and for the splash to
        // end by itself.
        Host h = Host.start();
        assertTrue(h.bool(h.canvas, "splashActive"));
        assertNotNull(h.get(h.canvas, "logoImage"));
        h.until(() -> h.num(h.canvas, "splashPhase") == 1, "the loading screen");
        h.until(() -> !h.bool(h.canvas, "splashActive"), "the end of the splash");
        // State 2 is the main menu, the same state that toMenu waits for.
        assertEquals(2, h.state());
        // Seven items: the tests choose indices 0 to 6, the last being the exit question.
        assertEquals(7, ((String[]) h.get(h.canvas, "mainMenuItems")).length);
        assertNotNull(h.get(h.canvas, "backgroundImage"));
    }

    @Test
    void newGameTellsTheStoryThenPlaysMissionOne() throws Exception {
        Host h = Host.start().toMenu();
        // Takes the steps of Host.newGame one by one so each screen can be checked: state 16 is
        // the game menu, 14 the story, 15 the mission screen.
        h.select(16);
        h.select(14);
        // The offset is sampled before and after five frames; a larger value shows the story
        // scrolls with no key pressed.
        int offset = h.num(h.canvas, "creditOffset");
        h.frames(5);
        assertTrue(h.num(h.canvas, "creditOffset") > offset, "the story scrolls");
        h.select(15);
        Class<?> state = h.type("GameState");
        assertEquals(0, h.num(state, "level"));
        h.press(Host.SELECT);
        h.play();
        // score counts the crocodiles left to rescue, not points: the rescue test sees it fall
        // from 2 to 1 after the first rescue.
        assertEquals(2, h.num(state, "score"), "mission 1 has two crocodiles to rescue");
        assertNotNull(h.landed());
    }

    @Test
    void playMovesJumpsCrouchesAndThrows() throws Exception {
        Host h = Host.start().toMenu().newGame();
        // landed waits for player state 0, so each move below starts from standing.
        Object p = h.landed();
        int x = h.num(p, "x");
        // Holding RIGHT for five 100 ms frames is enough to change x. facing is 1 for right and 0
        // for left, as the LEFT hold shows next.
        h.hold(Host.RIGHT, 5);
        assertEquals(1, h.num(p, "facing"));
        assertTrue(h.num(p, "x") > x, "walks right");
        h.landed();
        h.hold(Host.LEFT, 3);
        assertEquals(0, h.num(p, "facing"));
        h.landed();
        int y = h.num(p, "y");
        // y grows downward, so a jump shows as y falling below its standing value.
        h.press(Host.UP);
        h.until(() -> h.num(p, "y") < y, "the jump");
        h.landed();
        // Player state 4 is the crouch.
        h.press(Host.DOWN);
        h.until(() -> h.num(p, "state") == 4, "the crouch");
        // Each call must see facing change while state is still 4, first turning right and then
        // back to left.
        assertEquals(4, stateOnTurning(h, Host.RIGHT, 1), "a tap the other way turns Steve in his crouch");
        assertEquals(4, stateOnTurning(h, Host.LEFT, 0), "a tap the other way turns Steve in his crouch");
        // UP leaves the crouch; landed then waits for state 0 before the throws.
        h.press(Host.UP);
        h.landed();

        // The array is read once, but nets[0] is the game's own net object, so its alive flag
        // updates as the game fires it.
        Object[] nets = (Object[]) h.get(p, "bullets");
        h.press(Host.SELECT);
        h.until(() -> h.bool(nets[0], "alive"), "the net to fly");
        // After the LEFT hold Steve faces 0, so the net's dx is negative: -7.
        assertEquals(-7, h.num(nets[0], "dx"), "the net flies the way Steve faces");

        h.press(Host.GRENADE);
        h.until(() -> h.bool(h.get(p, "grenade"), "alive"), "the grenade to fly");
        // A new player starts with 3 grenades, as the refused-cheat rule test asserts, so one
        // throw leaves 2.
        assertEquals(2, h.num(p, "grenCount"));

        h.landed();
        h.press(Host.LEAP);
        h.until(() -> h.num(p, "state") == 1, "the leap");
        // Steve still faces left, so the leap's dx is -4.
        assertEquals(-4, h.num(p, "dx"));
    }

    /** Holds a direction key until Steve faces that way, and gives his state at that moment. */
    private static int stateOnTurning(Host h, int key, int facing) {
        Object p = h.player();
        int[] state = { -1 };
        // Unlike press, the key goes straight to the display and stays down. The state is sampled
        // in the same poll that first sees the new facing, so a later change while the key is held
        // cannot hide what it was at the turn.
        h.display.keyPressed(key);
        h.until(() -> {
            if (h.num(p, "facing") == facing) {
                state[0] = h.num(p, "state");
            }
            // -1 marks that no sample was taken yet.
            return state[0] != -1;
        }, "Steve to turn");
        // Released only after the sample, since press would have released it at once.
        h.display.keyReleased(key);
        return state[0];
    }

    @Test
    void rescuingEveryCrocodileCompletesTheMissionAndSavesTheTime() throws Exception {
        Host h = Host.start().toMenu().newGame();
        h.landed();
        Class<?> state = h.type("GameState");
        // pickups holds the crocodiles; Host.rescue places Steve beside each one and throws the
        // net.
        Object[] crocs = h.array("pickups");
        h.rescue(crocs[0]);
        assertEquals(1, h.num(state, "score"));
        // Waiting for elapsedFrames above 0 before the second rescue makes the saved time at least
        // 1.
        h.until(() -> h.num(h.engine(), "elapsedFrames") > 0, "a second of play");
        h.rescue(crocs[1]);
        // Engine state 2 is the mission-complete screen, reached once the last crocodile is
        // netted.
        h.until(() -> h.num(h.engine(), "state") == 2, "Hoàn thành nhiệm vụ");
        int time = h.num(h.engine(), "elapsedFrames");
        // The time appears twice: in GameState.bestTimes[0] and as the record high_score_0|time,
        // the same format that withFinishedIslands writes.
        assertEquals(time, ((int[]) h.get(state, "bestTimes"))[0]);
        assertTrue(h.records().contains("high_score_0|" + time + "\n"));

        // Unusual values are set so that carrying them to island two shows as equality, not as
        // defaults that happen to match.
        h.set(h.player(), "health", 5);
        h.set(h.player(), "lives", 2);
        h.set(h.player(), "grenCount", 7);
        h.press(Host.SELECT);
        // SELECT leads to the mission screen (state 15) with level already moved on to 1.
        h.until(() -> h.state() == 15, "the next mission");
        assertEquals(1, h.num(state, "level"));
        h.press(Host.SELECT);
        h.play();
        assertEquals(5, h.num(h.player(), "health"), "Steve takes his health to the next island");
        assertEquals(2, h.num(h.player(), "lives"));
        assertEquals(7, h.num(h.player(), "grenCount"));

        // restart makes a new MIDlet that reads the store: it must load bestTimes[0] and
        // lastFinished 0, the index of the island finished.
        Host next = Host.restart().toMenu();
        assertEquals(time, ((int[]) next.get(next.type("GameState"), "bestTimes"))[0], "the best time survives a restart");
        assertEquals(0, next.num(next.type("GameState"), "lastFinished"));
    }

    @Test
    void theEighthIslandEndsWithTheClosingStory() throws Exception {
        // Islands 0 to 6 are saved as finished in 60 seconds each, so the next island to play is
        // level 7, the eighth.
        Host h = Host.withFinishedIslands(7);
        Class<?> state = h.type("GameState");
        h.select(16);
        // DOWN moves to the game menu's second item, which the game-menu test shows plays the
        // island after the last one finished.
        h.press(Host.DOWN);
        h.select(15);
        assertEquals(7, h.num(state, "level"));
        h.press(Host.SELECT);
        h.play();
        h.landed();
        Object[] crocs = h.array("pickups");
        // The crocodile count comes from pickups, so every one is netted whatever the stage holds.
        for (int i = 0; i < crocs.length; i++) {
            h.rescue(crocs[i]);
        }
        h.until(() -> h.num(h.engine(), "state") == 2, "Hoàn thành nhiệm vụ");
        h.press(Host.SELECT);
        // After the last island SELECT opens the story screen (14). activeCredits is compared by
        // identity with GameState.endingLines, so only the closing text passes, not the opening
        // story.
        h.until(() -> h.state() == 14 && h.get(h.canvas, "activeCredits") == h.get(state, "endingLines"), "the closing story");
        h.press(Host.SELECT);
        // Leaving the closing story returns to the main menu with gameFinished cleared.
        h.until(() -> h.state() == 2 && !h.bool(state, "gameFinished"), "the main menu");
    }

    @Test
    void losingEveryLifeEndsTheGame() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object p = h.landed();
        Object snake = h.array("spiders")[0];
        // Steve is put 6 pixels left of the first spiders entry and no key is pressed, so the
        // contact repeats until engine state 8, game over, with lives at 0.
        h.set(p, "x", h.num(snake, "x") - 6);
        h.until(() -> h.num(h.engine(), "state") == 8, "Trò chơi kết thúc");
        assertEquals(0, h.num(p, "lives"));
        // Leaving game over for the main menu drops the player, so GameState.player is null.
        h.select(2);
        assertNull(h.player());
    }

    @Test
    void pauseResumesOrQuitsAfterConfirming() throws Exception {
        Host h = Host.start().toMenu().newGame();
        Object engine = h.engine();
        // LEFT_SOFT during play opens the pause menu, state 9.
        h.press(Host.LEFT_SOFT);
        h.until(() -> h.state() == 9, "the pause menu");
        h.select(3);
        // Resuming keeps the same engine object, not a new game.
        assertSame(engine, h.engine(), "Chơi tiếp resumes the same game");

        h.press(Host.LEFT_SOFT);
        h.until(() -> h.state() == 9, "the pause menu");
        // The second pause item asks for confirmation (state 21). Its first answer returns to the
        // pause menu (9); its second, after DOWN, goes to the main menu and clears both engine and
        // player.
        h.press(Host.DOWN);
        h.select(21);
        h.select(9);
        h.press(Host.DOWN);
        h.select(21);
        h.press(Host.DOWN);
        h.select(2);
        assertNull(h.engine());
        assertNull(h.player());
    }

    @Test
    void continueListsTheFinishedIslandsAndPlaysOne() throws Exception {
        Host first = Host.start().toMenu();
        first.choose(1);
        first.until(() -> first.state() == 4, "the stage list");
        // With an empty store lastFinished is -1, and the stage list shows a message instead of
        // times.
        assertEquals(-1, first.num(first.type("GameState"), "lastFinished"), "nothing finished: the message shows");
        first.select(2);

        // Written while the first MIDlet runs; only the restart reads them.
        first.writeRecord("high_score_0|75");
        first.writeRecord("high_score_1|130");
        Host h = Host.restart().toMenu();
        h.choose(1);
        // Waits for stageTimeLabels too, since state 4 alone does not show that the labels are
        // built.
        h.until(() -> h.state() == 4 && h.get(h.canvas, "stageTimeLabels") != null, "the stage list");
        String[] times = (String[]) h.get(h.canvas, "stageTimeLabels");
        // Saved times are seconds shown as minutes:seconds: 75 becomes 1:15 and 130 becomes 2:10.
        assertEquals("1:15", times[0]);
        assertEquals("2:10", times[1]);
        // DOWN then SELECT plays the second listed island, level 1.
        h.press(Host.DOWN);
        h.press(Host.SELECT);
        h.play();
        assertEquals(1, h.num(h.type("GameState"), "level"));
    }

    @Test
    void gameMenuContinuesOrErasesTheSavedMissions() throws Exception {
        // The store holds only island 0's time, so the game menu opens with its continue list.
        Host.start().writeRecord("high_score_0|75");
        Host h = Host.restart().toMenu();
        Class<?> state = h.type("GameState");
        h.select(16);
        h.until(() -> h.get(h.canvas, "activeMenu") == h.get(h.canvas, "gameMenuLabels"), "Tiếp tục in the game menu");
        h.press(Host.DOWN);
        h.select(15);
        // With island 0 finished, the continue path starts level 1, the next island.
        assertEquals(1, h.num(state, "level"), "Tiếp tục plays the next island");
        // RIGHT_SOFT on the mission screen goes back to the game menu.
        h.press(Host.RIGHT_SOFT);
        h.until(() -> h.state() == 16, "the game menu");

        // The erase path passes state 17 and then the story screen (14). Afterward lastFinished is
        // -1 and bestTimes[0] is 0, and the store keeps a record high_score_0|0 rather than losing
        // it.
        h.select(17);
        h.select(14);
        assertEquals(-1, h.num(state, "lastFinished"));
        assertEquals(0, ((int[]) h.get(state, "bestTimes"))[0]);
        assertTrue(h.records().contains("high_score_0|0\n"));
    }

    @Test
    void optionsSaveTheSoundSettingForTheNextStart() throws Exception {
        Host h = Host.start().toMenu();
        h.choose(2);
        // optionItems[0] is the sound line; its text shows whether sound is on or off.
        h.until(() -> "Âm thanh: Mở".equals(((String[]) h.get(h.canvas, "optionItems"))[0]), "the options");
        h.press(Host.SELECT);
        h.until(() -> "Âm thanh: Tắt".equals(((String[]) h.get(h.canvas, "optionItems"))[0]), "the sound turned off");
        h.press(Host.DOWN);
        h.select(2);
        // Saving from the options writes the record sound|1, the value the next start reads as
        // soundMode.
        assertTrue(h.records().contains("sound|1\n"));

        Host next = Host.restart().toMenu();
        assertEquals(1, next.num(next.canvas, "soundMode"));
        // The next start reads the mode back and disables MusicPlayer to match.
        assertFalse(next.bool(next.type("MusicPlayer"), "enabled"));

        // A record with no | separator; the store holding it must still accept the next save.
        next.writeRecord("vibrate");
        Host broken = Host.restart().toMenu();
        broken.choose(2);
        broken.until(() -> broken.state() == 5, "the options");
        broken.press(Host.DOWN);
        broken.select(2);
        assertTrue(broken.records().contains("sound|"), "a store with a broken record is started over");

        // Replacing the store's file with a directory of the same name makes the store unusable
        // for the next save.
        File store = new File(System.getProperty("user.home"), ".microemulator/suite-Croc Hunter/pref.rs");
        assertTrue(store.delete() && store.mkdir());
        broken.choose(2);
        broken.until(() -> broken.state() == 5, "the options, the cursor still on Lưu");
        // With the store unusable, SELECT on the save item leads to state 19 rather than the main
        // menu, and a further SELECT returns there.
        broken.select(19);
        broken.select(2);
        // Deletes the now empty directory so the next Host.start finds an ordinary suite folder.
        assertTrue(store.delete());
    }

    @Test
    void cheatCodeGivesANewPlayerTwoMoreGrenades() throws Exception {
        Host h = Host.start().toMenu();
        h.choose(3);
        // The cheat entry replaces the canvas with a Form; item 1 of the form is its text field.
        h.until(() -> h.display.getCurrent() instanceof Form, "the cheat form");
        Form form = (Form) h.display.getCurrent();
        ((TextField) form.get(1)).setString("456789");
        // commands[0] is handed to the canvas as if the user had chosen it; the refused-cheat rule
        // test sends commands[4] to go back instead.
        h.display.commandAction(((Command[]) h.get(h.canvas, "commands"))[0], form);
        // State 18 shows the answer, once the canvas is current again.
        h.until(() -> h.state() == 18 && h.display.getCurrent() == h.canvas, "the cheat's answer");
        assertEquals("Cho phép cheat!", h.get(h.canvas, "cheatMessage"));
        h.select(2);
        h.newGame();
        // 5 grenades instead of the 3 a new player otherwise has: two more.
        assertEquals(5, h.num(h.player(), "grenCount"));
    }

    @Test
    void helpScrollsWithTwoAndEight() throws Exception {
        Host h = Host.start().toMenu();
        h.choose(4);
        h.until(() -> h.state() == 7, "the help");
        // UP and DOWN are the keypad's 2 and 8 keys; each press moves scrollOffset by one line.
        h.press(Host.DOWN);
        h.until(() -> h.num(h.canvas, "scrollOffset") == 1, "the help to scroll down");
        h.press(Host.UP);
        h.until(() -> h.num(h.canvas, "scrollOffset") == 0, "the help to scroll up");
        // RIGHT_SOFT leaves the help for the main menu.
        h.press(Host.RIGHT_SOFT);
        h.until(() -> h.state() == 2, "the main menu");
    }

    @Test
    void infoShowsTheVersionAndScrolls() throws Exception {
        Host h = Host.start().toMenu();
        h.choose(5);
        h.until(() -> h.state() == 8, "the credits");
        // The version comes from the MIDlet-Version attribute of the packaged jar; the game shows
        // it as the third credit line, prefixed with v.
        String version = h.midlet.getAppProperty("MIDlet-Version");
        assertNotNull(version);
        assertEquals("v" + version, ((String[]) h.get(h.canvas, "creditLines"))[2]);
        h.press(Host.DOWN);
        h.press(Host.DOWN);
        // Two DOWN presses scroll to 2 and one UP back to 1, so each press moves one line.
        h.until(() -> h.num(h.canvas, "scrollOffset") == 2, "the credits to scroll down");
        h.press(Host.UP);
        h.until(() -> h.num(h.canvas, "scrollOffset") == 1, "the credits to scroll up");
        h.select(2);
    }

    @Test
    void exitAsksThenEndsTheMidlet() throws Exception {
        Host h = Host.start().toMenu();
        // RIGHT_SOFT on the main menu asks the exit question (state 10); its first answer returns
        // to the menu.
        h.press(Host.RIGHT_SOFT);
        h.until(() -> h.state() == 10, "the exit question");
        h.select(2);
        // The last of the seven menu items asks the same question.
        h.choose(6);
        h.until(() -> h.state() == 10, "the exit question");
        h.press(Host.DOWN);
        // The key goes straight to the display with no release or sync. The loop then polls for up
        // to 60 s (600 × 100 ms) for MIDletBridge to report a different current MIDlet.
        h.display.keyPressed(Host.SELECT);
        for (int i = 0; i < 600 && MIDletBridge.getCurrentMIDlet() == h.midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame(h.midlet, MIDletBridge.getCurrentMIDlet(), "the MIDlet has ended: the host shows its launcher");
        // The ended MIDlet's canvas is still readable and left in state 11.
        assertEquals(11, h.state());
    }
}
