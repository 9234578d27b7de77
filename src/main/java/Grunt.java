import javax.microedition.lcdui.Graphics;

/**
 * Enemy that walks inside a Span, throws a single reusable Mine at the player, recoils from player
 * shots and dies once its health runs out.
 */
public final class Grunt extends Sprite {

    private final int[] idleFrames = {
        31
    };

    private final int[] throwFrames = {
        34
    };

    // Used for a downward throw
    private final int[] lungeFrames = {
        39
    };

    private final int[] walkFrames = {
        36, 37, 38, 36
    };

    private final int[] hitFrames = {
        32, 33, 35
    };

    private final int[] fallFrames = {
        40, 41
    };

    private int[] frames;
    private int frameIndex;
    private int frameBase; // startFrame of animation

    public Mine bullet;

    public boolean looping;

    public int fadeTimer;

    public int facing;
    public int state;
    public int targetX;
    public Span bounds; // Patrol area
    public Player player;
    public Node bulletNode;

    public int phaseTicks; // Counts update cycles in current phase
    public int stateTime; // Ticks since the last state change

    public int health; // Current health
    public int maxHealth; // Maximum health

    public int walkSpeed; // Movement speed
    public int hitDuration; // Number of cycles of recoil after being hit
    public int throwDuration; // Number of cycles the throw pose is held
    public int recoilSpeed; // Knockback velocity/pixels moved when hit
    public int alertDuration; // Ticks after a throw during which the grunt waits

    public int hitState;
    // 0=none 1=hit 2=fatal hit 3=throwing

    public int previousState; // State preceding the last change (used to resume after a hit)

    public int aiTicks; // Track number of ticks
    public int aiMode;
    // 0=idle 1=scan 2=wait 3=chase 4=pursue 5=return to targetX

    public int patrolMode;

    public int sightRange;

    public int sightCount; // Track number of consecutive ticks the player is in view
    public int cooldown; // Ticks since the last throw

    public int attackRange;

    public int hitSide; // Side being hit - used to determine direction for recoil (0=left, 1=right)

    public int hitX;
    public int hitY;

    public boolean fatal; // Was last shot fatal?

    /* ---------- ATTACK TRACKING ---------- */
    public boolean alerted; // in combat mode
    public boolean inRange; // true if player is within close range
    public boolean lunging; // true if the last throw was aimed downwards
    /* ------------------------------------- */

    public int ghostFrames = 0;
    public int frameDelay = 0;

    public TileSheet bulletSheet;

    private static final int STATE_IDLE = 0;
    private static final int STATE_WALK = 1;
    private static final int STATE_HURT = 2;
    private static final int STATE_DYING = 3;

    private static final int FACING_LEFT = 0;
    private static final int FACING_RIGHT = 1;

    private static final int AI_SEARCH = 5;
    private static final int AI_PATROL = 4;
    private static final int AI_CHASE = 3;
    private static final int AI_WAIT = 2;
    private static final int AI_SCAN = 1;
    private static final int AI_IDLE = 0;

    private static final int HIT_THROWING = 3;
    private static final int HIT_FATAL = 2;
    private static final int HIT_HIT = 1;
    private static final int HIT_NONE = 0;

    private static final int ANIM_THROW = 21;
    private static final int ANIM_HIT = 22;
    private static final int ANIM_FATAL_HIT = 23;
    private static final int ANIM_WALK = 24;
    private static final int ANIM_IDLE = 25;
    private static final int ANIM_DEATH = 26;
    private static final int ANIM_FATAL_DEATH = 27;

    public Grunt(int spawnX, int facing, int state, World world, Span bounds) {
        // The top is placed so the bottom row, y + 27 of a 28-pixel body, sits on bounds.y.
        super(spawnX, bounds.y - 27, 13, 28);
        this.facing = FACING_LEFT;
        this.state = STATE_HURT;
        this.hitState = HIT_NONE;
        this.aiMode = AI_IDLE;
        this.patrolMode = 3;
        this.walkSpeed = 0;
        this.hitDuration = 0;
        this.hitY = 0;
        this.hitX = 0;
        this.recoilSpeed = 0;
        this.throwDuration = 0;
        this.alertDuration = 0;
        this.health = 0;
        this.targetX = spawnX;
        this.bounds = bounds;
        this.player = World.getPlayer();
        this.aiTicks = 0;
        this.phaseTicks = 0;
        this.stateTime = 0;
        // Starting above 30 lets the first throw pass canThrow without waiting.
        this.cooldown = 100;
        this.attackRange = 0;
        this.maxHealth = 0;

        // The arguments replace the default facing and state set above.
        this.state = state;
        this.facing = facing;

        walkSpeed = 2;
        hitDuration = 2;
        maxHealth = 3;
        health = maxHealth;
        recoilSpeed = 2;
        throwDuration = 3;

        alertDuration = 30;

        sightRange = 90;
        // One mine is reused for every throw. bulletNode wraps it for the world's enemy shot list.
        bullet = new Mine(GameState.world);

        attackRange = 48;

        moved = false;
        alerted = false;
        lunging = false;
        inRange = false;

        sightCount = 0;

        frameIndex = 0;
        frames = idleFrames;

        initEffects();

        fatal = false;

        bulletNode = new Node();
        this.bulletNode.value = this.bullet;

    }

    /**
     * Per tick, the order is: mode transitions, AI action, hit timers, movement, then bounds.
     */
    public final void update() {
        // A dying grunt turns dead on its next update and no longer checks for shots.
        if (state == STATE_DYING) {
            alive = false;
            return;
        }
        // Update timers
        cooldown++;
        stateTime++;
        // State-based handling
        switch (state) {
            case STATE_IDLE:
            case STATE_WALK:
                // Alive and moving
                if (!isDead()) {
                    updateWander();
                    updateAi();
                    updateHit();
                    // Movement update
                    move();
                    // Boundaries
                    clampToBounds();
                }
                break;
            case STATE_HURT:
                // Wait out hurt/flinch duration
                clampToBounds();
                updateHit();
                break;
            case STATE_DYING:
                alive = false;
                break;
        }
        // Shots are checked only while health is above zero, so a beaten grunt takes no further
        // hits.
        if (!isDead()) {
            findTarget();
        }
    }

    // Changes to the new state,
    // storing the previous state
    public final void setState(int newState) {
        // Values outside idle to dying are ignored.
        if (newState < STATE_IDLE || newState > STATE_DYING) return;
        // Locked while throwing
        if (hitState == HIT_THROWING) return;
        // Store the previous state for use
        // when hit recovers
        previousState = state;
        // Set overall State
        state = newState;
        // Reset counter
        stateTime = 0;
        // State-based switch
        switch (newState) {
            case STATE_IDLE:
                dx = 0;
                setFrames(ANIM_IDLE);
                break;
            case STATE_WALK:
                if (facing == FACING_LEFT) {
                    dx = -walkSpeed;
                } else {
                    dx = walkSpeed;
                }
                setFrames(ANIM_WALK);
                break;
            case STATE_HURT:
                dy = 0;
                dx = 0;
                break;
            case STATE_DYING: // reset movement
                dx = 0;
                dy = 0;
                moved = false;
                // If in some state, clear that state
                if (hitState != HIT_NONE)   setHitState(HIT_NONE);
                if (aiMode != AI_IDLE) setAiMode(AI_IDLE);
                if (patrolMode != 3) patrolMode = 3;
                // Set static animation
                if (fatal) {
                    setFrames(ANIM_FATAL_DEATH);
                } else {
                    setFrames(ANIM_DEATH);
                }
                break;
        }
    }

    public final void setAiMode(int mode) {
        if (hitState == HIT_THROWING) return;
        aiMode = mode;
        aiTicks = 0;
        // Waiting mode stands still
        if (aiMode == AI_WAIT) {
            setState(STATE_IDLE);
        }
    }

    private void walkLeft() {
        // Returning early while already walking this way avoids resetting stateTime and the walk
        // animation every tick.
        if (facing == FACING_LEFT && state == STATE_WALK) return;
        // Facing is set first so setState picks the matching dx sign.
        setFacing(FACING_LEFT);
        setState(STATE_WALK);
        dx = -walkSpeed;
    }

    private void walkRight() {
        if (facing == FACING_RIGHT && state == STATE_WALK) return;
        setFacing(FACING_RIGHT);
        setState(STATE_WALK);
        dx = walkSpeed;
    }

    private void returnToIdle() {
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    private void onBulletHit(Mine mine) {
        System.out.println("Grunt.handleBulletHit()");
        hitX = mine.centerX();
        hitY = mine.centerY();
        // hitX and hitY end up relative to the grunt's top-left corner.
        hitX -= x;
        hitY -= y;
        mine.reset();
        health -= mine.damage;
        // A shot travelling left (dx below 0) pushes the grunt left in updateHit. A zero dx counts
        // as right.
        if (mine.dx < 0) {
            hitSide = 0; // Left side
        } else {
            hitSide = 1; // Right side
        }
        // Only a shot with damage 8 sets the fatal flag, which selects the fatal hit and death
        // animations.
        if (mine.damage == 8) {
            fatal = true;
            setHitState(HIT_FATAL);
        } else {
            setHitState(HIT_HIT);
        }
        // Change to chase mode
        setAiMode(AI_CHASE);
    }

    // Checks the active projectiles for one that hits this grunt
    private void findTarget() {
        // Walks the shot list backwards from head.prev to the tail node and stops at the first
        // hit, so at most one shot lands per tick.
        for (Node node = GameState.world.playerShots.head.prev; node != GameState.world.playerShots.tail; node = node.prev) {
            Mine p;
            if ((p = (Mine) node.value).alive && overlaps(p)) {
                onBulletHit(p);
                return;
            }
        }
    }

    private void setHitState(int type) {
        hitState = type;
        // phaseTicks is shared: it times both the recoil and the throw pose.
        phaseTicks = 0;
        // If hit, flinch
        if (hitState == HIT_HIT) {
            setState(STATE_HURT);
            setFrames(ANIM_HIT);
        // Throwing pose
        } else if (hitState == HIT_THROWING) {
            setFrames(ANIM_THROW);
        // Fatal hit
        } else if (hitState == HIT_FATAL) {
            setState(STATE_HURT);
            setFrames(ANIM_FATAL_HIT);
        }
    }

    private void clampToBounds() {
        if (x < bounds.minX) {
            x = bounds.minX;
            // Only a walking grunt turns around at an edge. An idle one is just pushed back
            // inside.
            if (state == STATE_WALK) walkRight();
        } else if ((x + (width - 1)) > bounds.maxX) {
            x = bounds.maxX - (width - 1);
            if (state == STATE_WALK) walkLeft();
        }
    }

    // Alert-mode behavior (thinking)
    private void updateAi() {
        // Once alerted, always scan
        if (alerted) aiMode = AI_SCAN;
        aiTicks++;
        switch (aiMode) {
            case AI_IDLE:
                    return;
            case AI_SCAN:
                    if (isPlayerVisible()) {
                        facePlayer();
                        throwBullet();
                    }
                    return;
            case AI_PATROL:
                    pursue();
                    return;
            case AI_WAIT:
                    // Only an idle grunt starts backing away, and it walks in the direction away
                    // from the player.
                    if (!isPlayerVisible() || state == STATE_WALK) return;
                    // Back away from the player
                    if (player.x < x) {
                        walkRight();
                    } else {
                        walkLeft();
                    }
                    return;
            case AI_CHASE:
                    chasePlayer();
                    return;
            case AI_SEARCH:
                    updateSearch();
                    return;
        }
    }

    private void facePlayer() {
        if (player.x < x) {
            setFacing(FACING_LEFT);
        } else {
            setFacing(FACING_RIGHT);
        }
    }

    private void updateHit() {
        phaseTicks++;
        // If flinching from hit...
        if (hitState == HIT_HIT || hitState == HIT_FATAL) {
            // Apply recoil
            // Side 0 = left, Side 1 = right
            if (hitSide == 0) {
                x -= recoilSpeed;
            } else {
                x += recoilSpeed;
            }
            // If recoil is done...
            if (phaseTicks >= hitDuration) {
                // Check for death
                if (health <= 0) {
                    setState(STATE_DYING);
                    return;
                }
                // Restore previous state unless it was a flinch, otherwise set to idle
                if (previousState != STATE_HURT) {
                    setState(previousState);
                } else {
                    setState(STATE_IDLE);
                }
                // Clear hitState - standard behavior can proceed
                setHitState(HIT_NONE);
            }
        } else if (hitState == HIT_THROWING) {
            waitForHitEnd();
        }
    }

    private void updateWander() {
        // Mode transitions run only while patrolMode is 0. The constructor and death set it to 3.
        if (patrolMode == 0) {
            updateAttackMode();
        }
    }

    private void chasePlayer() {
        // Nothing to do while throwing
        if (hitState == HIT_THROWING) return;
        boolean left = false;
        int dist;
        // Determine if player is left or right
        if (player.x < x) {
            dist = x - player.bodyRight;
            left = true;
        } else {
            dist = player.x - x;
            left = false; // Right is default
        }
        // Check if player is in range
        boolean inRange = (dist < attackRange);
        // A walking grunt that comes into range stops first and throws on a later tick from the
        // idle branch.
        if (state == STATE_WALK) {
            if (inRange) {
                if (canThrow()) {
                    returnToIdle();
                }
            }
        } else if (state == STATE_IDLE) {
            // If player is in range, throw
            if (inRange) {
                facePlayer();
                throwBullet();
                return;
            } else {
                if (left) {
                    walkLeft();
                } else {
                    walkRight();
                }
            }
        }
    }

    private void updateAttackMode() {
        // Handle different AI states
        if (aiMode == AI_IDLE) {
            if (isPlayerVisible()) {
                // If player is seen, chase
                setAiMode(AI_CHASE);
            }
        } else if (aiMode == AI_CHASE) {
            // Shortly after a throw, wait
            if (inCooldown()) {
                setAiMode(AI_WAIT);
            }
            // Timeout after 50 ticks
            if (phaseTicks > 50) {
                // Return to idle
                setAiMode(AI_IDLE);
            }
        } else if (aiMode == AI_WAIT) {
            if (!inCooldown()) {
                setAiMode(AI_CHASE);
            }
        }
    }

    private void waitForHitEnd() {
        // The throw pose lasts throwDuration ticks. After that, facing, state and AI mode can
        // change again.
        if (phaseTicks >= throwDuration) {
            setHitState(HIT_NONE);
        }
    }

    private void pursue() {
        // Overlapping the player ends the pursuit.
        if (overlaps(player)) {
            setState(STATE_IDLE);
            return;
        }
        if (player.x > x) {
            walkRight();
        } else {
            walkLeft();
        }
    }

    private boolean isTargetAligned() {
        // True when targetX lies within the grunt's columns, x to x + width - 1; for x 100 and
        // width 13 that is 100 to 112.
        if (targetX < x || targetX > x + width - 1) return false;
        return true;
    }

    private void updateSearch() {
        if (isTargetAligned()) {
            if (state == STATE_WALK) {
                setState(STATE_IDLE);
            }
            return;
        }
        if (x < targetX) {
            walkRight();
        } else {
            walkLeft();
        }
    }

    private boolean inCooldown() {
        // True for the first alertDuration ticks after a throw.
        if (cooldown < alertDuration) return true;
        return false;
    }

    private boolean isDead() {
        if (health <= 0) return true;
        return false;
    }

    private void initEffects() {
        /* Animation state */
        frameBase = 0;
        looping = false;
        /* Fade timing */
        fadeTimer = 20;
        alive = false;
        /* Visual assets */
        bulletSheet = Resources.getSheet(42);
    }

    private void throwBullet() {
        // Only one projectile at a time
        if (!canThrow()) return;
        // placeBullet leaves the mine dead, so it is marked alive only after it has been
        // positioned.
        placeBullet();
        bullet.alive = true;

        GameState.world.addEnemyShot(bulletNode);
        if (lunging) {
            bullet.drawFrame = 10;
        } else if (facing == FACING_LEFT) {
            bullet.drawFrame = 7;
        } else {
            bullet.drawFrame = 6;
        }
        // setState must run before setHitState(HIT_THROWING), because every state change is
        // refused once the throw lock is set.
        setState(STATE_IDLE);
        setHitState(HIT_THROWING);
        // Resetting cooldown starts both the 30-tick gap checked by canThrow and the alertDuration
        // wait used by updateAttackMode.
        cooldown = 0;
    }

    private boolean canThrow() {
        // If projectile still active, don't spawn a new one
        if (bullet.alive) return false;
        // If not ready to spawn a new one, skip it
        if (cooldown < 30) return false;
        return true;
    }

    private void placeBullet() {
        int cx = x;
        int cy = y;
        // Reset lunge state
        lunging = false;
        // Create spawn point
        if (inRange) {
            if (facing == FACING_LEFT) {
                cx += 4;
            } else {
                cx += 4;
            }
            bullet.dy = 4;
            bullet.dx = 0;
            cy += 18;
            lunging = true;
        } else if (facing == FACING_LEFT) {
            cx -= 10;
            cy += 2;
            bullet.dy = 0;
            bullet.dx = -4;
        } else {
            cx += 22;
            cy += 2;
            bullet.dx = 4;
            bullet.dy = 0;
        }
        bullet.centerAt(cx, cy);
        bullet.setPosition(x, y);
        // Set counter to be alive for 20 cycles
        bullet.count = 20;
        bullet.damage = 1;
        bullet.alive = false;
    }

    // Player is within detection range
    private boolean isPlayerVisible() {
        // If alerted and the player is close...
        if (alerted && isPlayerNear()) {
            inRange = true;
            return true;
        }
        inRange = false;
        // Compute viewbox
        int midX = x + ((width - 1) >> 1);
        int leftX = midX - sightRange;
        int rightX = midX + sightRange;
        int bottom = y + (height - 1);
        // If player is in the box...
        if (bottom >= player.y && y <= player.bodyBottom
                && rightX >= player.x && leftX <= player.bodyRight) {
            sightCount++;
        } else {
            sightCount = 0;
        }
        // The player must stay in the box for more than 5 consecutive ticks. The sixth such tick
        // returns true, and any tick out of view resets the count.
        if (sightCount > 5) {
            return true;
        }
        return false;
    }

    public final void drawSprite(final Graphics g) {
        if ((x + GameState.player.offsetX) < GameCanvas.screenWidth
                && y + GameState.player.offsetY < GameCanvas.screenHeight
                && x + GameState.player.offsetX + width > 0
                && y + GameState.player.offsetY+height > 0) {
            // Dying grunts are only drawn for a few frames
            if (state == STATE_DYING) {
                // ghostFrames counts draw calls, so a dying grunt is drawn 10 more times.
                if (ghostFrames < 10) {
                    ghostFrames++;
                    Resources.getSheet(frames[frameIndex]).drawTileAligned(g, x + GameState.player.offsetX, y + GameState.player.offsetY, facing, true);
                }
            } else {
                Resources.getSheet(frames[frameIndex]).drawTileAligned(g, x + GameState.player.offsetX, y + GameState.player.offsetY, facing, true);
            }
        }
        // Draw the projectile, if on screen
        if ((bullet.x + GameState.player.offsetX) < GameCanvas.screenWidth && (bullet.y + GameState.player.offsetY) < GameCanvas.screenHeight && (bullet.x + GameState.player.offsetX) > 0 && ((bullet.y + GameState.player.offsetY) > 0)) {
            // The mine is drawn only while its top-left corner lies strictly inside the screen.
            if (bullet.alive) bulletSheet.drawTile(g, bullet.x + GameState.player.offsetX, bullet.y + GameState.player.offsetY, bullet.drawFrame);
        }
    }

    // Player is within close range below the grunt
    private boolean isPlayerNear() {
        // The close box runs from 10 left of centre to width + 8 beyond that, and from the grunt's
        // top down to y + height + 50. For x 100, y 0 and width 13, that is columns 96 to 117 and
        // rows 0 to 78.
        int midX = x + ((width - 1) >> 1);
        int leftX = midX - 10;
        int rightX = leftX + width + 8;
        int bottom = y + height + 50;
        // If player is in the box...
        if (bottom >= player.y && y <= player.bodyBottom
                && rightX >= player.x && leftX <= player.bodyRight) {
            return true;
        }
        return false;
    }

    public final void activate() {
        // From now on, every AI update forces scan mode.
        alerted = true;
    }

    public final void tick() {
        // The mine keeps moving even while the grunt is off screen.
        bullet.update();
        // If offscreen, no need to run the entire AI
        if ((x + GameState.player.offsetX) < GameCanvas.screenWidth
                && y + GameState.player.offsetY < GameCanvas.screenHeight
                && x + GameState.player.offsetX + width > 0
                && y + GameState.player.offsetY+height > 0) {
            update();
            if (!alive) {
               if (fadeTimer >= 0) {
                   fadeTimer--;
               } else {
                   alive = false;
               }
            }

            updateAnimation();
        }
    }

    private void updateAnimation() {
        // Looping advances frameIndex
        if (looping) {
            // Looping wraps. The 4 walk frames cycle 0, 1, 2, 3, 0.
            frameIndex = (frameIndex + 1) % frames.length;
        // Non-looping stays on the last frame
        } else {
            frameIndex = frameBase;
            frameIndex = frames.length - 1;
        }
        // Set animation speed
        if (facing == FACING_LEFT) {
            frameDelay = 12;
        } else {
            frameDelay = 9;
            if (frameIndex == 18 || frameIndex == 19) {
                frameDelay += 5;
            }
        }
    }

    private void setFacing(int facing) {
        // Locked while throwing
        if (hitState == HIT_THROWING) return;
        this.facing = facing;
    }

    // Change the frame sequence for this sprite
    private void setFrames(int anim) {
        // Reset index into the sequence
        frameIndex = 0;
        switch (anim) {
            case ANIM_THROW:
                looping = false;
                if (lunging) {
                    frames = lungeFrames;
                } else {
                    frameBase = 3;
                    frames = throwFrames;
                }
                break;
            case ANIM_HIT:
                looping = true;
                if (isDead() && state != STATE_DYING) {
                    frames = hitFrames;
                } else {
                    frames = hitFrames;
                }
                break;
            case ANIM_FATAL_HIT:
                looping = true;
                if (isDead() && state != STATE_DYING) {
                    frames = fallFrames;
                } else {
                    frames = fallFrames;
                }
                break;
            case ANIM_WALK:
                looping = true;
                frames = walkFrames;
                break;
            case ANIM_IDLE:
                looping = false;
                frames = idleFrames;
                break;
            case ANIM_DEATH:
                looping = false;
                frameBase = 19;
                break;
            case ANIM_FATAL_DEATH:
                looping = false;
                frameBase = 8;
                break;
        }
    }

    public final void markDone() {
        alive = true;
    }

}
