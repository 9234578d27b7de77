/*
 * A 3 by 6 short-lived sprite that starts dead. Each update it moves, and it dies when its count
 * runs out or when its swept path meets a wall.
 */
import javax.microedition.lcdui.Graphics;

public class Mine extends Sprite {
	public int drawFrame;
	public int count = 0;
	public int damage = 1;
	private static final TileSheet sprite = Resources.getSheet( 42 );
	public Mine(World scene) {
		super( 0, 0, 3, 6 );
		this.alive = false;
		drawFrame = 7;
	}
	public void paint(Graphics g) {
		if (alive)
			sprite.drawTile( g, this.x + GameState.player.offsetX, this.y + GameState.player.offsetY, this.drawFrame );
	}
	public void update() {
		checkCollisions();
		move();
		// count drops after the move. A count of 3 gives three updates and resets on the third; a
		// count of 0 resets on the first.
		count--;
		if (count <= 0)
			reset();
	}
	public final void setPosition(int x, int y) {
		this.prevX = x;
		this.prevY = y;
	}
	public final void setVelocity(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}
	public void reset() {
		this.count = 0;
		alive = false;
	}
	public void checkCollisions() {
		for (int i = 0; i < GameState.world.wallCount; i++)
			if (overlaps( World.getWall( i ) )) {
				reset();
				return;
			}
	}
	public boolean overlaps(Wall other) {
		// horizontal range swept between the previous and the current position
		int left = prevX + (width - 1);
		int right = x + width - 1;
		int bottom = y + height - 1;
		// Moving left from prevX 10 to x 4 gives the range 4..10; moving right from 4 to 10 with
		// width 3 gives 6..12. Only the wall's x is tested against this range.
		if (prevX > x) {
			left = x;
			right = prevX;
		}
		if (other.x < left || other.x > right)
			return false;
		if (other.bottom < y)
			return false;
		if (other.top > bottom)
			return false;
		return true;
	}
}
