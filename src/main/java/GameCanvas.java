/*
 * Runs a MIDP game's whole front end on one full-screen canvas. It covers a splash sequence, the
 * menus, help and credit lists, the story scroller, a cheat-code form and the hand-off to the
 * gameplay engine. Everything turns on the integer field state: the thread started by startThread
 * calls one update method per state, at most about ten times a second, then requests a repaint,
 * and paint draws the matching screen. Each state therefore has an update half and a draw half,
 * and the two share cursor and scroll fields. Key events only set flags in keyStates, and update
 * methods consume them through isKeyHeld and isSelectPressed, which clear every flag. The engine
 * is built lazily from the paint path when gameplay starts, and it is dropped when the loading,
 * story or mission screens come up.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends FullCanvas
  implements Runnable, CommandListener
{
  /**
   * Shown by drawList in state 8 and scrolled by updateCredits. Because this static initializer
   * reads MainMidlet.instance, that instance must exist before the class is first touched.
   */
  public static String[] creditLines = { 
    "Croc Hunter", 
    "Phi\u00EAn b\u1EA3n:", "v" + MainMidlet.instance.getAppProperty("MIDlet-Version"), 
    "Vi\u1EC7t h\u00F3a: Nguyen Van A", "www.portal.example", "", "Y!H: sample_user", 
    "Email:", "translator@mail.example", "....:: Localization Group ::....", "", 
    "B\u1EA3n quy\u1EC1n 2010 thu\u1ED9c v\u1EC1", "www.publisher.example", 
    "Y\u00EAu c\u1EA7u:", "\"Gi\u1EEF m\u1ECDi b\u1EA3n quy\u1EC1n\"", "Khi chia s\u1EBD gi\u1EEFa c\u00E1c di\u1EC5n \u0111\u00E0n", 
    "n\u1EBFu sao ch\u00E9p \"copy\" ph\u1EA3i ghi ", "r\u00F5 ngu\u1ED3n g\u1ED1c.", 
    "", "\u00DD t\u01B0\u1EDFng:", "Concept Works", "", "Ph\u00E1t tri\u1EC3n J2ME: ", "Alex Park", 
    "Chris Lee", "Dana Cho", "", "Nh\u00E0 s\u1EA3n xu\u1EA5t:", "Evan Moss", 
    "", "Gi\u00E1m \u0111\u1ED1c d\u1EF1 \u00E1n:", "Frank Hale", 
    "", "Hotline: [00].000.000.000", "Tran Van B", "", "Sample City", 
    "BUIL DATE: JULY 29 2010" };
  /**
   * Shown by drawList in state 7 and scrolled by updateHelpText; its scroll bound uses
   * visibleRows, so its length decides how far down the list goes.
   */
  public static String[] helpLines =  { 
    "--B\u1EAFt \u0111\u1EA7u ch\u01A1i--", 
    "T\u1EEB tr\u00ECnh \u0111\u01A1n ch\u00EDnh, ch\u1ECDn \"B\u1EAFt \u0111\u1EA7u\"", 
    "sau \u0111\u00F3 ch\u1ECDn \"Tr\u00F2 ch\u01A1i m\u1EDBi\"", 
    "\u0111\u1EC3 b\u1EAFt \u0111\u1EA7u ch\u01A1i.", 
    "N\u1EBFu b\u1EA1n \u0111\u00E3 th\u1EF1c hi\u1EC7n nhi\u1EC7m v\u1EE5", 
    "dang d\u1EDF th\u00EC b\u1EA1n ch\u1ECDn \"Ti\u1EBFp t\u1EE5c", 
    "nhi\u1EC7m v\u1EE5\" \u0111\u1EC3 ch\u01A1i ti\u1EBFp", 
    "C\u00E1c nhi\u1EC7m v\u1EE5 \u0111\u00E3 ho\u00E0n th\u00E0nh", 
    "th\u00EC tr\u00F2 ch\u01A1i s\u1EBD t\u1EF1 \u0111\u1ED9ng l\u01B0u l\u1EA1i", 
    "cho b\u1EA1n.", "", 
    "-\u0110i\u1EC1u khi\u1EC3n nh\u00E2n v\u1EADt STEVE-", "\u0110i\u1EC1u khi\u1EC3n nh\u00E2n v\u1EADt r\u1EA5t \u0111\u01A1n gi\u1EA3n", 
    "b\u1EA1n c\u00F3 2 l\u1EF1a ch\u1ECDn \u0111\u1EC3 \u0111i\u1EC1u khi\u1EC3n", "nh\u00E2n v\u1EADt STEVE.", "", 
    "*L\u1EF1a ch\u1ECDn th\u1EE9 nh\u1EA5t:", "(Joystick - b\u1ED9 ph\u00EDm gi\u1EEFa)", "[Joys l\u00EAn]: Bay", "[Joys Tr\u00E1i]: Di chuy\u1EC3n qua tr\u00E1i", 
    "[Joys ph\u1EA3i]: Di chuy\u1EC3n qua ph\u1EA3i", "[Joys xu\u1ED1ng]: C\u00FAi m\u00ECnh (N\u00E9 \u0111\u00F2n)", 
    "[Joys gi\u1EEFa]: N\u00E9m l\u01B0\u1EDBi", "", 
    "*L\u1EF1a ch\u1ECDn th\u1EE9 hai:", "(Ph\u00EDm s\u1ED1)", "[4]: Di chuy\u1EC3n qua tr\u00E1i", "[2]: Bay", 
    "[6]: Di chuy\u1EC3n qua ph\u1EA3i", "[8]: C\u00FAi m\u00ECnh (N\u00E9 \u0111\u00F2n)", "[5]: N\u00E9m l\u01B0\u1EDBi", "", 
    "[1]: N\u00E9m b\u00F4m", "[3]: Bay t\u1EDBi ph\u00EDa tr\u01B0\u1EDBc", "", "G\u1EE3i \u00FD", 
    "-------------------", "Khi \u0111ang bay:", "\u0110\u1EC3 nh\u1EA3y th\u1EB3ng l\u00EAn b\u1EA5m ph\u00EDm", "[Joys l\u00EAn] ho\u1EB7c ph\u00EDm [2].", 
    "Khi mu\u1ED1n bay t\u1EDBi tr\u01B0\u1EDBc th\u00EC b\u1EA5m", "ph\u00EDm [3].", "", 
    "N\u00E9 \u0111\u00F2n t\u1EA5n c\u00F4ng:", "\u1EA4n ph\u00EDm [Joys l\u00EAn], [Joys xu\u1ED1ng]", "ho\u1EB7c [2], [8] tu\u1EF3 tr\u01B0\u1EDDng h\u1EE3p.", "", 
    "Ti\u00EAu di\u1EC7t \u0111\u1ED1i ph\u01B0\u01A1ng:", "\u1EA4n ph\u00EDm [Joys gi\u1EEFa], [5] \u0111\u1EC3", 
    "n\u00E9m l\u01B0\u1EDBi. Ph\u00EDm [1] n\u00E9m b\u00F4m.", "" };

  /**
   * Set by every keyPressed after the splash and cleared by clearKeys; updateGameplay passes input
   * to the engine only while it is set.
   */
  private boolean keyPending;
  /**
   * Slots filled by keyPressed: 0 left, 1 right, 2 up, 3 down, 4 and 5 the two negative key codes,
   * 6 '#', 7 '5' or fire, 8 '3', 9 '1'. Menus read 2 and 3 to move, 7 or 4 to select and 5 to go
   * back.
   */
  public boolean[] keyStates = new boolean[10];

  /**
   * Proportional, bold, medium face used by drawMenuItems for every menu entry.
   */
  public static Font bigFont = Font.getFont(64, 1, 0);

  /**
   * System plain small face for list text; its height also sets the row pitch of drawList and
   * visibleRows.
   */
  public static Font smallFont = Font.getFont(0, 0, 8);

  /**
   * Bold small face used only for the soft-key labels.
   */
  public static Font boldSmallFont = Font.getFont(0, 1, 8);
  private Thread gameThread;

  /**
   * Null outside gameplay; createEngine builds it and stopEngine, drawStory and drawMission
   * release it through GameScreen.releaseResources.
   */
  public GameScreen engine = null;

  /**
   * Holds the sound and vibrate settings and the best times; options and the reset screen write it
   * back.
   */
  public SaveData prefs = null;

  public static int screenWidth;

  public static int screenHeight;

  /**
   * Sheet 3; drawList and drawStageList draw tile 0 at the top right when rows are hidden above,
   * and tile 1 near the bottom when rows are hidden below.
   */
  public TileSheet sprites;

  /**
   * While true, paint runs the splash and keyPressed only advances splashPhase, so menu keys
   * cannot fire during the splash.
   */
  public boolean splashActive = true;

  private Image logoImage;

  private Image loadingImage;

  private Image backgroundImage;
  /**
   * Phase 0 shows the logo on white, phase 1 the loading image on black, and any value of 2 or
   * more ends the splash on the next paint.
   */
  private int splashPhase = 0;
  private int splashTicks = 0;
  /**
   * Shared by several screens: top visible row for help and credits, selected row for the stage
   * list, and current line for the story scroller. Each screen resets it to 0 on exit.
   */
  private int scrollOffset = 0;

  /**
   * Replaced by the constructor, which also subtracts the soft-key strip and adds the 2-pixel row
   * gap.
   */
  private int visibleRows = GameCanvas.screenHeight / GameCanvas.smallFont.getHeight();

  /**
   * Drives both run and drawState. For example, 2 is the main menu, 3 gameplay, 9 the pause menu,
   * 11 ends the loop, and 20 is loading.
   */
  public int state = 1;

  /**
   * Cursor fields, one per menu: helpIndex for the main menu, optionIndex for options,
   * mainMenuIndex for the new/continue menu, restartIndex for the exit confirmation, quitIndex for
   * the quit confirmation, and stageMenuIndex for the pause menu.
   */
  private int helpIndex = 0;

  private int optionIndex = 0;

  private int mainMenuIndex = 0;

  private int restartIndex = 0;

  private int quitIndex = 0;

  public int stageMenuIndex = 0;

  /**
   * 0 means sound on and 1 off; it indexes soundToggleLabels and is saved under "sound".
   */
  public int soundMode = 0;

  public int vibrateMode = 0;

  public String[] mainMenuItems = 
    { 
    "B\u1EAFt \u0111\u1EA7u", 
    "Ti\u1EBFp t\u1EE5c nhi\u1EC7m v\u1EE5", 
    "Tu\u1EF3 ch\u1ECDn", 
    "CHEAT CODE", 
    "H\u1ED5 tr\u1EE3", 
    "Th\u00F4ng tin", 
    "Tho\u00E1t" };

  /**
   * Parallel to mainMenuItems: selecting entry k sets state to mainMenuStates[k]; for example, the
   * last entry goes to 10, the exit confirmation.
   */
  public int[] mainMenuStates = { 16, 4, 5, 6, 7, 8, 10 };

  public String[] optionItems = new String[2];

  public String[] soundToggleLabels = { "M\u1EDF", "T\u1EAFt" };

  public String[] quitConfirmLabels = { "Kh\u00F4ng", "C\u00F3" };

  public String[] restartConfirmLabels = { "Kh\u00F4ng", "C\u00F3" };

  public String[] continueLabels = { "Ch\u01A1i ti\u1EBFp", "Tho\u00E1t" };

  /**
   * Each pair maps a two-entry confirmation cursor (index 0 for the first label, 1 for the second)
   * to the next state. Here "no" returns to the main menu and "yes" goes to 11, which ends run.
   */
  public int[] confirmTargets = { 2, 11 };

  /**
   * Pause menu targets: resume gameplay in state 3, or ask to quit in state 21.
   */
  public int[] stageTargets = { 3, 21 };

  /**
   * Quit confirmation targets: back to the pause menu in state 9, or state 1, which drops the
   * engine and shows the main menu.
   */
  public int[] optionTargets = { 9, 1 };

  /**
   * Filled by buildStageLabels when the stage list opens; drawStageList indexes it in step with
   * GameState.islandNames.
   */
  public String[] stageTimeLabels = null;

  /**
   * Set by drawStory before any drawBitmapText call, which reads its tile size on every character.
   */
  public TileSheet fontSheet = null;
  /**
   * Slots 0 and 1 are OK-type commands and the rest CANCEL-type. openCheatForm attaches only slots
   * 0 and 4 to the cheat form.
   */
  public Command[] commands;
  public boolean[] commandEnabled;
  private String missionText;
  private Form cheatForm;
  private TextField cheatField;
  public int creditOffset = -40;
  public int linesPerPage = 0;
  /**
   * Either GameState.introLines or GameState.endingLines, chosen on each story frame.
   */
  public String[] activeCredits;

  public String[] gameMenuLabels = { "Tr\u00F2 ch\u01A1i m\u1EDBi", "Ti\u1EBFp t\u1EE5c" };
  public String[] newGameOnly = { "Tr\u00F2 ch\u01A1i m\u1EDBi" };

  /**
   * Assigned only by drawGameMenu; it has two entries when a mission is finished, otherwise just
   * "new game".
   */
  public String[] activeMenu;
  /**
   * Counts paints in state 20; the engine is built on the third one.
   */
  public int loadTicks = 0;

  private String cheatMessage;

  /**
   * Fixes the screen size, loads every image and sheet, and reads preferences. It also builds the
   * tile layer and camera that GameState and StageLoader use, and leaves engine null for the
   * menus.
   */
  public GameCanvas()
  {
    GameCanvas.screenWidth = getWidth();
    GameCanvas.screenHeight = getHeight();
    // Rows that fit above the soft-key strip: with a 208-pixel screen and a 14-pixel font,
    // (208-15)/16 = 12 rows.
    this.visibleRows = ((GameCanvas.screenHeight - 15) / (GameCanvas.smallFont.getHeight() + 2));
    Resources.loadAllImages();
    Resources.loadAllSheets();
    this.sprites = Resources.getSheet(3);
    // Load failures are only printed, so the logo, loading image or preferences can stay null;
    // paint skips a missing logo.
    try
    {
      this.logoImage = Resources.getImage(0);
      this.loadingImage = Resources.getImage(1);
      this.prefs = new SaveData("pref", true);
      this.prefs.loadHighScores();
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }

    // Commands are created once here and reused each time the cheat form is built; commandEnabled
    // tracks which ones are attached.
    this.commands = new Command[6];
    this.commands[0] = new Command("Ch\u1ECDn", 4, 0);
    this.commands[1] = new Command("D\u1EEBng", 4, 0);
    this.commands[3] = new Command("Tho\u00E1t", 3, 0);
    this.commands[2] = new Command("Ch\u01A1i ti\u1EBFp", 3, 0);
    this.commands[4] = new Command("Quay l\u1EA1i", 3, 0);
    this.commands[5] = new Command("", 3, 0);
    this.commandEnabled = new boolean[6];
    this.commandEnabled[0] = false;
    this.commandEnabled[1] = false;
    this.commandEnabled[3] = false;
    this.commandEnabled[2] = false;
    this.commandEnabled[4] = false;
    this.commandEnabled[5] = false;

    // Publishes this canvas through a static field, so other classes can reach the current screen.
    GameState.screen = this;

    StageLoader.tileLayer = null;
    StageLoader.tileLayer = new TileLayer(1, 32, 32);
    StageLoader.tileLayer.allocate();
    StageLoader.tileLayer.setViewport(0, 0, 300, 400);
    StageLoader.tileLayer.setTileset(Resources.getSheet(10));

    GameState.camera = null;
    GameState.camera = new Camera(0, 0, 512, 512, GameCanvas.screenWidth, GameCanvas.screenHeight, 32, 32, 64);
    // Builds an engine, releases its resources and drops it straight away, so the menus start with
    // engine null and gameplay later builds a fresh one.
    this.engine = new GameScreen(this);
    GameScreen.releaseResources();
    this.engine = null;
    System.gc();
  }

  /**
   * Called when the canvas leaves the screen. During gameplay it stops music and switches to the
   * pause menu, so the player returns to "continue or quit". Anywhere else it just stops music.
   */
  public final void hideNotify() {
    clearKeys();
    if ((!this.splashActive) && (this.engine != null)) {
      if (this.state == 3) {
        MusicPlayer.stop();
      }
      this.state = 9;
    }
    else
    {
      MusicPlayer.stop();
    }
  }
  /**
   * Splash frames advance here, driven by the run loop's repaint calls. After the splash, drawing
   * goes to drawState, and any exception is printed and the frame skipped.
   */
  public final void paint(Graphics paramGraphics) { try { if (this.splashActive)
      {
        int i;
        int j;

        if (this.splashPhase == 0)
        {
          paramGraphics.setColor(16777215);
          paramGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

          if (this.logoImage != null)
          {
            i = this.logoImage.getWidth();
            j = this.logoImage.getHeight();
            paramGraphics.drawImage(this.logoImage, (GameCanvas.screenWidth - i) / 2, (GameCanvas.screenHeight - j) / 2, 20);
          }

        }
        else if (this.splashPhase == 1)
        {
          i = GameCanvas.screenWidth / 2;
          j = GameCanvas.screenHeight / 2;

          paramGraphics.setColor(0, 0, 0);
          paramGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          paramGraphics.drawImage(this.loadingImage, i, j, 3);

        }
        else
        {
          // Runs once, when phase passes 1. It frees both splash images, restores sound and
          // vibrate from preferences, starts title music and loads the shared background.
          this.splashActive = false;
          this.logoImage = null;
          this.loadingImage = null;
          Resources.unloadImage(0);
          Resources.unloadImage(1);
          System.gc();
          this.vibrateMode = this.prefs.getInt("vibrate", 0);
          this.soundMode = this.prefs.getInt("sound", 0);
          // Sound is enabled only when the saved mode is 0.
          MusicPlayer.enabled = this.soundMode == 0;
          MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
          this.backgroundImage = Resources.getImage(3);
        }

        // each splash phase lasts 25 frames unless a key skips it
        if (this.splashTicks < 25)
          this.splashTicks += 1;
        else {
          this.splashTicks = 0;
          this.splashPhase += 1;
        }

      }
      else
      {
        drawState(paramGraphics);
      }
    } catch (Exception localException) { localException.printStackTrace(); }
  }

  /**
   * Selects the draw method for the current state and draws soft-key labels where the screen has
   * them. States 1 and 6 and any unlisted state draw nothing; in state 6 the cheat form is on
   * screen instead.
   */
  private void drawState(Graphics paramGraphics) {
    switch (this.state) {
    case 20:
      drawLoading(paramGraphics); break;
    case 3:
      drawGame(paramGraphics); break;
    case 1:
      break;
    case 2:
      drawMainMenu(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Tho\u00E1t");
      break;
    case 4:
      drawStageList(paramGraphics, this.stageTimeLabels);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
      break;
    case 5:
      drawOptions(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
      break;
    case 8:
      drawList(paramGraphics, creditLines, false);
      drawSoftKeys(paramGraphics, null, "Quay l\u1EA1i");
      break;
    case 7:
      drawList(paramGraphics, helpLines, false);
      drawSoftKeys(paramGraphics, null, "Quay l\u1EA1i");
      break;
    case 9:
      drawContinueMenu(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", null);
      break;
    case 10:
      drawExitConfirm(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", null);
      break;
    case 21:
      drawQuitConfirm(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", null);
      break;
    case 14:
      drawStory(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
      break;
    case 15:
      drawMission(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
      break;
    case 16:
      drawGameMenu(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
      break;
    case 17:
      drawResetWarning(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
      break;
    case 18:
      drawCheatResult(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", null);
      break;
    case 19:
      drawMemoryFull(paramGraphics);
      drawSoftKeys(paramGraphics, "Ch\u1ECDn", null);
    case 6:
    }
  }

  /**
   * Draws a column of small-font lines starting at scrollOffset, at most visibleRows of them, with
   * a 2-pixel gap between rows.
   */
  private void drawList(Graphics paramGraphics, String[] paramArrayOfString, boolean paramBoolean)
  {
    int i = 2;
    int j = 2;
    int k = 20;
    clearScreen(paramGraphics);
    paramGraphics.setColor(16777215);
    paramGraphics.setFont(smallFont);

    // Centering is used only when asked for and when the lines fit. For 3 lines of a 14-pixel font
    // on a 208-pixel screen, the top is (208-42-6)/2 = 80, and the x anchor moves to the screen's
    // middle.
    if ((paramBoolean) && (screenHeight > paramArrayOfString.length * smallFont.getHeight())) {
      i = screenWidth / 2;
      j = (screenHeight - paramArrayOfString.length * smallFont.getHeight() - paramArrayOfString.length * 2) / 2;
      k = 17;
    }

    // Scroll markers show when rows are hidden above or below the current window.
    if (this.scrollOffset > 0) {
      this.sprites.drawTile(paramGraphics, screenWidth - this.sprites.tileWidth, 0, 0);
    }
    if (paramArrayOfString.length > this.scrollOffset + this.visibleRows) {
      this.sprites.drawTile(paramGraphics, screenWidth - this.sprites.tileWidth, screenHeight - this.sprites.tileHeight - 12, 1);
    }

    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    for (int m = this.scrollOffset; (m < this.scrollOffset + this.visibleRows) && (m < paramArrayOfString.length); m++) {
      paramGraphics.drawString(paramArrayOfString[m], i, j, k);
      j += smallFont.getHeight() + 2;
    }
  }

  /**
   * Lists finished missions as a name and a best time. It shows up to three entries at a time and
   * highlights the one at scrollOffset in yellow.
   */
  private void drawStageList(Graphics paramGraphics, String[] paramArrayOfString) {
    clearScreen(paramGraphics);
    paramGraphics.setFont(smallFont);
    drawBackground(paramGraphics);

    int i = screenWidth / 2;
    // The top is centered as if eight small-font rows were drawn.
    int j = (screenHeight - 8 * smallFont.getHeight()) / 2;

    if ((GameState.lastFinished > 2) && (this.scrollOffset > 2))
    {
      this.sprites.drawTile(paramGraphics, screenWidth - this.sprites.tileWidth, 0, 0);
    }

    if ((GameState.lastFinished > 2) && (GameState.lastFinished > this.scrollOffset))
    {
      this.sprites.drawTile(paramGraphics, screenWidth - this.sprites.tileWidth, screenHeight - this.sprites.tileHeight, 1);
    }

    paramGraphics.setClip(0, 0, screenWidth, screenHeight);

    // The window keeps the selection last when possible: with scrollOffset 4 and lastFinished 5 it
    // shows entries 2, 3 and 4; with scrollOffset 0 it shows 0, 1 and 2.
    int k = Math.max(0, this.scrollOffset - 2);
    // A lastFinished of -1 means no mission is done, so a two-line "none completed" notice is
    // drawn around the center instead.
    if (GameState.lastFinished != -1)
      for (int m = k; (m < GameState.lastFinished + 1) && (m < k + 3); m++) {
        if (m == this.scrollOffset)
          paramGraphics.setColor(255, 255, 0);
        else {
          paramGraphics.setColor(16777215);
        }
        paramGraphics.drawString(GameState.islandNames[m], i, j, 17);
        j += smallFont.getHeight() + 2;
        paramGraphics.drawString(paramArrayOfString[m], i, j, 17);
        j += smallFont.getHeight() + 10;
      }
    else {
      paramGraphics.setColor(16777215);
      paramGraphics.drawString("Kh\u00F4ng", screenWidth / 2, screenHeight / 2 - 2, 33);

      paramGraphics.drawString("C\u00F3 nhi\u1EC7m v\u1EE5 n\u00E0o \u0111\u00E3 ho\u00E0n th\u00E0nh", screenWidth / 2, screenHeight / 2 + 2, 17);
    }
  }

  /**
   * Formats each best time, in seconds, as minutes and two-digit seconds: 120 gives "2:00", 125
   * gives "2:05" and 75 gives "1:15". It also resets scrollOffset so the list opens on the first
   * mission.
   */
  private void buildStageLabels()
  {
    this.scrollOffset = 0;
    String[] arrayOfString = new String[GameState.bestTimes.length];
    for (int i = 0; i < GameState.bestTimes.length; i++) {
      if (GameState.bestTimes[i] % 60 == 0)
        arrayOfString[i] = (GameState.bestTimes[i] / 60 + ":00");
      else if (GameState.bestTimes[i] % 60 < 10)
        arrayOfString[i] = (GameState.bestTimes[i] / 60 + ":0" + GameState.bestTimes[i] % 60);
      else {
        arrayOfString[i] = (GameState.bestTimes[i] / 60 + ":" + GameState.bestTimes[i] % 60);
      }
    }
    this.stageTimeLabels = arrayOfString;
  }

  /**
   * Rebuilds the two option labels from soundMode; this is called when the main menu opens
   * options.
   */
  private void updateSoundLabel() {
    this.optionItems[0] = ("\u00C2m thanh: " + this.soundToggleLabels[this.soundMode]);

    this.optionItems[1] = "L\u01B0u";
  }

  /**
   * Uses a fixed 12-pixel step and centers seven items as an 84-pixel block, so on a 208-pixel
   * screen the first item sits at y 62.
   */
  private void drawMainMenu(Graphics paramGraphics)
  {
    int i = 12;
    int j = this.mainMenuItems.length * 12;
    int k = this.screenHeight - j >> 1;
    this.backgroundImage = Resources.getImage(3);
    drawBackground(paramGraphics);
    drawMenuItems(paramGraphics, this.mainMenuItems, k, i, true, this.helpIndex);
  }

  /**
   * Scrolls the intro or ending text upward with the bitmap font, one pixel per frame, and repeats
   * it endlessly. It drops any engine still held before drawing.
   */
  private void drawStory(Graphics paramGraphics) {
    if (this.engine != null) {
      GameScreen.releaseResources();
      this.engine = null;
      System.gc();
    }

    this.fontSheet = Resources.getSheet(2);
    this.backgroundImage = Resources.getImage(3);
    drawBackground(paramGraphics);

    if (GameState.gameFinished)
      this.activeCredits = GameState.endingLines;
    else {
      this.activeCredits = GameState.introLines;
    }

    int i = this.backgroundImage.getWidth();
    int j = this.backgroundImage.getHeight();

    if (screenHeight > this.activeCredits.length * smallFont.getHeight())
    {
      smallFont.getHeight();
    }

    // Rows that fit below a 40-pixel header in the background: a 200-pixel image with an 8-pixel
    // tile gives 160/10 = 16 rows.
    this.linesPerPage = ((this.backgroundImage.getHeight() - 40) / (this.fontSheet.tileHeight + 2));
    int k = (this.screenHeight - this.backgroundImage.getHeight()) / 2 + 40;
    k -= this.creditOffset;
    drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");

    paramGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    // after the last line a three-line gap follows, then the text starts over
    for (int m = this.scrollOffset; m < this.scrollOffset + this.linesPerPage; m++)
    {
      if (m < this.activeCredits.length) {
        // Centers using one tile width plus 1 pixel per character, the same advance drawBitmapText
        // uses for spaces and drawn glyphs.
        int n = this.screenWidth - this.activeCredits[m].length() * (this.fontSheet.tileWidth + 1) >> 1;
        drawBitmapText(paramGraphics, this.activeCredits[m], n, k);
      }
      else if (m > this.activeCredits.length + 2) {
        int n = this.screenWidth - this.activeCredits[(m - this.activeCredits.length - 3)].length() * (this.fontSheet.tileWidth + 1) >> 1;

        drawBitmapText(paramGraphics, this.activeCredits[(m - this.activeCredits.length - 3)], n, k);
      }

      k += this.fontSheet.tileHeight + 2;
    }

    // With an 8-pixel tile the line pitch is 10, so the first line advance comes after 50 frames
    // (from -40 up to 10), and each later one every 10 frames.
    this.creditOffset += 1;
    if (this.creditOffset == this.fontSheet.tileHeight + 2) {
      this.scrollOffset += 1;
      this.creditOffset = 0;
    }

    if (this.scrollOffset == this.activeCredits.length + 3)
      this.scrollOffset = 0;
  }

  /**
   * Shows the mission number, counted from 1, and the island name for GameState.level, split by a
   * short yellow rule. It also releases any engine left over.
   */
  private void drawMission(Graphics paramGraphics)
  {
    if (this.engine != null) {
      GameScreen.releaseResources();
      this.engine = null;
      System.gc();
    }

    this.backgroundImage = Resources.getImage(3);
    drawBackground(paramGraphics);

    drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");

    paramGraphics.setClip(0, 0, 400, 400);
    paramGraphics.setFont(smallFont);
    paramGraphics.setColor(16777215);

    this.missionText = GameState.islandNames[GameState.level];
    paramGraphics.drawString("Nhi\u1EC7m v\u1EE5 " + (GameState.level + 1), screenWidth / 2, screenHeight / 2 - 2, 33);

    paramGraphics.setColor(255, 255, 0);
    // An 80-pixel, 1-pixel-high rule centered on the screen, between the number above and the name
    // below.
    paramGraphics.fillRect(screenWidth / 2 - 40, screenHeight / 2, 80, 1);
    paramGraphics.setColor(16777215);

    paramGraphics.drawString(this.missionText, screenWidth / 2, screenHeight / 2 + 3, 17);
  }

  /**
   * Draws GameState.missionTexts line by line, starting 55 pixels below the background's top edge.
   */
  private void drawResetWarning(Graphics paramGraphics)
  {
    drawBackground(paramGraphics);

    int i = this.backgroundImage.getWidth();
    int k = (this.screenHeight - this.backgroundImage.getHeight()) / 2;

    paramGraphics.setClip(0, 0, 400, 400);
    paramGraphics.setFont(smallFont);
    paramGraphics.setColor(16777215);
    for (int m = 0; m < GameState.missionTexts.length; m++) {
      paramGraphics.drawString(GameState.missionTexts[m], screenWidth / 2, k + 55, 17);

      k += smallFont.getHeight();
    }
  }

  /**
   * Shows the message that updateCheat stored, centered just below mid-screen.
   */
  private void drawCheatResult(Graphics paramGraphics) {
    drawBackground(paramGraphics);

    int i = this.backgroundImage.getWidth();
    int j = this.backgroundImage.getHeight();

    paramGraphics.setClip(0, 0, 400, 400);
    paramGraphics.setFont(smallFont);
    paramGraphics.setColor(16777215);

    paramGraphics.drawString(this.cheatMessage, screenWidth / 2, screenHeight / 2, 17);
  }

  /**
   * Picks the menu from progress, then draws it with the main menu's seven-item vertical layout
   * and mainMenuIndex as cursor.
   */
  private void drawGameMenu(Graphics paramGraphics) {
    int i = 12;
    int j = this.mainMenuItems.length * 12;
    int k = this.screenHeight - j >> 1;

    drawBackground(paramGraphics);

    if (GameState.lastFinished >= 0)
      this.activeMenu = this.gameMenuLabels;
    else {
      this.activeMenu = this.newGameOnly;
    }

    drawSoftKeys(paramGraphics, "Ch\u1ECDn", "Quay l\u1EA1i");
    drawMenuItems(paramGraphics, this.activeMenu, k, i, true, this.mainMenuIndex);
  }

  /**
   * Draws the two labels filled by updateSoundLabel, or as later changed by updateOptions, with
   * optionIndex highlighted.
   */
  private void drawOptions(Graphics paramGraphics) {
    int i = 12;
    int j = this.optionItems.length * 12;
    int k = this.screenHeight - j >> 1;

    drawBackground(paramGraphics);
    drawMenuItems(paramGraphics, this.optionItems, k, i, true, this.optionIndex);
  }

  /**
   * Builds the engine on demand from the paint thread if none is held, then lets it draw the whole
   * frame.
   */
  private void drawGame(Graphics paramGraphics) {
    if (this.engine == null) {
      createEngine();
    }
    clearScreen(paramGraphics);
    this.engine.render(paramGraphics);
  }

  /**
   * The pause menu's row step is the current font height plus 5; it starts one step above
   * mid-screen, so the two entries sit around the center.
   */
  private void drawContinueMenu(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);

    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    int i = paramGraphics.getFont().getHeight() + 5;
    int j = screenHeight / 2 - i;
    drawMenuItems(paramGraphics, this.continueLabels, j, i, true, this.stageMenuIndex);
  }

  /**
   * Draws the question two rows above center and the two answers from just above center down, with
   * restartIndex highlighted.
   */
  private void drawExitConfirm(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("B\u1EA1n th\u1EADt s\u1EF1 mu\u1ED1n v\u1EADy?", screenWidth / 2, 
      screenHeight / 2 - (paramGraphics.getFont().getHeight() * 2 + 2), 17);

    int i = paramGraphics.getFont().getHeight() + 2;
    int j = screenHeight / 2 - 2;
    drawMenuItems(paramGraphics, this.restartConfirmLabels, j, i, true, this.restartIndex);
    paramGraphics.setColor(255, 0, 0);
  }

  /**
   * Same layout as the exit confirmation, but for the quit-to-menu question, with quitIndex as
   * cursor.
   */
  private void drawQuitConfirm(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("B\u1EA1n th\u1EADt s\u1EF1 mu\u1ED1n v\u1EADy?", screenWidth / 2, 
      screenHeight / 2 - (paramGraphics.getFont().getHeight() * 2 + 2), 17);

    int i = paramGraphics.getFont().getHeight() + 2;
    int j = screenHeight / 2 - 2;
    drawMenuItems(paramGraphics, this.quitConfirmLabels, j, i, true, this.quitIndex);
    paramGraphics.setColor(255, 0, 0);
  }

  /**
   * Clears to black and centers backgroundImage, which must already be loaded by the splash end or
   * by the menu and story screens.
   */
  private void drawBackground(Graphics paramGraphics) {
    int i = screenWidth / 2;
    int j = screenHeight / 2;
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    clearScreen(paramGraphics);
    paramGraphics.drawImage(this.backgroundImage, i, j, 3);
  }

  /**
   * Passes the centering flag, so the three short notice lines sit in the middle of the screen.
   */
  private void drawMemoryFull(Graphics paramGraphics) {
    drawList(paramGraphics, new String[] { "B\u1ED9 nh\u1EDB \u0111\u00E3 \u0111\u1EA7y", "Kh\u00F4ng th\u1EC3 l\u01B0u", "Th\u00F4ng tin" }, true); }

  /**
   * Resets the clip to the full screen before filling, so earlier clip changes cannot leave stale
   * pixels.
   */
  private static void clearScreen(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
  }

  /**
   * The run loop does nothing in state 20, so loading advances here. The first two paints show the
   * text, and the third builds the engine, clears keys, enters gameplay and starts game music.
   */
  private void drawLoading(Graphics paramGraphics)
  {
    this.loadTicks += 1;

    clearScreen(paramGraphics);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("\u0110ang t\u1EA3i...", screenWidth / 2, screenHeight / 2, 33);
    paramGraphics.drawString(GameState.message, screenWidth / 2, screenHeight / 2 + 30, 33);

    // If construction throws, the error is dropped and gameplay starts anyway; drawGame then tries
    // again while engine is null.
    if (this.loadTicks == 3) {
      try {
        createEngine();
      }
      catch (Exception localException) {
      }
      this.loadTicks = 0;
      GameState.message = "";
      clearKeys();
      this.state = 3;
      MusicPlayer.play(MusicPlayer.TRACK_INGAME, -1);
    } }

  /**
   * Must be called once after construction, because splash timing, every update and every repaint
   * depend on this thread.
   */
  public final void startThread() {
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }
  /**
   * Main loop: one update per state, a repaint request, then a sleep that pads the frame. Reaching
   * state 11 leaves the loop, stops music and destroys the midlet.
   */
  public final void run() {
    try {
      long l1 = 0L;
      long l2 = 0L;

      int i = 0;
      while (this.state != 11)
      {
        l1 = System.currentTimeMillis();
        switch (this.state) {
        case 1:
          updateLoadScreen(); break;
        case 3:
          updateGameplay(); break;
        case 2:
          updateMainMenu(); break;
        case 4:
          updateStageSelect(); break;
        case 5:
          updateOptions(); break;
        case 6:
          updateCheat(); break;
        case 7:
          updateHelpText(); break;
        case 8:
          updateCredits(); break;
        case 9:
          updateContinue(); break;
        case 10:
          updateExitConfirm(); break;
        case 13:
          // State 13 waits ten frames, then hands over to state 1, which shows the main menu.
          if (i == 10) {
            clearKeys();
            this.state = 1;
            i = 0;
          } else {
            i++; }
          break;
        case 21:
          updateQuitConfirm(); break;
        case 15:
          updateMission(); break;
        case 14:
          updateStory(); break;
        case 16:
          updateStageMenu(); break;
        case 17:
          updateResetConfirm(); break;
        case 19:
        case 18:
          updateCheatResult(); break;
        case 20:
        }

        repaint();
        // keep each frame at least 100 ms long
        long l3;
        // If the update and repaint request took 30 ms, the thread sleeps 70 ms; frames longer
        // than 100 ms get no sleep.
        if ((l3 = System.currentTimeMillis()) - l1 < 100L) {
          try {
            Thread.sleep(100L - (l3 - l1));
          }
          catch (Exception localException1)
          {
          }
        }
      }

      MusicPlayer.stop();
      MainMidlet.instance.destroyApp(true);
      return;
    } catch (Exception localException2) { localException2.printStackTrace(); } 
  }

  /**
   * Up and down wrap around the two items. Back reloads the saved settings, dropping unsaved
   * toggles, and select acts on the highlighted item.
   */
  private void updateOptions() {
    if ((isKeyHeld(2)) && 
      (--this.optionIndex < 0)) {
      this.optionIndex = (this.optionItems.length - 1);
    }

    if ((isKeyHeld(3)) && 
      (++this.optionIndex > this.optionItems.length - 1)) {
      this.optionIndex = 0;
    }

    // Restores sound and vibrate from preferences, so a toggle that was not saved is undone on
    // leaving.
    if (isKeyHeld(5)) {
      this.vibrateMode = this.prefs.getInt("vibrate", 0);

      MusicPlayer.enabled = this.prefs.isSoundOn();
      this.soundMode = this.prefs.getInt("sound", 0);
      MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
      this.state = 2;
      if (MusicPlayer.enabled) {
        MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
      }
      else {
        MusicPlayer.stop();
      }
    }

    if (isSelectPressed()) {
      if (this.optionIndex == 0) {
        MusicPlayer.enabled = (!MusicPlayer.enabled);

        if (MusicPlayer.enabled) {
          MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
        }
        else {
          MusicPlayer.stop();
        }
        // Cycles 0 to 1 and back, keeping soundMode in step with MusicPlayer.enabled.
        this.soundMode = ((this.soundMode + 1) % this.soundToggleLabels.length);
        this.optionItems[0] = ("\u00C2m thanh: " + this.soundToggleLabels[this.soundMode]);
      }
      else if (this.optionIndex == 1) {
        // Saves both settings; on a write failure sound is forced off and the memory-full notice,
        // state 19, is shown instead of returning.
        try {
          this.prefs.setSoundOn(this.soundMode);
          this.prefs.setVibrateOn(this.vibrateMode);
          this.prefs.writeRecords();
        }
        catch (Exception localException) {
          this.soundMode = 1;
          MusicPlayer.enabled = false;
          this.vibrateMode = this.prefs.getInt("vibrate", 0);
          this.state = 19;
          return;
        }
        this.state = 2;
      }
    }
  }

  /**
   * Up stops at the first entry and down stops at lastFinished. Select starts loading the chosen
   * mission, or returns to the menu when none is finished.
   */
  private void updateStageSelect()
  {
    if (isKeyHeld(2)) {
      this.scrollOffset = Math.max(--this.scrollOffset, 0);
    }
    if ((isKeyHeld(3)) && 
      (GameState.lastFinished > this.scrollOffset)) {
      this.scrollOffset = Math.min(++this.scrollOffset, GameState.lastFinished);
    }

    if (isKeyHeld(5)) {
      this.scrollOffset = 0;
      this.state = 2;
    }
    if (isSelectPressed()) {
      System.out.println("GameState.currentStage:" + GameState.level);
      if (GameState.lastFinished != -1) {
        // The highlighted row becomes the mission to load in state 20.
        GameState.level = this.scrollOffset;
        this.scrollOffset = 0;
        this.state = 20;
      }
      else {
        this.scrollOffset = 0;
        this.state = 2;
      }
    }
  }

  /**
   * Up stops at row 0; down stops once the last line is on screen. Either select key or back
   * returns to the main menu.
   */
  private void updateCredits()
  {
    if (isKeyHeld(2)) {
      this.scrollOffset = Math.max(--this.scrollOffset, 0);
    }
    // With 40 lines and 12 visible rows, down stops at offset 28, which keeps the last page full.
    if ((isKeyHeld(3)) && 
      (creditLines.length > this.scrollOffset + this.visibleRows)) {
      this.scrollOffset = Math.min(++this.scrollOffset, creditLines.length - 1);
    }

    if ((isSelectPressed()) || (isKeyHeld(5))) {
      this.scrollOffset = 0;
      System.gc();
      this.state = 2;
    }
  }

  /**
   * Select leaves the story: after the ending it clears gameFinished and goes to the main menu;
   * otherwise it goes to the mission screen. Back goes to the new/continue menu. Either way the
   * scroller is reset.
   */
  private void updateStory() {
    if (isSelectPressed()) {
      this.scrollOffset = 0;
      this.creditOffset = -40;
      System.gc();
      this.state = 15;
      if (GameState.gameFinished) {
        this.state = 2;
        GameState.gameFinished = false;
      } else {
        this.state = 15;
      }
    } else if (isKeyHeld(5)) {
      this.scrollOffset = 0;
      this.creditOffset = -40;
      this.state = 16;
    }
  }

  /**
   * Up and down clamp at the ends instead of wrapping. Entry 0 starts a new game, and entry 1
   * continues from the mission after the last one finished.
   */
  private void updateStageMenu()
  {
    if (isKeyHeld(2)) {
      if (--this.mainMenuIndex < 0) {
        this.mainMenuIndex = 0;
        return;
      }
    }
    else if (isKeyHeld(3)) {
      // activeMenu is set only in drawGameMenu, so at least one paint in state 16 must come before
      // a down key is handled here.
      if (++this.mainMenuIndex > this.activeMenu.length - 1) {
        this.mainMenuIndex = (this.activeMenu.length - 1);
        return;
      }
    }

    if (isSelectPressed()) {
      if (this.mainMenuIndex == 0) {
        // With progress saved, a new game first shows the reset warning, state 17, which clears
        // it.
        if (GameState.lastFinished != -1) {
          this.state = 17;
          GameState.level = 0;
          return;
        }
        GameState.level = 0;
        this.state = 14;
        return;
      }
      if (this.mainMenuIndex == 1) {
        this.mainMenuIndex = 0;
        // With lastFinished 2, play resumes at level 3, shown as mission 4; the level is capped at
        // 7.
        GameState.level = GameState.lastFinished + 1;
        if (GameState.level > 7)
          GameState.level = 7;
        this.state = 15;
        return;
      }
    }
    else if (isKeyHeld(5)) {
      this.state = 2;
    }
  }

  /**
   * Select clears every best time, stores and writes them, marks nothing finished and opens the
   * intro story. A write failure is only printed. Back returns to the new/continue menu.
   */
  private void updateResetConfirm() {
    if (isSelectPressed()) {
      for (int i = 0; i < GameState.bestTimes.length; i++)
        GameState.bestTimes[i] = 0;
      this.prefs.storeHighScores(GameState.bestTimes);
      try
      {
        this.prefs.writeRecords();
      } catch (Exception localException) {
        localException.printStackTrace();
      }
      GameState.lastFinished = -1;
      this.state = 14;

      return;
    }if (isKeyHeld(5))
      this.state = 16;
  }

  /**
   * Select starts loading the shown mission. Back goes to the intro story for level 0, otherwise
   * to the new/continue menu.
   */
  private void updateMission() {
    if (isSelectPressed()) {
      System.gc();
      this.state = 20;
    } else if (isKeyHeld(5)) {
      GameScreen.releaseResources();
      if (GameState.level == 0) {
        this.state = 14;
      } else {
        this.state = 16;
      }
    }
  }

  /**
   * Runs while the cheat form is displayed; commandAction turns form commands into key flags that
   * this method reads. Both exits drop the form and show the canvas again.
   */
  private void updateCheat() {
    if (isSelectPressed()) {
      String str = this.cheatField.getString();
      // A matching code sets GameState.bonusGrenades to 2; any other input just sets the
      // wrong-code message.
      if (str.equals("456789")) {
        this.cheatMessage = "Cho ph\u00E9p cheat!";
        GameState.bonusGrenades = 2;
      } else {
        this.cheatMessage = "M\u00E3 s\u1ED1 sai!";
      }

      this.cheatField = null;
      this.cheatForm = null;
      this.state = 18;
      MainMidlet.instance.display.setCurrent(this);
    } else if (isKeyHeld(5)) {
      this.cheatField = null;
      this.cheatForm = null;
      this.state = 2;
      MainMidlet.instance.display.setCurrent(this);
    }
  }

  /**
   * Serves both the cheat result in state 18 and the memory-full notice in state 19; select or the
   * slot-4 key returns to the main menu.
   */
  private void updateCheatResult() {
    if (isSelectPressed())
      this.state = 2;
    else if (isKeyHeld(4))
      this.state = 2;
  }

  /**
   * In help and credits the slot-4 key is never set (keyPressed only prints for it there), so only
   * '5', fire or back leaves.
   */
  private void updateHelpText()
  {
    if (isKeyHeld(2)) {
      this.scrollOffset = Math.max(--this.scrollOffset, 0);
    }
    if ((isKeyHeld(3)) && 
      (helpLines.length > this.scrollOffset + this.visibleRows)) {
      this.scrollOffset = Math.min(++this.scrollOffset, helpLines.length - 1);
    }
    if ((isSelectPressed()) || (isKeyHeld(5))) {
      this.scrollOffset = 0;
      System.gc();
      this.state = 2;
    }
  }

  /**
   * Up and down wrap between the two entries, and select jumps to the paired entry in
   * stageTargets.
   */
  private void updateContinue() {
    if (isKeyHeld(2)) {
      if (--this.stageMenuIndex < 0)
        this.stageMenuIndex = (this.continueLabels.length - 1);
    }
    else if (isKeyHeld(3)) {
      if (++this.stageMenuIndex > this.continueLabels.length - 1)
        this.stageMenuIndex = 0;
    }
    if (isSelectPressed()) {
      this.state = this.stageTargets[this.stageMenuIndex];
      if (this.state == 1) {
        GameState.level = 0;
        MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
      }
      this.stageMenuIndex = 0;
    }
  }

  /**
   * Up and down wrap between "no" and "yes"; select jumps to the paired entry in optionTargets.
   */
  private void updateQuitConfirm()
  {
    if (isKeyHeld(2)) {
      if (--this.quitIndex < 0)
        this.quitIndex = (this.quitConfirmLabels.length - 1);
    }
    else if (isKeyHeld(3)) {
      if (++this.quitIndex > this.quitConfirmLabels.length - 1)
        this.quitIndex = 0;
    }
    if (isSelectPressed()) {
      this.state = this.optionTargets[this.quitIndex];
      // Choosing quit resets the level and restarts title music before state 1 drops the engine.
      if (this.state == 1) {
        GameState.level = 0;
        MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
      }
      this.quitIndex = 0;
    }
  }

  /**
   * Choosing "yes" gives state 11, so run leaves its loop on the next check.
   */
  private void updateExitConfirm() {
    if (isKeyHeld(2)) {
      if (--this.restartIndex < 0)
        this.restartIndex = (this.restartConfirmLabels.length - 1);
    }
    else if (isKeyHeld(3)) {
      if (++this.restartIndex > this.restartConfirmLabels.length - 1)
        this.restartIndex = 0;
    }
    if (isSelectPressed())
      this.state = this.confirmTargets[this.restartIndex];
  }

  /**
   * Up and down clamp at the ends. Select sets state from mainMenuStates and prepares the target
   * screen: the cheat form, the stage labels or the option labels.
   */
  private void updateMainMenu() {
    if (isKeyHeld(2)) {
      if (--this.helpIndex < 0) {
        this.helpIndex = 0;
        return;
      }
    } else if (isKeyHeld(3)) {
      if (++this.helpIndex > this.mainMenuItems.length - 1) {
        this.helpIndex = (this.mainMenuItems.length - 1);
        return;
      }
    }

    if (isSelectPressed()) {
      this.state = this.mainMenuStates[this.helpIndex];
      switch (this.mainMenuStates[this.helpIndex]) {
      case 6:
        openCheatForm(); break;
      case 4:
        buildStageLabels(); break;
      case 5:
        updateSoundLabel(); break;
      case 3:
        MusicPlayer.stop();
      }
    }
  }

  /**
   * State 1 is a pass-through that drops any engine and lands on the main menu. It runs at
   * start-up, after the quit confirmation and after state 13.
   */
  private void updateLoadScreen() throws IOException {
    stopEngine();
  }

  /**
   * The slot-4 key pauses to the continue menu; other keys go to the engine once per press.
   */
  private void updateGameplay() {
    if (isKeyHeld(4)) {
      this.state = 9;
      return;
    }

    if (this.keyPending) {
      if (this.engine != null) {
        this.engine.handleInput();
      }

      // Left and right stay set across frames until keyReleased clears them; any other key is
      // cleared after one engine pass.
      if ((!this.keyStates[0]) && (!this.keyStates[1])) {
        clearKeys();
      }
    }
  }

  /**
   * Synchronized with stopEngine, because this runs on the paint thread while stopEngine runs on
   * the game thread.
   */
  private synchronized void createEngine() {
    this.engine = new GameScreen(this);

    this.engine.resetClock();
  }

  /**
   * Releases and drops any engine, then always moves to the main menu.
   */
  private synchronized void stopEngine() {
    if (this.engine != null) {
      GameScreen.releaseResources();
      this.engine = null;

      System.gc();
    }

    this.state = 2;
  }

  /**
   * In gameplay, releasing a key makes the player skid unless the body is locked or the player is
   * in state 5, and it ends a held left or right. The other listed states do nothing.
   */
  public final void keyReleased(int paramInt)
  {
    switch (this.state) {
    case 3:
      if (GameState.player != null) { if ((!GameState.player.bodyLocked) && (GameState.player.state != 5))
          GameState.player.skid();
        if ((this.keyStates[0]) || (this.keyStates[1]))
          clearKeys();
      }
    case 1:
    case 2:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    }
  }

  /**
   * Maps one key to one keyStates slot. Digit codes are tested first (53 is '5', 50 '2', 52 '4',
   * 54 '6', 56 '8', 51 '3', 49 '1', 35 '#'), then the fire, left, right, up and down game actions
   * share the same slots.
   */
  public final void keyPressed(int paramInt)
  {
    // Clearing first means a new press replaces any held direction, so at most one slot is set at
    // a time.
    clearKeys();
    System.out.println("keyPressed  " + paramInt);
    // Skipping advances the phase without resetting splashTicks: a press at tick 20 of the logo
    // leaves about five frames of the loading image.
    if (this.splashActive) {
      this.splashPhase += 1;
      return;
    }

    try
    {
      if (paramInt == 53)
        this.keyStates[7] = true;
      else if (paramInt == 50)
        this.keyStates[2] = true;
      else if (paramInt == 52)
        this.keyStates[0] = true;
      else if (paramInt == 54)
        this.keyStates[1] = true;
      else if (paramInt == 56)
        this.keyStates[3] = true;
      else if (paramInt == 51)
        this.keyStates[8] = true;
      else if (paramInt == 49)
        this.keyStates[9] = true;
      else if (paramInt == 35)
        this.keyStates[6] = true;
      else if (getGameAction(paramInt) == 8)
        this.keyStates[7] = true;
      else if (getGameAction(paramInt) == 2)
        this.keyStates[0] = true;
      else if (getGameAction(paramInt) == 5)
        this.keyStates[1] = true;
      else if (getGameAction(paramInt) == 1)
        this.keyStates[2] = true;
      else if (getGameAction(paramInt) == 6)
        this.keyStates[3] = true;
      else if (paramInt == -6) {
        // In help and credits this key only prints a message, so it cannot act as select there.
        if ((this.state == 7) || (this.state == 8))
          System.out.println("\u1EA4n 1 ph\u00EDm b\u1EA5t k\u1EF3...");
        else
          this.keyStates[4] = true;
      }
      else if (paramInt == -7) {
        // On the main menu this key opens the exit confirmation directly; elsewhere it is the back
        // key in slot 5.
        if (this.state == 2)
          this.state = 10;
        else
          this.keyStates[5] = true;
      }
    } catch (Exception localException) {
    }
    // Set even when no slot matched, so gameplay still makes one input pass for that press.
    this.keyPending = true;
  }

  /**
   * Removes all six commands from the canvas and marks each one detached.
   */
  private void removeCommands() {
    for (int i = 0; i < this.commands.length; i++) {
      removeCommand(this.commands[i]);
      this.commandEnabled[i] = false;
    }
  }

  /**
   * Only the cheat state reacts: slots 0 and 1 set the select flag, slot 4 sets the back flag, and
   * both restart title music; updateCheat then reads the flags.
   */
  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    clearKeys();
    if (this.state == 6)
      if ((paramCommand == this.commands[0]) || (paramCommand == this.commands[1])) {
        this.keyStates[4] = true;
        MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
      }
      else if (paramCommand == this.commands[4]) {
        this.keyStates[5] = true;
        MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
      }
  }

  /**
   * Returns true at most once per press, because a hit clears every flag; later checks in the same
   * update see nothing.
   */
  private boolean isKeyHeld(int paramInt)
  {
    if (this.keyStates[paramInt]) {
      clearKeys();
      return true;
    }
    return false;
  }

  /**
   * Treats '5' or fire (slot 7) and the slot-4 key as select, and consumes them like isKeyHeld.
   */
  private boolean isSelectPressed()
  {
    if ((this.keyStates[7]) || (this.keyStates[4])) {
      clearKeys();
      return true;
    }
    return false;
  }

  /**
   * Called after each consumed key, on every new press and at each state change that needs a clean
   * slate.
   */
  public final void clearKeys()
  {
    this.keyPending = false;
    for (int i = 0; i < this.keyStates.length; i++)
      this.keyStates[i] = false;
  }

  /**
   * Draws each label centered in the big font, stepping down by the given pitch. When highlighting
   * is on, the entry at the cursor index is yellow; when it is off, the screen is cleared first.
   */
  private void drawMenuItems(Graphics paramGraphics, String[] paramArrayOfString, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    if (!paramBoolean) {
      clearScreen(paramGraphics);
    }
    paramGraphics.setFont(bigFont);
    int i = bigFont.getHeight();
    int j = 0;
    for (int k = 0; k < paramArrayOfString.length; k++) {
      if ((k == paramInt3) && (paramBoolean))
        paramGraphics.setColor(16776960);
      else {
        paramGraphics.setColor(16777215);
      }

      // Centering uses the big font's real string width; the shift by one halves the leftover
      // space.
      int m = screenWidth - bigFont.stringWidth(paramArrayOfString[k]) >> 1;
      paramGraphics.drawString(paramArrayOfString[k], m, paramInt1, 20);
      paramInt1 += paramInt2;
    }
  }

  /**
   * Draws a string with fontSheet glyphs. Each space or known glyph advances one tile width plus 1
   * pixel; characters outside the glyph string take no width at all.
   */
  private void drawBitmapText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2)
  {
    int k = 0;
    int m = 0;
    int n = 0;

    if (paramString == null) {
      return;
    }
    int i = paramString.length();
    for (int j = 0; j < i; j++) {
      char c;
      if ((c = paramString.charAt(j)) == ' ') {
        paramInt1 += this.fontSheet.tileWidth + 1;
      }
      else {
        // glyph index in the font sheet; unsupported characters are skipped
        int i1;
        if ((i1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,'$.&!?:".indexOf(c)) != -1) {
          this.fontSheet.drawTile(paramGraphics, paramInt1, paramInt2, i1);
          paramInt1 += this.fontSheet.tileWidth + 1;
        }
      }
    }
  }

  /**
   * Builds the cheat form with a hint line and a numeric field of up to 15 digits. It then moves
   * the commands onto the form and displays it, while the run loop stays in state 6.
   */
  private void openCheatForm() {
    this.cheatForm = new Form("Cheat");
    StringItem localStringItem = new StringItem("L\u1EA5y m\u00E3 cheat t\u1EEB: ", "www.portal.example");
    this.cheatField = new TextField("", "", 15, 2);
    this.cheatForm.append(localStringItem);
    this.cheatForm.append(this.cheatField);
    // Clears the canvas's commands before attaching slots 0 and 4 to the form, so commandEnabled
    // reflects the form's set.
    removeCommands();
    this.cheatForm.addCommand(this.commands[0]);
    this.commandEnabled[0] = true;
    this.cheatForm.addCommand(this.commands[4]);
    this.commandEnabled[4] = true;
    this.cheatForm.setCommandListener(this);
    MainMidlet.instance.display.setCurrent(this.cheatForm);
  }

  /**
   * Draws the left label 2 pixels from the left edge and the right label right-aligned with a
   * 2-pixel margin, both 12 pixels above the bottom; a null label is skipped.
   */
  private static void drawSoftKeys(Graphics paramGraphics, String paramString1, String paramString2)
  {
    paramGraphics.setColor(255, 200, 0);
    paramGraphics.setFont(boldSmallFont);
    if (paramString1 != null)
      paramGraphics.drawString(paramString1, 2, screenHeight - 12, 20);
    if (paramString2 != null) {
      int i = boldSmallFont.stringWidth(paramString2) + 2;

      paramGraphics.drawString(paramString2, screenWidth - i, screenHeight - 12, 20);
    }
  }
}
