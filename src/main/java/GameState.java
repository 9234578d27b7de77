/**
 * Holds the game's shared state in static fields that any class can reach directly: fixed text
 * tables, the scene objects (world, camera, player and the arrays of tiles, platforms, walls,
 * traps, hazards and enemies) and progress values such as score, level and best times. Hazard,
 * Mine and Trap read GameState.player for screen offsets and collisions, and Trap registers itself
 * through GameState.world. So world must be set before a Trap is built, and player before any of
 * them is drawn or updated.
 */
public final class GameState {
	public static final String[] introLines = new String[]{ "BON SAN TROM DA BAT GIU, 1", "SO LUONG LON \"CA SAU\"", "HOANG DA TREN TOAN THE GIOI", "BAN HAY QUA THAN THANH STEVE", "1 THO SAN CHINH NGHIA,", "LUON LUON TIM DU", "MOI CACH DE CO THE", "GIAI CUU NHUNG CHU", "\"CA SAU\" HOANG DA DANG", "BI GIAM GIU BOI CAC", "TAY SAN DONG VAT HOANG", "DA.", "______", "CHU Y:", "TREN DUONG GIAI CUU", "NHUNG CHU CA SAU HOANG", "DA. BAN SE GAP RAT", "NHIEU KHO KHAN GIAN", "", "GIAN KHO. KHI PHAI DUNG", "DO VOI \"RAN DOC\" VA", "\"NHEN DOC\" CUA NHUNG", "CANH RUNG RAM O NHUNG", "DAT NUOC XA XOI", "______", "TRUOC KHI \"BAT DAU CHOI\"", "BAN NEN DOC KY NOI DUNG", "\"HO TRO\" DE KHONG BI", "LUNG TUNG KHI DANG CHOI", "CHUC BAN HOAN THANH", "CAC NHIEM VU CUA", "TRO CHOI NAY." };
	public static final String[] endingLines = new String[]{ "WOW, I HAVE BEEN", "SO BUSY SAVING", "SO LUONG LON \"CA SAU\"", "THAT WE HAVEN'T", "HAD TIME FOR A", "PROPER CHINWAG!", "NEVERTHELESS,", "WE HAVE DONE A", "FULL DAYS WORK.", "WELL DONE AND", "Nhi\u1ec7m v\u1ee5 ", "Ho\u00e0n th\u00e0nh", "", "I LOVE CROCODILES,", "Lu\u00f4n lu\u00f4n c\u00f3", "V\u00e0 s\u1ebd lu\u00f4n lu\u00f4n!" };
	/**
	 * Eight entries, matching the eight slots of bestTimes below.
	 */
	public static final String[] islandNames = new String[]{ "\u0110\u1ea3o Vanuatu", "\u0110\u1ea3o qu\u1ed1c \u0110\u00f4ng Timor", "Mississippi", "Tampico", "V\u01b0\u01a1ng qu\u1ed1c Venezuela", "Luzon", "Ethiopia", "Sri Lanka" };
	public static final String[] missionTexts = new String[]{ "C\u00e1c nhi\u1ec7m v\u1ee5 \u0111\u00e3", "ho\u00e0n th\u00e0nh, s\u1ebd b\u1ecb x\u00f3a", "v\u00e0 b\u1ea1n s\u1ebd b\u1eaft \u0111\u1ea7u l\u1ea1i", "t\u1eeb \u0111\u1ea7u.", "", "\u1ea4n \"Ch\u1ecdn\" \u0111\u1ec3", "b\u1eaft \u0111\u1ea7u \"Tr\u00f2 ch\u01a1i m\u1edbi\"" };
	public static int tileCount;
	public static GameCanvas screen;
	public static World world;
	public static int platformCount;
	public static int wallCount;
	public static Camera camera;
	public static Player player;
	public static Marker[] tiles;
	public static Span[] platforms;
	public static Wall[] walls;
	public static Trap[] traps;
	public static Hazard[] hazards;
	public static Grunt[] grunts;
	public static Pickup[] pickups;
	public static Hopper[] hoppers;
	public static Spider[] spiders;
	public static NodeList trapOwner;
	public static int score;
	public static int level;
	public static boolean gameFinished;
	public static int lastFinished;
	public static int[] bestTimes;
	public static int bonusGrenades;
	public static String message;
	public GameState() {}
	static {
		// Runs once, when the class is first used, to give the counters their starting values;
		// nothing in this class sets them back afterwards.
		tileCount = 1024;
		score = 0;
		level = 0;
		gameFinished = false;
		// -1 lies outside every index of bestTimes, so it cannot name any entry there.
		lastFinished = -1;
		bestTimes = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
		bonusGrenades = 0;
		message = "";
	}
}
