/**
 * Mutable holder of three ints (top, bottom, x), all publicly writable.
 */
public final class Wall {
    public int top;
    public int bottom;
    public int x;

    /**
     * Stores the arguments unchanged, with no ordering or range checks.
     */
    public Wall(int top, int bottom, int x) {
        this.top = top;
        this.bottom = bottom;
        this.x = x;
    }
}
