/*
 * Runs a stationary hazard that starts moving once the player comes near. update drives the state
 * machine and deals damage, tick advances the animation, and draw paints the sprite shifted by the
 * player's scroll offset. State 0 waits for the player. States 2 and 1 alternate as the moving
 * part's height grows to 32 and then shrinks until baseY is back at y. States 1, 2 and 3 hurt an
 * overlapping player at a fixed rate, and state 4 kills the hazard.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hopper extends Sprite {
	
    public int state;
    public int frame;
    
    private final Image[] images;
    private final int[] frameSequence;
    private int frameIndex = 0;
    /**
     * Top edge of the moving part. It is drawn apart from the fixed image at y and moves one unit
     * per animation tick.
     */
    private int baseY = 0; 
    
    public Hopper(int startX, int startY, World world) {
        super(startX, startY, 16, 16);
        
        this.images = new Image[]{Resources.getImage(6), Resources.getImage(7), Resources.getImage(8)};
        this.frameSequence = new int[]{0, 1};
        this.collidable = true;
        this.range = 5;
        // The hazard registers itself with the world's hazards while it is being built.
        world.addHazard(this);
        this.alive = true;
        this.baseY = startY;
    }

    public final void draw(Graphics g) 
    {
        // Drawing is skipped when the hazard is dead, or when its top-left corner, shifted by the
        // player's offset into screen space, lies on or beyond any screen edge.
        if (!this.alive || (this.x + GameState.player.offsetX >= GameCanvas.screenWidth || this.y + GameState.player.offsetY >= GameCanvas.screenHeight || this.x + GameState.player.offsetX <= 0 || this.y + GameState.player.offsetY <= 0)) {
            return;
        }
        
        g.setClip(this.x + GameState.player.offsetX, this.y + GameState.player.offsetY, this.width, this.height * 2);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. Image 2 is drawn at y, and then the current
        // animation frame is drawn at baseY.
        g.drawImage(this.images[2], this.x + GameState.player.offsetX, this.y + GameState.player.offsetY, 20);        
        g.drawImage(this.images[this.frameIndex], this.x + GameState.player.offsetX, this.baseY + GameState.player.offsetY, 20);
    }

    private boolean isNear(Sprite sprite, int radius) {
        int sprX = sprite.centerX();
        int nodeX = this.x + (this.width - 1) / 2;
        // True when the sprite's centre lies within radius of this sprite's horizontal centre and
        // the sprite's y is not above this sprite's top.
        return nodeX - radius <= sprX && nodeX + radius >= sprX && this.y <= sprite.y;
    }

    public final void update() 
    {       
        if (this.state == 4)
        {
            this.alive = false;            
        } 
        else if (1 == this.state || 2 == this.state) 
        {
            // frame counts the updates spent overlapping the player. Damage lands on count 0 and
            // the count wraps at 5, so a player who stays inside takes 1 damage every 5 updates.
            // State 3 below wraps at 10.
            if (this.overlaps(GameState.player)) 
            {
                if (this.frame == 0) 
                {
                    GameState.player.takeDamage(1);
                }
                ++this.frame;
                if (this.frame == 5) 
                {
                    this.frame = 0;
                }
            }
        } 
        else if (3 == this.state) 
        {
            if (this.overlaps(GameState.player)) 
            {
                if (this.frame == 0) 
                {
                    GameState.player.takeDamage(1);
                }
                ++this.frame;
                if (this.frame == 10) 
                {
                	this.frame = 0;
                }
            }
        } 
        else if (this.isNear(GameState.player, 20)) 
        {
            this.state = 2;
        }
    }
    
    public final void tick() {
        this.animate();
    }
    private void animate() {
        if (2 == this.state) {
            if (this.height == 32) {
                this.state = 1;
                return;
            }
            // baseY and height both grow by one per tick, so the part reaches height 32 after 32
            // minus its starting height ticks and then switches to shrinking.
            this.baseY++;
            this.height++;
            ++this.frameIndex;
            // frameIndex is used directly as an image index and wraps at the sequence length of 2,
            // so it alternates between images 0 and 1.
            if (this.frameSequence.length == this.frameIndex) {
                this.frameIndex = 0;
            }
            
        } else if (1 == this.state) {
            if (this.baseY == this.y) {
                this.state = 2;
                return;
            }
            
            this.baseY--;
            this.height--;
            ++this.frameIndex;
            if (this.frameSequence.length == this.frameIndex) {
                this.frameIndex = 0;
            }
            
        } else if (3 == this.state) {
            ++this.frameIndex;
            if (this.frameSequence.length == this.frameIndex) {
                this.frameIndex = 0;
            }
        }
    }   
    
    public final void activate() {
        this.alive = true;
    }    
}
