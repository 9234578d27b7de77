/*
 * Stationary enemy that registers as a hazard in the world. It turns to face a nearby player,
 * hurts the player on contact, and loops a five-step animation whose last step stretches the
 * hitbox toward the way it faces. World calls update for contact and turning. GameScreen calls
 * tick for the animation and render to draw it at the player's screen offset.
 */
import javax.microedition.lcdui.Graphics;

public final class Spider extends Sprite {

    private final TileSheet[] frames;
    private final int[] frameSequence;
    private final int[] frameDurations;
    private int[] currentSequence;
    public int state;
    public int facing;
    public int frameIndex = 0;
    public int attackTimer;
    public int baseX;
    public int baseWidth;
    public int frameTick = 0;

    public Spider(int x, int y, World world) {
        // The hitbox is 10 by 16, shifted 11 and 12 pixels in from the spawn point.
        super(x + 11, y + 12, 10, 16);
        frames = new TileSheet[]{
            Resources.getSheet(54),
            Resources.getSheet(55),
            Resources.getSheet(56)
        };
        // Indexes into frames; the final entry, sheet 2, is the reaching step.
        frameSequence = new int[]{0, 1, 0, 1, 2};
        frameDurations = new int[]{5, 5, 5, 5, 5};
        collidable = true;
        range = 8;
        // facing is 4 or 5. render draws tile facing - 4, which picks one of the sheet's two
        // columns.
        facing = 4;
        world.addHazard(this);
        // Records the spawn x and width that advanceFrame restores after the reaching step.
        saveBase();
        currentSequence = frameSequence;
    }

    public final void render(Graphics g) {
        // A sprite is drawn only when its corner lies strictly inside the screen.
        boolean visible = x + GameState.player.offsetX < GameCanvas.screenWidth
                && y + GameState.player.offsetY < GameCanvas.screenHeight
                && x + GameState.player.offsetX > 0 && y + GameState.player.offsetY > 0;
        if (!alive) {
            return;
        }
        if (!visible) {
            return;
        }
        frames[currentSequence[frameIndex]].drawTile(g, x + GameState.player.offsetX, y + GameState.player.offsetY, facing - 4);
    }

    private boolean chasePlayer() {
        // Turns to face 4 when the spider is right of the player and to face 5 otherwise, but only
        // within a margin of 40.
        if (World.inRange(this, 40)) {
            if (x > GameState.player.x) {
                if (5 == facing) {
                    facing = 4;
                }
            } else if (4 == facing) {
                facing = 5;
            }
        }
        return true;
    }

    /**
     * On contact the first call deals 2 damage. The timer then counts up to 5 and wraps to 0, so
     * continued contact repeats the damage every fifth call. attackTimer is not cleared when
     * contact ends.
     */
    public final void update() {
        if (state == 3) {
            alive = false;
            return;
        }
        if (overlaps(GameState.player)) {
            if (attackTimer == 0) {
                GameState.player.takeDamage(2);
            }
            attackTimer++;
            if (attackTimer != 5) {
                return;
            }
            attackTimer = 0;
            return;
        }
        chasePlayer();
    }

    public final void tick() {
        advanceFrame();
    }

    /**
     * Each step lasts six calls, because the step advances on the call that finds frameTick at 5;
     * the whole loop takes 30 calls. On the last step the hitbox grows 12 pixels when facing 5, or
     * x moves 10 pixels left otherwise, and the drawn tile moves with x.
     */
    private void advanceFrame() {
        if (frameTick == frameDurations[frameIndex]) {
            frameIndex = (frameIndex + 1) % frameSequence.length;
            frameTick = 0;
        } else {
            frameTick++;
        }
        if (5 == facing) {
            if (frameIndex == frameSequence.length - 1) {
                width = baseWidth + 12;
            } else {
                width = baseWidth;
            }
        } else if (frameIndex == frameSequence.length - 1) {
            x = baseX - 10;
        } else {
            x = baseX;
        }
    }

    private void saveBase() {
        baseX = x;
        baseWidth = width;
    }
}
