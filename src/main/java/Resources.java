/*
 * Central table of image and tile-sheet resources. The static block fills parallel arrays of
 * paths, column counts and row counts, and sizes empty caches to match. getImage and getSheet load
 * an entry on first use and return the cached object afterwards, while loadAllImages and
 * loadAllSheets preload in index order. Callers refer to resources by index, so each path's
 * position in its array is its identifier across the game.
 */
import javax.microedition.lcdui.Image;

public final class Resources {

    public static String[] imagePaths;
    public static String[] sheetPaths;
    public static Image[] images;
    public static TileSheet[] sheets;

    static {
        // The index here is what getImage takes; the trailing comments give each index.
        imagePaths = new String[]{
            "/menu/sklogobig.png", // 0
            "/menu/splash.png", // 1
            "/menu/mm_cursor.png", // 2
            "/menu/story_bg.png", // 3
            "/hud/health.png", // 4
            "/hud/hud_health_frame.png", // 5

            "/spider/spide1.png", // 6
            "/spider/spide2.png", // 7
            "/spider/silk.png",  //8

        };
        // Each sheet path has matching entries at the same index in sheetColumns and sheetRows,
        // which set the TileSheet grid. All three arrays hold 57 entries, indexed 0 to 56, so
        // adding a sheet means extending all three.
        sheetPaths = new String[]{
            "/menu/alphabet_yellow.png", // 0
            "/menu/alphabet_brown.png", // 1
            "/menu/alphabet_white.png", // 2
            "/menu/updownarrows.png", // 3
            "/menu/mm_play.png", // 4
            "/menu/mm_option.png", // 5
            "/menu/mm_replay.png", // 6
            "/menu/mm_cheat.png", // 7
            "/menu/map.png", // 8
            "/menu/map_frame_side.png", // 9
            "/map/tileMap.png", // 10
           
            "/marcos/m_f0.png", // 11
            "/marcos/m_f1.png", // 12
            "/marcos/m_f2.png", // 13
            "/marcos/m_f3.png", // 14
            "/marcos/m_f4.png", // 15
            "/marcos/m_f5.png", // 16
            "/marcos/m_f6.png", // 17
            "/marcos/m_f7.png", // 18
            "/marcos/m_f8.png", // 19
            "/marcos/m_f9.png", // 20
            "/marcos/m_f10.png", // 21
            "/marcos/m_f11.png", // 22
            "/marcos/m_f12.png", // 23
            "/marcos/m_f13.png", // 24
            "/marcos/m_f14.png", // 25
            "/marcos/m_f15.png", // 26
            "/marcos/m_f16.png", // 27
            "/marcos/m_f17.png", // 28
            "/marcos/m_f18.png", // 29
            "/marcos/m_f19.png", // 30

            "/grunt/g_f0.png", // 31
            "/grunt/g_f1.png", // 32
            "/grunt/g_f2.png", // 33
            "/grunt/g_f3.png", // 34
            "/grunt/g_f4.png", // 35
            "/grunt/g_f5.png", // 36
            "/grunt/g_f6.png", // 37
            "/grunt/g_f7.png", // 38
            "/grunt/g_f8.png", // 39
            "/grunt/g_f9.png", //40
            "/grunt/g_f10.png", //41

            "/standard/16x16misc.png", //42
            "/croc/0.png", //43
            "/croc/1.png", //44
            "/croc/2.png", //45
            "/croc/3.png", //46
            "/croc/4.png", //47
            "/croc/5.png", //48
            "/croc/6.png", //49
            "/hud/huditems.png", //50
            "/hud/numbers.png", //51
            "/standard/grenade.png", //52
            "/standard/explosion.png", //53
            

            "/snake/snake-1.png", //54
            "/snake/snake-2.png", //55
            "/snake/snake-3.png",  //56

        };
        // Column counts used for the TileSheet built from the path at the same index.
        sheetColumns = new int[]{
            44, // 0
            44, // 1
            44, // 2
            2, // 3
            2, // 4
            2, // 5
            2, // 6
            2, // 7
            1, // 8
            1, // 9
            1, // 10
            2, // 11
            2, // 12
            2, // 13
            2, // 14
            2, // 15
            2, // 16
            2, // 17
            2, // 18
            2, // 19
            2, // 20
            2, // 21
            2, // 22
            2, // 23
            2, // 24
            2, // 25
            2, // 26
            2, // 27
            2, // 28
            2, // 29
            2, // 30
            2, // 31
            2, // 32
            2, // 33
            2, // 34
            2, // 35
            2, // 36
            2, // 37
            2, // 38
            2, // 39
            2, // 40
            2, // 41
            1, // 42
            1, // 43
            1, // 44
            1, // 45
            1, // 46
            1, // 47
            1,// 48
            1,// 49
            1, //50
            1, //51
            1, //52
            1, //53
            2, //54
            2, //55
            2,  //56
        };
        // Row counts at the same indexes. For example, sheet 10 is cut into 1 column and 158 rows.
        sheetRows = new int[]{
            1, // 0
            1, // 1
            1, // 2
            1, // 3
            1, // 4
            1, // 5
            1, // 6
            1, // 7
            93, // 8
            4, // 9
            158, // 10
            1, // 11
            1, // 12
            1, // 13
            1, // 14
            1, // 15
            1, // 16
            1, // 17
            1, // 18
            1, // 19
            1, // 20
            1, // 21
            1, // 22
            1, // 23
            1, // 24
            1, // 25
            1, // 26
            1, // 27
            1, // 28
            1, // 29
            1, // 30
            1, // 31
            1, // 32
            1, // 33
            1,// 34
            1,// 35
            1, //36
            1, //37
            1, //38
            1, //39
            1, //40
            1, //41
            11, //42
            1, //43
            1, //44
            1, //45
            1, //46
            1, //47
            1, //48
            1, //49
            5, //50
            14, //51
            3, //52
            3, //53
            1, //54
            1, //55
            1, //56
        };
        // The caches start empty and match the path arrays in length. A null slot means the entry
        // is not loaded yet or its load failed.
        images = new Image[imagePaths.length];
        sheets = new TileSheet[sheetPaths.length];
    }
    /**
     * Declared without initializers after the static block. Java runs field initializers and
     * static blocks in textual order, so an initializer here would replace the arrays assigned
     * above.
     */
    public static int[] sheetColumns;
    public static int[] sheetRows;

    /**
     * Stops at the first failure and returns false, leaving earlier images loaded and later ones
     * untried.
     */
    public static boolean loadAllImages() {
        for (int idx = 0; idx < imagePaths.length; idx++) {
            if (!loadImage(idx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same first-failure rule as loadAllImages, applied to the sheets.
     */
    public static boolean loadAllSheets() {
        for (int idx = 0; idx < sheetPaths.length; idx++) {
            if (!loadSheet(idx)) {
                return false;
            }
        }
        return true;
    }

    private static boolean loadImage(int idx) {
        // A cached image returns true at once. A load that throws leaves the slot null and returns
        // false, so a later call tries again.
        if (images[idx] != null) {
            return true;
        }
        try {
            images[idx] = Image.createImage(imagePaths[idx]);
        } catch (Exception ex) {
            images[idx] = null;
        }
        if (images[idx] != null) {
            return true;
        }
        return false;
    }

    private static boolean loadSheet(int idx) {
        if (sheets[idx] != null) {
            return true;
        }
        try {
            Image tileImage = Image.createImage(sheetPaths[idx]);
            // The column and row counts come from the same index; for example, sheet 51 is split
            // into 1 column and 14 rows.
            sheets[idx] = new TileSheet(tileImage, sheetColumns[idx], sheetRows[idx]);
        } catch (Exception ex) {
            sheets[idx] = null;
        }
        if (sheets[idx] != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when loading fails, and the failure is not signalled in any other way.
     */
    public static Image getImage(int idx) {
        if (images[idx] == null) {
            loadImage(idx);
        }
        return images[idx];
    }

    /**
     * Loads on demand like getImage and can likewise return null.
     */
    public static TileSheet getSheet(int idx) {
        if (sheets[idx] == null) {
            loadSheet(idx);
        }
        return sheets[idx];
    }

    /**
     * Only drops the cached reference; the next getImage for this index loads the file again.
     */
    public static void unloadImage(int idx) {
        if (images[idx] != null) {
            images[idx] = null;
        }
    }
}
