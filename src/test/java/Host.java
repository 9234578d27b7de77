import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the packaged game in MicroEmulator, headless, in the test's JVM, and drives it as a player does,
 * by key presses. The host paints the game each time the game thread asks it to, about every 100 ms.
 * The game's classes come from MicroEmulator's class loader, so their fields are read through reflection.
 */
final class Host {
    /**
     * MIDP number-key codes: key 5 is SELECT, 2 and 8 are UP and DOWN, 4 and 6 are LEFT and RIGHT,
     * 3 is LEAP and 1 is GRENADE.
     */
    static final int SELECT = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, LEAP = 51, GRENADE = 49;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;
    final Object canvas;
    final DisplayAccess display;

    private Host(MIDlet midlet) {
        this.midlet = midlet;
        // The game's canvas is the MIDlet's field "screen"; game state is read from it.
        this.canvas = get(midlet, "screen");
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A first start: the record store is empty. */
    static Host start() throws Exception {
        // Deleting the suite's record files gives the first start an empty store.
        File suite = new File(System.getProperty("user.home"), ".microemulator/suite-Croc Hunter");
        File[] files = suite.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return restart();
    }

    /** The next start: the game reads what the last one saved. */
    static Host restart() throws Exception {
        // The MIDlet still registered from an earlier start is remembered, so the wait below
        // accepts only the new one.
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "file", "target/crochunter.jar" });
        MIDlet midlet = null;
        // Up to 1200 polls of 50 ms, one minute in all. The MIDlet counts as started once its
        // screen field is set.
        for (int i = 0; i < 1200; i++, Thread.sleep(50)) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != previous && field(midlet, "screen").get(midlet) != null) {
                return new Host(midlet);
            }
        }
        // fail throws, so this return is never reached; it only satisfies the compiler.
        return fail("MicroEmulator did not start MainMidlet");
    }

    /** A start at the main menu with the first islands finished in a minute each, as if saved before. */
    static Host withFinishedIslands(int count) throws Exception {
        Host first = start();
        for (int i = 0; i < count; i++) {
            // Written into the first instance's store, then read back by the restart.
            first.writeRecord("high_score_" + i + "|60");
        }
        return restart().toMenu();
    }

    /** Skips the splash by key presses and waits for the main menu. */
    Host toMenu() {
        // Two SELECT presses, then a wait for the menu (state 2) with the splash gone.
        press(SELECT);
        press(SELECT);
        until(() -> !bool(canvas, "splashActive") && state() == 2, "the main menu");
        return this;
    }

    /** Writes one record of the game's preference store, as SaveData writes them. */
    void writeRecord(String line) throws Exception {
        RecordStore store = RecordStore.openRecordStore("pref", true);
        // line.length() counts chars, which equals the byte count only for single-byte text such
        // as these records.
        store.addRecord(line.getBytes(), 0, line.length());
        store.closeRecordStore();
    }

    /** Every record of the game's preference store, one per line. */
    String records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("pref", true);
        StringBuilder lines = new StringBuilder();
        // Record ids start at 1 and end before getNextRecordID; ids of deleted records throw and
        // are skipped.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                lines.append(new String(store.getRecord(id))).append('\n');
            } catch (Exception deleted) {
                // records that SaveData deleted
            }
        }
        store.closeRecordStore();
        return lines.toString();
    }

    /**
     * Waits until the condition holds, then until the host has finished the paint or key event under way
     * (the game saves in both); fails after a generous limit.
     */
    void until(BooleanSupplier condition, String what) {
        // One minute at most, polled every 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (game state " + state() + ")");
            }
            sleep(20);
        }
        // Lets the paint or key event in progress finish before the caller reads game state.
        sync();
    }

    /** Waits for about as many of the game thread's 100 ms frames. */
    void frames(int count) {
        sleep(100 * count);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses a key, then releases it once the game thread has read it (or after a second). */
    void press(int key) {
        deliver(key, true);
        boolean[] keys = (boolean[]) get(canvas, "keyStates");
        // Polls every 20 ms while any key state is still set.
        for (int i = 0; i < 150 && pending(keys); i++) {
            sleep(20);
        }
        // One more frame before release, so the press and the release do not fall in the same
        // frame.
        frames(1);
        deliver(key, false);
    }

    /** Keeps a key down for a number of frames. */
    void hold(int key, int count) {
        // Unlike press, this does not wait for the game to read the key; the key stays down for
        // about count × 100 ms.
        deliver(key, true);
        frames(count);
        deliver(key, false);
    }

    /** Hands a key event to the host's event queue and waits until the game has had it. */
    private void deliver(int key, boolean down) {
        if (down) {
            display.keyPressed(key);
        } else {
            display.keyReleased(key);
        }
        sync();
    }

    /** Waits until the host's event thread, which paints and delivers keys, has done what is queued. */
    private void sync() {
        // A one-element array lets the lambda flag completion, and it doubles as the lock for the
        // wait.
        final boolean[] done = { false };
        // callSerially runs after the events already queued, so its flag marks them as done.
        display.getDisplay().callSerially(() -> {
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            // Gives up silently after 10 s; callers then read state without that guarantee.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static boolean pending(boolean[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i]) {
                return true;
            }
        }
        return false;
    }

    int state() {
        return num(canvas, "state");
    }

    /** Presses SELECT and waits for the given state. */
    void select(int expected) {
        press(SELECT);
        until(() -> state() == expected, "state " + expected);
    }

    /** From the main menu: a new game through the story and the mission screen into play. */
    Host newGame() {
        // Item 0 of the main menu leads to the game menu (state 16); SELECT then steps through
        // states 14 and 15 into play.
        choose(0);
        until(() -> state() == 16, "the game menu");
        select(14);
        select(15);
        press(SELECT);
        return play();
    }

    /** Waits until a mission is loaded and playing. */
    Host play() {
        until(() -> state() == 3 && engine() != null && player() != null, "play");
        return this;
    }

    /** Moves the main menu's cursor to an item and chooses it. */
    void choose(int item) {
        // The cursor index is the canvas field helpIndex.
        while (num(canvas, "helpIndex") < item) {
            press(DOWN);
        }
        while (num(canvas, "helpIndex") > item) {
            press(UP);
        }
        press(SELECT);
    }

    /** Places the player beside a crocodile, facing it, and throws the net over it. */
    void rescue(Object croc) {
        // Places the player 6 pixels left of the crocodile and 9 rows below its y, with facing 1,
        // the side moveRight sets.
        Object player = player();
        set(player, "x", num(croc, "x") - 6);
        set(player, "y", num(croc, "y") + 9);
        set(player, "facing", 1);
        frames(1);
        press(SELECT);
        until(() -> !bool(croc, "active"), "the crocodile's rescue");
    }

    /** Waits until the player stands on a platform. */
    Object landed() {
        until(() -> num(player(), "state") == 0, "the player to land");
        return player();
    }

    Object player() {
        return get(type("GameState"), "player");
    }

    Object engine() {
        return get(canvas, "engine");
    }

    Object[] array(String name) {
        return (Object[]) get(type("GameState"), name);
    }

    Class<?> type(String name) {
        try {
            // Game classes must come from the MIDlet's class loader; the test's own loader would
            // give different classes.
            return midlet.getClass().getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of an object, or a static field when the target is a Class. */
    Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    int num(Object target, String name) {
        // The field must hold an int; anything else fails the cast.
        return ((Integer) get(target, name)).intValue();
    }

    boolean bool(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up the superclasses so inherited fields, such as x and y on Player, are found too.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible opens private fields to reading and writing.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
