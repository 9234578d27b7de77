/*
 * Keeps a collectable in the world that adds itself to GameState.score and its hazard list on
 * creation, then shows a static idle frame until activate() starts a spin animation. Phases go 0
 * (waiting) to 1 (spinning) to 2 (collected), and setPhase allows each step only from the phase
 * before it. update() enters phase 2 when the player overlaps during phase 1 and clears alive 30
 * ticks later. tick() advances the frame and clears active when the sequence ends or alive is
 * false, which stops both drawing and animation.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Sprite {

    public int[] frames;
    public int frameIndex;

    private int phase; // animation

    private int timer; // animation

    /**
     * Gates both drawing and frame advance; nothing in this class sets it back to true.
     */
    public boolean active = true;

    /**
     * Each tile index appears twice, so every image is shown for two ticks.
     */
    private final int[] spinFrames = {
        44, 44, 45, 45, 46, 46, 47, 47, 48, 48, 49, 49
    };

    private final int[] idleFrames = {
        43
    };

    public Pickup(int x, int y) {
        super(x, y, 52, 32);

        // No anim playing (static)
        phase = 0;

        moved = true;

        timer = 0;
        // Pickup counter
        GameState.score++;

        // Instantiate in the world
        GameState.world.addHazard(this);
        frames = idleFrames;
        frameIndex = 0;
    }

    public final void drawSprite(Graphics g) {
        if (!active) return;
        // On-screen test in camera space (world position plus player offset); the left-edge check
        // allows 10 extra pixels of width.
        if ((x + GameState.player.offsetX) < GameCanvas.screenWidth
                && y + GameState.player.offsetY < GameCanvas.screenHeight
                && x + GameState.player.offsetX + width+10 > 0
                && y + GameState.player.offsetY + height > 0) {
            Resources.getSheet(frames[frameIndex]).drawTileAligned(g, x + GameState.player.offsetX, y + GameState.player.offsetY, 0, true);
        }
    }

    public final void update() {
        timer++;
        // Commence pickup anim on contact with the player
        if (overlaps(GameState.player) && phase == 1) setPhase(2);
        // If time has expired, remove
        if (phase == 2 && timer > 30) {
            alive = false;
        }
    }

    // Animation phase selection
    private void setPhase(int phase) {
        switch (phase) {
            case 0:
                return;
            case 1:
                if (this.phase != 0) {
                    return;
                }
                this.phase = phase;
                moved = false;
                setFrames(0);
                return;
            case 2:
                if (this.phase != 1) {
                    return;
                }
                // frameIndex is not reset here, so the spin continues from its current frame.
                this.phase = phase;
                setFrames(1);
                timer = 0;
                return;
            default:
                return;
        }
    }

    public final void activate() {
        if (phase == 0) {
            setPhase(1);
            GameState.player.reloadTime = 1;
            GameState.player.reloadTime = randomBetween(13, 4);
            // Switch the player's animation
            GameState.player.setAnim(18);
        }
    }

    public final void tick() {
        advanceFrame();
        if (!alive) {
            active = false;
        }
    }

    private void advanceFrame() {
        // No animation running or already finished
        if (phase == 0 || !active) {
            return;
        }
        // Attempt to advance the frame in the current animation
        frameIndex++;
        // When frame index is beyond current array, clear the animation
        if (frameIndex >= frames.length) {
            active = false;
            GameState.score--;
            // Stay on the last frame
            frameIndex = frames.length - 1;
        }
    }

    private void setFrames(int id) {
        switch (id) {
            case 0:
                frames = spinFrames;
                return;
            case 1:
                frames = spinFrames;
                return;
        }
    }

    public final void markDone() {
        alive = true;
    }

    /**
     * Stays true until activate() has moved the pickup out of phase 0.
     */
    public final boolean isWaiting() {
        if (phase == 0) return true;
        return false;
    }

}
