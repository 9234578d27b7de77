/**
 * Horizontal segment from minX to maxX at height y. overlaps checks, with inclusive edges, that y
 * lies within the rectangle's rows and that the segment meets its columns.
 */
public final class Span {
    public int minX;
    public int maxX;
    public int y;

    public Span(int startX, int endX, int lineY) {
        this.minX = startX;
        this.maxX = endX;
        this.y = lineY;
    }

    public final boolean overlaps(int left, int top, int right, int bottom) {
        return this.y >= top && this.y <= bottom && right >= this.minX && left <= this.maxX;
    }
}
