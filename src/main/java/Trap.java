/*
 * A 16 by 16 trap whose mode picks its behavior. Modes 0 and 1 wait for tryTrigger and then show a
 * mark centred on a 32 by 32 area. Mode 2 waits for the player to enter a small band at its
 * centre, then sets the player's damage and action. Modes 3 and 5 trigger like 0 and 1 but carry a
 * hidden Hazard that appears during the countdown. One timer field serves both countdowns, and
 * init registers every trap through world.addHazard.
 */
import javax.microedition.lcdui.Graphics;

public final class Trap extends Sprite {
	public boolean active;
	public int targetWidth;
	public int targetHeight;
	public int mode;
	public Hazard hazard;

	public int spawnWidth = 32;
	public int spawnHeight = 32;
	public int frameOne = 3;
	public int frameZero = 5;
	public int frameTwo = 4;
	public int frameThree = 2;
	public int trapKind = 3;

	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public int hitX;
	public int hitY;
	public int timer = 3;
	private int frame;
	private static final TileSheet markSprite = Resources.getSheet(53);
	private static final TileSheet bodySprite = Resources.getSheet(42);

	private final int[] zeroFrames = new int[] { 0 };
	private final int[] cycleFrames = new int[] { 0, 1, 2 };
	private final int[] ringFrames = new int[] { 4, 5 };
	public NodeList owner;
	public boolean visible;
	public boolean triggered;
	public boolean escaping = false;
	public Trap(World scene, int x, int y, int mode, NodeList owner) {
		super( x, y, 16,16 );
		this.triggered = false;
		this.targetWidth = this.width;
		this.targetHeight = this.height;
		this.moved = true;
		this.owner = owner;
		this.mode = mode;
		this.visible = true;
		this.alive = true;

		this.init( x, y );
	}
	public final void paint(Graphics g) {
		if (visible)
			bodySprite.drawTile(g, x+GameState.player.offsetX, y+GameState.player.offsetY, frame);
		if (triggered && active)
			markSprite.drawTile(g, hitX+GameState.player.offsetX, hitY+GameState.player.offsetY, frame);

		if (hazard != null)
			hazard.paint(g);
	}

	public final void update() {
		if (triggered) {
			// Starting from timer 3, the third update reaches 0 and reveals the hazard. The fifth
			// reaches -2 and ends the trap, recycling the hazard and removing its node from owner.
			timer--;
			if (timer == 0) {
				if (hazard != null) {
					active = false;
					hazard.visible = true;
					hazard.wake();
				}
			} 
			else if (timer < -1)  {
				triggered = false;
				if (hazard != null) {
					hazard.spawn();
					owner.remove(hazard.listNode);
				}
				alive = false;
			}
		} 

		if (mode == 2) {
			if (!escaping) {
				if (inRange()) {
					escaping = true;
					setFrame(1);
				}
			} 
			else {
				// This shares timer with the triggered countdown; starting from 3, the third
				// update after entering range reaches 0 and acts on the player.
				timer--;
				if (timer <= 0) {
					this.alive = false;
					if (2 == GameState.player.state) {
						GameState.player.setState(0);
					}

					GameState.player.bodyLocked = true;
					GameState.player.setAction(3);
					GameState.player.setAnim(11);
					GameState.player.setDamage(2);
				}
			}
		}
	}
	private void trigger() {
		int center_x = 0;
		int center_y = 0;
		center_x = centerX();
		center_y = centerY();
		active = true;
		// Shift binds after minus: with targetWidth 32 and centre 100, hitX = 100 - 15 = 85.
		hitX = center_x - (targetWidth - 1 >> 1);
		hitY = center_y - (targetHeight - 1 >> 1);

		setFrame(3);
		triggered = true;
		visible = false;
	}
	public final void tryTrigger() {
		// Mode 2 fires only through inRange in update; a trap already counting down ignores repeat
		// calls.
		if (mode == 2) return;

		if (triggered) return;
		trigger();
	} 
	public final void revive() {
		this.alive = true;
	} 
	private void setFrame(int action) {
		switch (action) {
		case 3:  
			frame = 0;
			break;
		} 
	}
	private boolean inRange() {
		// True when the player's box touches the band from centreX - 2 to centreX + 2 on row
		// centreY.
		if ( maxY >= GameState.player.y && minY <= GameState.player.bodyBottom && maxX >= GameState.player.x && minX <= GameState.player.bodyRight )
			return true;
		return false;
	} 
	private void init(int x, int y) {
		switch (mode)  {
		case 0:
		case 1:
			this.targetWidth = spawnWidth;
			this.targetHeight = spawnHeight;
			if (mode == 0) {
				frame = frameZero;
			}
			else {
				frame = frameOne;
			}
			break;
		case 2:
			frame = frameTwo;
			minX = centerX() - 2;
			maxX = centerX() + 2;
			minY = centerY();
			maxY = centerY();

			break;
		case 3:
		case 5:
			int hazKind = 0;
			// Mode 3 gets a kind 1 hazard (heal 3), and mode 5 a kind 0 hazard (grenade).
			if (mode == trapKind)  {
				hazKind = 1;
			} 

			// Passing false for deferred keeps the new hazard out of World.recycle until the
			// countdown ends.
			this.hazard = new Hazard(GameState.world, x, y, hazKind, false);
			this.hazard.visible = false;

			this.targetWidth = spawnWidth;
			this.targetHeight = spawnHeight;
			this.frame = frameOne;
			break;
		} 

		GameState.world.addHazard(this);
	} 
}
