/*
 * Runs the play screen for one level. Each render call first advances the game through updateState
 * (the timer, camera, world step, player and enemy ticks, and end-of-level checks), then draws the
 * map, every sprite group, the HUD and any end overlay. handleInput is called separately with the
 * canvas key states. It turns keys into player actions, or into moving on or leaving once play has
 * stopped. Most data lives in static GameState fields shared with World, StageLoader and the
 * sprites, so this class mainly sequences calls on that shared state. The state field goes from
 * running to mission complete or game over, and only the running state updates the world.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    private long clockStart;
    /**
     * Counter that drives the blink of the key hint; drawHint explains its cycle.
     */
    private int hintTick;
    private TileSheet smallFont;
    private TileSheet digitFont;
    private Image hudHealth;
    private Image hudFrame;

    /**
     * Holds one of the STATE_ constants. Only STATE_RUNNING advances the world; the other two draw
     * an overlay and wait for a key.
     */
    private int state;

    /**
     * Running x position while drawHud lays out the timer, grenade and score tiles from left to
     * right. It is recomputed from the frame width on every call.
     */
    public int cursorX;
    /**
     * Level time in clock steps counted by updateTimer. saveHighScore treats a lower value as
     * better when it compares this with the stored best.
     */
    public int elapsedFrames;
    /**
     * Steps gathered by updateTimer during the current call. They are added to elapsedFrames and
     * this is zeroed again before the method returns.
     */
    public int frameDelta;
    /**
     * Last seen parity of the clock value, kept so updateTimer counts each flip only once.
     */
    public boolean blinkOn;
    private static final int STATE_RUNNING = 0;
    private static final int STATE_MISSION_COMPLETE = 2;
    /**
     * While true, updateTimer adds no new steps, so the clock stands still.
     */
    public boolean paused;
    private static final int STATE_GAME_OVER = 8;
    /**
     * Derived by updateTimer from elapsedFrames; drawHud shows these as mm:ss digit tiles.
     */
    public int minutes;
    public int secondsTens;
    public int secondsOnes;
    private GameCanvas screen;
    /**
     * Progress through the key sequence in handleInput that ends the level early.
     */
    public int holdCount;

    public GameScreen(GameCanvas screen) {
        new StringBuffer(64);
        Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 16);
        clockStart = 0L;
        hintTick = 0;
        // Sheets 50 and 51 map to /hud/huditems.png and /hud/numbers.png in the Resources path
        // table.
        smallFont = Resources.getSheet(50);
        digitFont = Resources.getSheet(51);
        hudHealth = Resources.getImage(4);
        hudFrame = Resources.getImage(5);
        state = STATE_RUNNING;
        cursorX = 0;
        elapsedFrames = 0;
        minutes = 0;
        secondsTens = 0;
        secondsOnes = 0;
        holdCount = 0;

        this.screen = screen;

        // World's constructor also creates GameState.player, so a world that already exists keeps
        // its player, and only a missing world is rebuilt here.
        if (GameState.world == null) {
            GameState.world = new World(3);
        }

        GameState.player.setState(1);
        try {
            // Loads the current GameState.level. An exception is caught here, so construction
            // still ends in the running state.
            StageLoader.loadStage(GameState.level);
        } catch (Exception ex) {
        }
        state = STATE_RUNNING;
    }

    /**
     * Advances one tick and then paints. The draw order is the layer order, so later groups such
     * as bullets and the HUD cover earlier ones.
     */
    public final void render(Graphics g) {
        updateState();
        // Scrolls the tile layer to the camera position before the map is drawn.
        StageLoader.tileLayer.setOrigin(GameState.camera.x, GameState.camera.y, 0);
        StageLoader.tileLayer.drawMap(g);
        // The negative camera offset turns world coordinates into screen coordinates. Sprites such
        // as Spider add player.offsetX and offsetY when drawing and culling, so this must be set
        // before any sprite draws.
        GameState.player.setOffset(-GameState.camera.x, -GameState.camera.y);
        drawGrenade(g);
        drawHazards(g);
        drawTraps(g);
        drawPickups(g);
        GameState.player.paint(g);
        drawHoppers(g);
        drawSpiders(g);
        drawGrunts(g);
        drawBullets(g);
        drawHud(g);
        // Vẽ nút "Dừng" (Stop)
        Font font = Font.getFont(0, 1, 8);
        Font.getFont(0, 0, 0);
        System.out.println("looping...");
        // Clips to a strip at the bottom left for the label. The strip's height comes from the
        // font the graphics holds before the bold font is set.
        g.setClip(0, GameCanvas.screenHeight - 12 - 2, 36, g.getFont().getHeight() + 2);
        g.setColor(255, 200, 0);
        g.setFont(font);
        g.drawString("Dừng", 2, GameCanvas.screenHeight - 12, Graphics.TOP | Graphics.LEFT);
        // The end overlays are drawn last so they sit above the HUD and the label.
        if (state == STATE_MISSION_COMPLETE) {
            drawMissionComplete(g);
        } else if (state == STATE_GAME_OVER) {
            drawGameOver(g);
        }
        
    }

    private void drawMissionComplete(Graphics g) {
        Font font = Font.getFont(0,0,0);
        // A black box 100 pixels wide, centered horizontally, whose bottom edge is the screen's
        // vertical middle; the text is anchored to that edge. On a 176-pixel-wide screen the box
        // spans x 38 to 137.
        g.setColor(0x000000);
        g.setClip(GameCanvas.screenWidth / 2 - 50, GameCanvas.screenHeight / 2 - (g.getFont().getHeight() + 2), 100,
                g.getFont().getHeight() + 2);
        g.fillRect(GameCanvas.screenWidth / 2 - 50, GameCanvas.screenHeight / 2 - (g.getFont().getHeight() + 2), 100,
                g.getFont().getHeight() + 2);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("Hoàn thành nhiệm vụ",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                Graphics.HCENTER | Graphics.BOTTOM);
        drawHint(g);
    }

    /**
     * Same layout as drawMissionComplete with different text, followed by the same blinking hint.
     */
    private void drawGameOver(Graphics g) {
        Font font = Font.getFont(0,0,0);
        g.setColor(0x000000);
        g.setClip(GameCanvas.screenWidth / 2 - 50, GameCanvas.screenHeight / 2 - (g.getFont().getHeight() + 2), 100,
                g.getFont().getHeight() + 2);
        g.fillRect(GameCanvas.screenWidth / 2 - 50, GameCanvas.screenHeight / 2 - (g.getFont().getHeight() + 2), 100,
                g.getFont().getHeight() + 2);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("Trò chơi kết thúc",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                Graphics.HCENTER | Graphics.BOTTOM);
        drawHint(g);
    }

    private void drawHint(Graphics g) {
        // hintTick runs from 0 to 12 and then wraps. The hint shows for 6 calls (0 to 5) and stays
        // hidden for the next 7, giving a 13-call blink period.
        if (hintTick < 6) {
            g.setColor(0x000000);
            g.setClip(GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - (g.getFont().getHeight() + 2), 60,
                    g.getFont().getHeight() + 2);
            g.fillRect(GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - (g.getFont().getHeight() + 2), 60,
                    g.getFont().getHeight() + 2);
            g.setColor(0xffffff);
            g.setFont(GameCanvas.smallFont);
            g.drawString("Ấn phím [5]", 
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 1,
                    Graphics.HCENTER | Graphics.BOTTOM);
        
        }
        // Counted even while the hint is hidden, so the cycle keeps moving.
        hintTick++;
        if (hintTick > 12) {
            hintTick = 0;
        }
    }

    private static void drawPickups(Graphics g) {
        for (int n = 0; n < GameState.pickups.length; n++) {
            GameState.pickups[n].drawSprite(g);
        }
    }

    private static void drawGrunts(Graphics g) {
        for (int n = 0; n < GameState.grunts.length; n++) {
            GameState.grunts[n].drawSprite(g);
        }
    }

    private static void drawSpiders(Graphics g) {
        for (int n = 0; n < GameState.spiders.length; n++) {
            GameState.spiders[n].render(g);
        }
    }

    private static void drawHoppers(Graphics g) {
        for (int n = 0; n < GameState.hoppers.length; n++) {
            GameState.hoppers[n].draw(g);
        }
    }

    private static void drawBullets(Graphics g) {
        // Walks the first six entries of the player's bullet array and draws only the live ones.
        for (int n = 0; n < 6; n++) {
            if (GameState.player.bullets[n].alive) {
                GameState.player.bullets[n].paint(g);
            }
        }
    }

    private static void drawGrenade(Graphics g) {
        for (int n = 0; n < 6; n++) {
            GameState.player.grenade.paint(g);
        }
    }

    private static void drawHazards(Graphics g) {
        for (int n = 0; n < GameState.hazards.length; n++) {
            // Only entries flagged alive are drawn; dead entries stay in the array.
            if (GameState.hazards[n].alive) {
                GameState.hazards[n].paint(g);
            }
        }
    }

    private static void drawTraps(Graphics g) {
        for (int n = 0; n < GameState.traps.length; n++) {
            if (GameState.traps[n].alive) {
                GameState.traps[n].paint(g);
            }
        }
    }

    /**
     * Draws the frame image at (4,5) and one health pip per health point, each stepped by the pip
     * width. After that come icon and digit tiles: the timer, grenade count and score run left to
     * right from just past the frame, with cursorX advanced by each tile's width.
     */
    private void drawHud(Graphics g) {
        int clipX = 5;
        int clipY = 5;
        int clipW = hudFrame.getWidth();
        int clipH = hudFrame.getHeight();
        // The clip matches the frame area, so pips beyond the frame's width are cut off.
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(hudFrame, clipX - 1, clipY, Graphics.LEFT | Graphics.TOP);
        for (int n = 0; n < GameState.player.health; n++) {
            g.drawImage(hudHealth,
                    clipX + 1 + hudHealth.getWidth() * n,
                    clipY + 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        smallFont.drawTile(g, 3, 6 + 5, 1);
        digitFont.drawTile(g, 3 + 10 + 4, 10 + 6, 10);
        // The digit drawn is one less than the life count; for example, 3 lives draws tile 2.
        digitFont.drawTile(g, 3 + 14 + 7, 10 + 4, GameState.player.lives - 1);
        cursorX = clipX - 1 + hudFrame.getWidth() + 3;
        // Minutes are shown as two digits. For example, 75 elapsed steps gives minutes 1, which
        // draws 0 and then 1.
        digitFont.drawTile(g, cursorX, clipY, minutes / 10);
        cursorX += digitFont.tileWidth + 1;
        digitFont.drawTile(g, cursorX, clipY, minutes % 10);
        cursorX += digitFont.tileWidth;
        // Tile 11 sits between the minute digits and the second digits.
        digitFont.drawTile(g, cursorX, clipY, 11);
        cursorX += digitFont.tileWidth;
        digitFont.drawTile(g, cursorX, clipY, secondsTens);
        cursorX += digitFont.tileWidth + 1;
        digitFont.drawTile(g, cursorX, clipY, secondsOnes);
        cursorX += digitFont.tileWidth;
        smallFont.drawTile(g, cursorX, clipY - 3, 3);
        cursorX += smallFont.tileWidth;
        // The grenade count is split into tens and ones digits; for example, 7 draws 0 then 7.
        digitFont.drawTile(g, cursorX, clipY, GameState.player.grenCount / 10);
        cursorX += digitFont.tileWidth + 1;
        digitFont.drawTile(g, cursorX, clipY, GameState.player.grenCount % 10);
        cursorX += digitFont.tileWidth + 5;
        smallFont.drawTile(g, cursorX, clipY - 2, 4);
        cursorX += smallFont.tileWidth;
        smallFont.drawTile(g, cursorX, clipY - 2, 2);
        cursorX += smallFont.tileWidth - 5;
        // The score value is passed straight through as the tile index.
        digitFont.drawTile(g, cursorX, clipY, GameState.score);
    }

    /**
     * Counts time by watching the clock rather than by counting calls. currentTimeMillis >> 10 is
     * milliseconds divided by 1024, and each change in that value's parity adds one step, so
     * elapsedFrames grows about once every 1.024 seconds however often render runs. While paused,
     * or after the level has ended, no step is added, but the mm:ss fields are still refreshed.
     */
    private void updateTimer() {
        if (!paused
                && state != STATE_MISSION_COMPLETE
                && state != STATE_GAME_OVER) {
            long currentSeconds = System.currentTimeMillis() >> 10;
            if (currentSeconds % 2 == 1) {
                if (blinkOn) {
                    blinkOn = false;
                    frameDelta++;
                }
            } else if (!blinkOn) {
                blinkOn = true;
                frameDelta++;
            }
        }
        elapsedFrames += frameDelta;
        frameDelta = 0;
        // For example, 125 steps gives minutes 2, secondsTens 0 and secondsOnes 5.
        minutes = elapsedFrames / 60;
        secondsTens = (elapsedFrames - minutes * 60) / 10;
        secondsOnes = (elapsedFrames - minutes * 60) % 10;
    }

    private void updateState() {
        // Only the running state has a case. Once the level ends nothing moves, and render keeps
        // drawing the frozen scene under the overlay.
        switch (state) {
            case STATE_RUNNING:
                updateTimer();
                GameState.camera.easeToOffset();
                // World.updateAll moves the player and the list sprites. The GameState enemy
                // arrays are ticked after it, in grunt, pickup, hopper, spider order.
                GameState.world.updateAll();
                Player player = GameState.player;
                player.animate();
                updateGrunts();
                updatePickups();
                updateHoppers();
                updateSpiders();
                // A score of 0 ends the level as complete, which also saves the time.
                if (GameState.score == 0) {
                    finishLevel();
                }
                // Game over needs both no lives left and health at or below 0. This runs after the
                // completion test, so if both hold in one call, game over is the state kept.
                if (GameState.player.lives == 0 && GameState.player.health <= 0) {
                    state = STATE_GAME_OVER;

                    MusicPlayer.play(MusicPlayer.TRACK_LOST, 1);
                    System.out.println("đang chơi bị mất tiếng...");

                }
                break;
        }
    }

    private static void updateGrunts() {
        for (int n = 0; n < GameState.grunts.length; n++) {
            GameState.grunts[n].tick();
        }
    }

    private static void updatePickups() {
        for (int n = 0; n < GameState.pickups.length; n++) {
            GameState.pickups[n].tick();
        }
    }

    private static void updateSpiders() {
        for (int n = 0; n < GameState.spiders.length; n++) {
            GameState.spiders[n].tick();
        }
    }

    private static void updateHoppers() {
        for (int n = 0; n < GameState.hoppers.length; n++) {
            GameState.hoppers[n].tick();
        }
    }

    private void saveHighScore() {
        // A stored best of 0 means no time yet, so any time replaces it; otherwise only a strictly
        // lower time does. The table goes to the canvas prefs and is written out. A write failure
        // is printed, and the new best stays in memory.
        int currentRecord = GameState.bestTimes[GameState.level];
        if (currentRecord == 0 || elapsedFrames < currentRecord) {
            GameState.bestTimes[GameState.level] = elapsedFrames;
            screen.prefs.storeHighScores(GameState.bestTimes);
            try {
                screen.prefs.writeRecords();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void handleInput() {
        // On game over only key 7 counts: it releases the level data, sets canvas state 2 and
        // starts the title track. In every other case input is ignored while the player is
        // body-locked or in state 5.
        if (state == STATE_GAME_OVER) {
            boolean cancelKey = screen.keyStates[7];
            if (cancelKey) {
                releaseResources();
                screen.state = 2;
                MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
            }
            return;
        }
        if (GameState.player.bodyLocked || GameState.player.state == 5) {
            return;
        }
        // Holding key 6 for three calls raises holdCount to 3, and holding it a fourth call resets
        // it. Releasing key 6 and pressing key 7 for one call moves holdCount to 4, and pressing
        // key 6 again then ends the level as complete. Any other call with holdCount above 0
        // resets it.
        if (screen.keyStates[6]) {
            if (holdCount < 3) {
                holdCount++;
                return;
            }
            if (holdCount == 4) {
                holdCount = 0;
                finishLevel();
            } else {
                holdCount = 0;
            }
            return;
        }
        boolean confirmHeld = screen.keyStates[7];
        if (confirmHeld && holdCount == 3) {
            holdCount++;
        } else if (holdCount > 0) {
            holdCount = 0;
        }
        // After completion, key 7 moves on to the next level and no player actions run.
        if (state == STATE_MISSION_COMPLETE) {
            if (screen.keyStates[7]) {
                nextLevel();
            }
            return;
        }
        // At most one action runs per call, chosen in the order of this chain, so key 7 wins over
        // any other key held at the same time.
        if (screen.keyStates[7]) {
            GameState.player.shoot();
            
        } else if (screen.keyStates[0]) {
            GameState.player.moveLeft();
        } else if (screen.keyStates[1]) {
            GameState.player.moveRight();
        } else if (screen.keyStates[2]) {
            // Key 2 stands a crouched player up; only a standing player jumps.
            if (GameState.player.isCrouching()) {
                GameState.player.standUp();
            } else {
                GameState.player.jumpUp();
            }
         
        } else if (screen.keyStates[3]) {
            System.out.println("KEY_DOWN");
            if (!GameState.player.isCrouching()) {
                GameState.player.crouch();
            }
        } else if (screen.keyStates[9]) {
            GameState.player.throwGrenade();
        } else if (screen.keyStates[8]) {
            GameState.player.leap();
        }
    }

    public final void resetClock() {
        clockStart = System.currentTimeMillis();
    }

    /**
     * Drops every level object held in GameState. The constructor rebuilds the world when
     * GameState.world is null.
     */
    public static void releaseResources() {
        try {
            GameState.player = null;
            GameState.world = null;
            GameState.tiles = null;
            GameState.platforms = null;
            GameState.walls = null;
            GameState.traps = null;
            GameState.hazards = null;
            GameState.grunts = null;
            GameState.pickups = null;
            GameState.hoppers = null;
            GameState.spiders = null;
            GameState.trapOwner = null;
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves the running state first, so later updateTimer calls add no steps. It then plays the
     * completion track and records the time.
     */
    private void finishLevel() {
        state = STATE_MISSION_COMPLETE;
        MusicPlayer.play(MusicPlayer.TRACK_MC, 1);
        saveHighScore();
    }

    /**
     * Player stats are read before restartLevel discards the player. They are then written onto
     * the player the new World created, so health, grenades, score and lives carry over. Going
     * past level 7 wraps the level to 0, marks the game finished and sets canvas state 14, and the
     * current player receives the same values.
     */
    private void nextLevel() {
        int savedHealth = GameState.player.health;
        int savedGrenades = GameState.player.grenCount;
        int savedScore = GameState.player.score;
        int savedLives = GameState.player.lives;
        GameState.level++;
        if (GameState.level <= 7) {
            restartLevel();
            screen.state = 15;
            // keep the new world and its player, to which the values below go, for the next engine
            screen.engine = null;
            MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
        } else {
            GameState.level = 0;
            GameState.gameFinished = true;
            screen.state = 14;
            MusicPlayer.play(MusicPlayer.TRACK_TITLE, -1);
        }
        if (GameState.player != null) {
            GameState.player.setLivesAndHealth(savedLives, savedHealth, savedGrenades, savedScore);
        }
    }

    private boolean restartLevel() {
        // new World(3) creates a fresh GameState.player, so the old player and world are nulled
        // and a collection is requested before the new world is allocated. The screen goes back to
        // running with a zeroed clock, and the method always returns true.
        MusicPlayer.stop();
        GameState.player = null;
        GameState.world = null;
        System.gc();
        GameState.world = new World(3);
        state = STATE_RUNNING;
        elapsedFrames = 0;
        return true;
    }
}
