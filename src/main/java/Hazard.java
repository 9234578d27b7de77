/*
 * A 16 by 16 pickup: when the player overlaps it while it is alive, it grants a grenade (kind 0)
 * or heals 3 (kind 1), then hides and marks itself dead so it fires once. It is drawn only while
 * visible and on screen.
 */
import javax.microedition.lcdui.Graphics;

public final class Hazard extends Sprite {
	public boolean visible;
	public int kind;
	private static final TileSheet sprite = Resources.getSheet(42);
	public boolean deferred;
	public Hazard(World world, int posX, int posY, int kind, boolean deferred) {
		super(posX, posY, 16, 16);
		this.kind = kind;

		this.deferred = deferred;
		register();

		this.visible = true;
	}
	public final void paint(Graphics g) {
		if (visible) {
			if (x + GameState.player.offsetX < GameCanvas.screenWidth && y + GameState.player.offsetY < GameCanvas.screenHeight && x + GameState.player.offsetX > 0 && y + GameState.player.offsetY > 0) {
				// The tile index is 1 - kind, so kind 0 draws tile 1 and kind 1 draws tile 0.
				sprite.drawTile(g, x + GameState.player.offsetX, y + GameState.player.offsetY, 1 - kind);
			}
		}
	} 
	public final void update() {
		if (overlaps(GameState.player)) {
			if (!alive) return;  // already picked up
			act();
			hide(4);
			alive = false;
		}
	}  
	private void act() {
		switch (kind) {  
		case 0:
			GameState.player.addGrenade();
			break;
		case 1:
			GameState.player.heal(3);
			break;
		}
	} 
	public final void wake() {
		alive = true;
	} 
	private void hide(int reason) {
		switch (reason) {
		case 4:
			visible = false;
			break;
		}
	} 
	private void register() {
		// Only deferred hazards go to World.recycle at construction; Trap builds its hazards with
		// false.
		if (deferred) {
			World.recycle(this);
		}
	} 
	public final void spawn() {
		World.recycle(this);
		deferred = true;
	}
}
