/*
 * Simulates a thrown grenade as a Mine: each update advances a three-frame animation, applies
 * gravity and movement, bounces off platforms while falling, and counts down count until it
 * explodes. Exploding switches state to 1, grows the hit box to 24x24 around the old box and
 * leaves the grenade alive for three more updates before alive goes false. paint picks the fuse or
 * explosion sheet from state. reset() triggers the explosion at once, and prepare() puts a spent
 * grenade back into the fuse state before it is thrown again.
 */
import javax.microedition.lcdui.Graphics;

public final class Grenade extends Mine {

    public int state;
    /**
     * Starts at -1 so that the first update's advanceFrame yields tile 0.
     */
    public int frame = -1;


    private static final TileSheet fuseSprite = Resources.getSheet(52);
    private static final TileSheet explodeSprite = Resources.getSheet(53);
    public Grenade(World p) {
        super(p);
        state = 0;
        this.damage = 8;
        this.width = 4;
        this.height = 4;
    }


    public final void paint(Graphics g) {
        if (alive) {

            System.out.println("drawing grenade");
            if (state == 1) {
                // The explosion plays its tiles backwards: 3 - frame gives 3, 2, 1 as frame cycles
                // 0, 1, 2.
                explodeSprite.drawTile(g, x + GameState.player.offsetX, y + GameState.player.offsetY, 3 - frame);
            } else {
                fuseSprite.drawTile(g, x + GameState.player.offsetX, y + GameState.player.offsetY, frame);
            }
        }
    }

    private  void advanceFrame() {
        frame++;
        frame %= 3;
    }

    public final void update() {
        advanceFrame();

        prevX = x;
        prevY = y;
        // count doubles as the fuse length before explode and as the explosion length after it.
        count--;
        if (state != 1) {

            applyGravity();
            move();
            handlePlatformCollisions();
            if (count <= 0) {
                explode();
            }
        }


        // Right after explode sets count to 3 this test fails, so the blast stays alive until
        // three more updates have counted it down to 0.
        if (count <= 0) {
            alive = false;
        }

    }


    private void applyGravity() {
        this.dy += GameState.world.gravity;
        if (dy > GameState.world.maxFallSpeed) {
            dy = GameState.world.maxFallSpeed;
        }
    }

    private void handlePlatformCollisions() {
        if (dy <= 0) {
            return;
        }
        System.out.println("grenade handlePlatformCollisions");
        // The test sweeps from the previous bottom row to the current one, so a fall that steps
        // past a platform in one update still registers; despite its name, left holds the right
        // edge.
        int lastBottom = prevY + (height - 1);
        int left = x + (width - 1);
        int bottom = y + (height - 1);

        for (int i = 0; i < GameState.platformCount; i++) {
            Span m = World.getPlatform(i);
            if (!m.overlaps(x, lastBottom,
                    left, bottom)) {
                continue;
            }

            // Puts the grenade just above the platform, with its bottom row at m.y - 1.
            y = m.y - height;

            // bounce back up, losing a little speed
            dy *= -1;
            // For example, dy 8 becomes -8 and then -6, so each bounce is lower.
            dy += 2;

            return;
        }

    }

    private void explode() {

        if (state != 1) {

            // The state check makes repeated calls harmless once the grenade is already exploding.
            count = 3;
            state = 1;

            this.width = 24;
            this.height = 24;
            // The net shift of -10 keeps the centre: a 4-wide box at x = 100 is centred on 102,
            // and the new 24-wide box spans 90..113, which is also centred on 102.
            this.x++;
            this.y++;

            this.x -= 11;
            this.y -= 11;
        }
    }

    public final void prepare() {
        state = 0;
        width = 4;
        height = 4;
    }

    public final void reset() {
        explode();
    }


    /**
     * Only the first overlapping wall is handled: the grenade is pushed to the side it came from
     * and its horizontal direction reverses.
     */
    public final void checkCollisions() {
        for (int i = 0; i < GameState.world.wallCount; ++i) {
            Wall m = World.getWall(i);
            if (this.overlaps(m)) {
                if (dx < 0) {
                    x = m.x + 1;
                } else {
                    x = m.x - width;
                }
                dx *= -1;
                break;
            }
        }

    }

    public final boolean overlaps(Wall wall) {
        // The horizontal range covers the whole sweep between prevX and x, with the wall treated
        // as a vertical segment at wall.x; the vertical test uses only the current y.
        int left = this.prevX + (this.width - 1);
        int top = this.y;
        int right = this.x + this.width - 1;
        int bottom = this.y + this.height - 1;
        if (this.prevX > this.x) {
            left = this.x;
            right = this.prevX;
        }
        if (wall.x < left || wall.x > right) {
            return false;
        }
        if (wall.bottom < top) {
            return false;
        }
        if (wall.top > bottom) {
            return false;
        }
        return true;
    }
}
