/*
 * Base for world objects. It holds a position, box size, velocity and liveness flags, plus a list
 * node whose value points back to the sprite so lists can hold it, with helpers for stepping, box
 * overlap and centering.
 */
import java.util.Random;

public class Sprite {

    public int x;
    public int y;
    public int width;
    public int height;
    public int dx = 0;
    public int dy = 0;
    public boolean alive = false;
    public boolean moved = false;
    public int prevX;
    public int prevY;
    public int offset;
    public Node listNode;
    public boolean collidable;
    public int range;
    private static final Random rng = new Random(System.currentTimeMillis());

    public Sprite(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        dx = 0;
        dy = 0;
        alive = false;
        moved = false;
        prevX = x;
        prevY = y;
        listNode = new Node();
        listNode.value = this;
        // offset is random in the range 5 to 8.
        offset = randomBetween(5, 4);
        randomBetween(9, 3);
    }

    public final void move() {
        // The previous position is saved before dx and dy are applied.
        prevX = x;
        prevY = y;
        y += dy;
        x += dx;
    }

    public final boolean overlaps(Sprite other) {
        // Edges are inclusive. Boxes at x 0 and x 9, both 10 wide, overlap; a box at x 10 does
        // not.
        int bottomA = y + (height - 1);
        int bottomB = other.y + (other.height - 1);
        int rightA = x + (width - 1);
        int rightB = other.x + (other.width - 1);
        if (bottomA < other.y || y > bottomB || rightA < other.x || x > rightB) {
            return false;
        }
        return true;
    }

    public final void centerAt(int cx, int cy) {
        // Half sizes come from size - 1 rounded down. Width 10 gives 4, so centerAt(50, y) sets x
        // to 46 and centerX then returns 50.
        int halfW = width - 1 >> 1;
        int halfH = height - 1 >> 1;
        x = cx - halfW;
        y = cy - halfH;
    }

    public final int centerX() {
        return x + (width - 1 >> 1);
    }

    public final int centerY() {
        return y + (height - 1 >> 1);
    }

    public final int getOffset() {
        return offset;
    }

    public void update() {
    }

    /**
     * Returns start plus the absolute random value mod range, giving start to start + range - 1;
     * randomBetween(5, 4) gives 5 to 8.
     */
    public static int randomBetween(int start, int range) {
        int unsigned = 0;
        unsigned = rng.nextInt();
        if (unsigned < 0) {
            unsigned = -unsigned;
        }
        int remainder;
        int value = (remainder = unsigned % range) + start;
        return value;
    }
}
