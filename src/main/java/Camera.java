/**
 * Tracks a scroll position that follows a target. clampTo works out a wanted offset from a focus
 * point and clamps it into [0, range] on each axis. The range is the origin value minus the
 * half-size given to the constructor. easeToOffset then moves the public x and y halfway toward
 * offsetX and offsetY on each call. Callers set the target with clampTo and then ease repeatedly.
 */
public final class Camera {
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    private int rangeX;
    private int rangeY;
    private int startX;
    private int startY;
    private int viewWidth;
    private int targetWidth;
    private int targetHeight;
    private int halfWidth;
    private int halfHeight;

    public Camera(int focusX, int focusY, int originX, int originY, int halfW, int halfH, int targetW, int targetWidthExtra, int targetH) {
        this.x = focusX;
        this.y = focusY;
        this.startX = originX;
        this.startY = originY;
        this.viewWidth = targetWidthExtra;
        this.targetWidth = targetW;
        this.targetHeight = targetH;
        // With startX 400 and halfW 88, rangeX is 312, so a clamped offsetX stays between 0 and
        // 312.
        this.rangeX = this.startX - halfW;
        this.rangeY = this.startY - halfH;
        this.halfWidth = halfW;
        this.halfHeight = halfH;
    }

    public final void clampTo(int centerX, int footY, int mode) {
        if (footY < 0) {
            footY = 0;
        }

        int ox;
        // Mode 1 subtracts targetWidth - 1 from centerX, and any other mode subtracts halfWidth -
        // viewWidth. With rangeX 312, mode 1, targetWidth 16 and centerX 100 give 85, while
        // centerX 5 gives -10, which is raised to 0.
        if (mode == 1) {
            ox = centerX - (this.targetWidth - 1);
            if (ox < 0) {
                ox = 0;
            } else if (ox > this.rangeX) {
                ox = this.rangeX;
            }
            this.offsetX = ox;
        } else {
            ox = centerX - (this.halfWidth - this.viewWidth);
            if (ox > this.rangeX) {
                ox = this.rangeX;
            } else if (ox < 0) {
                ox = 0;
            }
            this.offsetX = ox;
        }

        // This reduces to footY + targetHeight - halfHeight. A negative footY was already raised
        // to 0 above.
        int oy = footY + this.targetHeight - 1 - (this.halfHeight - 1);
        if (oy > this.rangeY) {
            oy = this.rangeY;
        } else if (oy < 0) {
            oy = 0;
        }
        this.offsetY = oy;
    }

    /**
     * Each call closes half the gap on each axis, rounded down by the shift. Easing x from 10
     * toward offsetX 30 gives 20, 25, 27, 28, 29, and then x stays put, because a gap of 1 halves
     * to 0.
     */
    public final void easeToOffset() {
        int dx = 0;
        if (this.x > this.offsetX) {
            dx = (this.x - this.offsetX) >> 1;
            dx *= -1;
        } else {
            dx = (this.offsetX - this.x) >> 1;
        }
        int dy = 0;
        if (this.y > this.offsetY) {
            dy = (this.y - this.offsetY) >> 1;
            dy *= -1;
        } else {
            dy = (this.offsetY - this.y) >> 1;
        }
        this.x += dx;
        this.y += dy;
    }
}
