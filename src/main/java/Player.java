/*
 * Drives the player character as a state machine on states 0 to 5 plus a separate action code for
 * shooting, kicking, being hit and melee attacks. Each update advances counters, handles death and
 * respawn, counts down invulnerability, steps the current action, tests enemy shots, applies
 * per-state physics, moves, and resolves platform and wall collisions, which can change state
 * again. Input methods such as moveLeft, jumpUp, crouch, shoot and throwGrenade change state and
 * action through setState and setAction. animate then clamps the position, steps the frame list
 * chosen by setAnim, places the draw origin and camera, and toggles visibility while blinking.
 * Shots come from a pool of six Mines, each wrapped in its own Node, plus a single reusable
 * Grenade handed to the world.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Sprite {

    /**
     * Each entry is a tile-sheet index that paint passes to Resources.getSheet.
     */
    public int[] runFrames = {22, 23, 24, 23};
    public int[] crouchFrames = {19};
    public int[] jumpFrames = {28};
    public int[] standFrames = {11};
    public int[] deathFrames = {27, 26, 25};
    public int[] hitFrames = {12, 12};
    public int[] shootFrames = {30, 20, 21};
    public int[] attackFrames = {16, 17, 18};
    public int[] kickFrames = {29};
    public int moveSpeed;
    public int grenCount;
    public int health;
    /**
     * Holds the standing height from the constructor and is restored whenever the state changes
     * from crouching to airborne or running.
     */
    public int yOffset;
    public int stateTicks;
    public int fireCooldown;
    public int actionTicks;
    public int previousState;
    public int fireTimer;
    public int bodyRight;
    public int bodyBottom;
    public int attachmentCount;
    // 0 standing, 1 airborne, 2 running, 3 skidding, 4 crouching, 5 dead
    public int state;
    /**
     * 0 none, 1 firing a shot, 2 kick, 3 hit reaction, 4 melee with the held item; updateAction
     * ends each one after its own number of ticks.
     */
    public int action;
    public int facing;
    public int lives;
    public int invulnerableTimer;
    /**
     * While skidding, dx moves one step toward zero per tick for chargeTicks ticks.
     */
    public int chargeTicks;
    public int chargeDirection;
    public int bulletSpeed;
    public int bulletLifetime;
    public int reloadTime;
    public int score;
    public boolean bodyLocked;
    public boolean skidOnLanding;
    public boolean attacking;
    public boolean grounded;
    public boolean rangedAttacking;
    public Span standingOn;
    public Mine[] bullets;
    public Sprite heldItem;
    public Sprite[] attachments;
    public int offsetX = 0;
    public int offsetY = 0;
    public int draw_x = 0;
    public int draw_y = 0;
    public int netReach;
    public Node[] nodes;
    public Grenade grenade;
    public Node grenadeNode;
    private int velX = 0;
    private int velY = 0;
    private int spawnX = 0;
    private int spawnY = 0;
    public int endCount;
    public boolean anim_loop;
    public int[] FRAMES;
    public int frameIndex;
    public int anim_timer;
    public int endTime;
    public boolean anim_cycle;
    private boolean visible;

    public Player(int posX, int posY, World world) {
        super(posX, posY, 18, 24);

        state = 1;
        action = 0;
        bodyLocked = false;
        standingOn = null;
        skidOnLanding = false;
        moveSpeed = 4;
        grenCount = 4;
        attacking = false;
        health = 8;
        yOffset = this.height;
        stateTicks = 0;
        fireCooldown = 4;
        // Each bullet keeps the same Node, so firing hands the world a preallocated node instead
        // of a new one.
        nodes = new Node[6];
        bullets = new Mine[6];
        for (int i = 0; i < 6; i++) {
            bullets[i] = new Mine(world);
            nodes[i] = new Node();
            nodes[i].value = bullets[i];
        }
        attachments = new Sprite[2];
        grenade = new Grenade(GameState.world);
        grenadeNode = new Node();
        grenadeNode.value = grenade;
        fireTimer = 666;
        actionTicks = 0;
        netReach = 6;
        attachmentCount = 0;
        grounded = true;
        score = 0;
        bulletLifetime = 16;
        bulletSpeed = 7;
        invulnerableTimer = 0;
        lives = 3;
        rangedAttacking = false;
        // Overrides the grenade count of 4 set above.
        grenCount = 3 + GameState.bonusGrenades;
        moveSpeed = 3;
        width = 12;
        init(0);
        anim_loop = false;
        frameIndex = 0;
        anim_cycle = false;
        anim_timer = 0;
        visible = true;
    }

    private void respawn() {
        setAction(0);
        skidOnLanding = false;
        health = 8;
        bodyLocked = false;
        dx = 0;
        rangedAttacking = false;
        setState(1);
    }

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void update() {
        stateTicks++;
        fireTimer++;
        // Inclusive right and bottom edges: with x = 100 and width 12, bodyRight is 111.
        this.bodyRight = this.x + this.width - 1;
        this.bodyBottom = this.y + this.height - 1;
        if (state == 5) {
            // A body that died in the air has dy set to 1 by setState(5), so it keeps falling
            // until it lands on a platform.
            if (dy > 0) {
                applyGravity();
            }
            handlePlatformCollision();
            // After more than 10 ticks in state 5 a life is spent. With lives left, the player
            // respawns in the air, blinking for 15 ticks; with none left, lives stays at 0 and the
            // player stays dead.
            if (stateTicks > 10) {
                this.lives--;
                if (lives > 0) {
                    setInvulnerable(15);
                    respawn();
                    return;
                }
                lives = 0;
            }
            return;
        }

        if (invulnerableTimer > 0) {
            invulnerableTimer--;
            // When the count reaches zero, animation 17 stops the blinking and makes the player
            // visible again.
            if (invulnerableTimer == 0) {
                setAnim(17);
            }
        }

        updateAction();
        // While the body is locked (hit reaction or death), enemy shots are not tested.
        if (!bodyLocked) {
            handleHits();
        }
        switch (state) {
            case 0:
            case 2:
            case 4:
            case 5:
                break;
            case 1:
                applyGravity();
                break;
            case 3:
                // For example, skidding from dx 3 gives chargeTicks 3 and chargeDirection -1, so
                // dx goes 2, 1, 0, and resolveStateCollisions then switches to standing.
                if (chargeTicks > 0) {
                    dx += chargeDirection;
                    chargeTicks--;
                }
                break;
            default:
                // Unknown states skip movement and collision entirely.
                return;
        }
        moveWithVelocity();
        resolveStateCollisions();
    }

    private void applyGravity() {
        dy += GameState.world.gravity;
        if (dy > GameState.world.maxFallSpeed) {
            dy = GameState.world.maxFallSpeed;
        }
    }

    public final void setState(int ns) {
        // Every state change restarts stateTicks, which the death timer in update relies on.
        stateTicks = 0;
        previousState = state;
        switch (ns) {
            case 0:
                GameState.screen.repaint();
                dy = 0;
                state = 0;
                dx = 0;
                // Standing keeps the current frames while firing, being hit or attacking, so those
                // animations are not cut off.
                if (action != 3 && !attacking && action != 1) {
                    setAnim(0);
                    return;
                }
                break;
            case 1:
                attacking = false;
                if (previousState == 4) {
                    height = yOffset;
                }
                state = 1;
                standingOn = null;
                setAnim(3);
                return;
            case 2:
                if (previousState == 4) {
                    height = yOffset;
                }
                dy = 0;
                action = 0;
                state = 2;
                attacking = false;
                setAnim(1);
                return;
            case 3:
                // A skid with no speed becomes a stand at once.
                if (dx == 0) {
                    setState(0);
                    return;
                }
                if (dx > 0) {
                    chargeTicks = dx;
                    chargeDirection = -1;
                } else if (dx < 0) {
                    chargeTicks = -dx;
                    chargeDirection = 1;
                }
                state = 3;
                dy = 0;
                skidOnLanding = false;
                return;
            case 4:
                attacking = false;
                dx = 0;
                dy = 0;
                state = 4;
                setAnim(2);
                return;
            case 5:
                // Dying in the air sets a small downward speed so update's falling branch and the
                // platform test bring the body down.
                if (previousState == 1) {
                    prevY = y - 1;
                    dy = 1;
                }
                attacking = false;
                setAction(0);
                state = 5;
                setAnim(12);
                // Locking the body blocks shooting, leaping, crouching and hit tests until respawn
                // clears it.
                bodyLocked = true;
                break;
            default:
                break;
        }
    }

    public final void moveLeft() {
        // turning is computed before facing changes. A crouching player only turns, and a standing
        // player who turns gets one tick without horizontal movement through grounded = false.
        boolean turning = this.facing == 1;
        this.facing = 0;
        if (state == 4 && turning) {
            return;
        }
        skidOnLanding = false;
        grounded = true;
        if (state != 1) {
            if (turning && state == 0) {
                grounded = false;
            }
            setState(2);
            this.dx = -moveSpeed;
            return;
        }
        // In the air, only the horizontal speed changes and the state stays airborne.
        this.dx = -moveSpeed;
    }

    public final void moveRight() {
        boolean turning = this.facing == 0;
        this.facing = 1;
        if (state == 4 && turning) {
            return;
        }
        skidOnLanding = false;
        grounded = true;
        if (state != 1) {
            if (turning && state == 0) {
                grounded = false;
            }
            setState(2);
            this.dx = moveSpeed;
            return;
        }
        this.dx = moveSpeed;
    }

    public final void skid() {
        if (dx == 0) {
            return;
        }
        // In the air, the skid is deferred and handlePlatformCollision starts it on landing.
        if (state == 1) {
            skidOnLanding = true;
            return;
        }
        setState(3);
    }

    private void resolveStateCollisions() {
        switch (state) {
            case 0:
                return;
            case 1:
                handlePlatformCollision();
                handleWallCollisions();
                return;
            case 2:
                if (!grounded) {
                    grounded = true;
                }
                handleWallCollisions();
                // The support box reaches one row below the body; once the platform no longer
                // overlaps it, the player starts to fall.
                if (null != standingOn && !standingOn.overlaps(x, y, x + width - 1, y + height)) {
                    setState(1);
                    return;
                }
                break;
            case 3:
                if (standingOn != null && !standingOn.overlaps(x, y, x + width - 1, y + height)) {
                    setState(1);
                    // Set after setState(1), which leaves the flag alone, so the player resumes
                    // skidding on landing.
                    skidOnLanding = true;
                    return;
                }
                handleWallCollisions();
                if (dx == 0) {
                    setState(0);
                }
                break;
            default:
                break;
        }
    }

    private void handlePlatformCollision() {
        // Only a falling body can land; the sweep from the previous bottom row to the current one
        // catches fast falls.
        if (dy <= 0) {
            return;
        }
        int lastBottom = prevY + height - 1;
        int bottom = y + height - 1;
        for (int i = 0; i < GameState.platformCount; i++) {
            Span platform;
            if ((platform = World.getPlatform(i)).overlaps(x, lastBottom, x + width - 1, bottom)) {
                // The snap puts the bottom row exactly on platform.y.
                y = platform.y - (height - 1);
                standingOn = platform;
                // The landing state follows the motion: no speed stands, a pending skid skids, and
                // anything else runs.
                if (dx == 0) {
                    setState(0);
                    return;
                }
                if (skidOnLanding) {
                    setState(3);
                    return;
                }
                setState(2);
                return;
            }
        }
    }

    private void handleWallCollisions() {
        if (dx == 0) {
            return;
        }
        // With no actual horizontal movement this tick, no wall test is made.
        if (x == prevX) {
            return;
        }
        for (int i = 0; i < GameState.wallCount; i++) {
            Wall wall = World.getWall(i);
            if (hitsWall(wall)) {
                if (dx < 0) {
                    // Moving left puts the body one pixel right of the wall; moving right puts the
                    // right edge at wall.x (width 12, wall.x 100 gives x = 89).
                    x = wall.x + 1;
                } else {
                    x = wall.x - width + 1;
                }
            }
        }
    }

    private boolean hitsWall(Wall wall) {
        // The wall is a vertical segment at wall.x, and it counts only when it lies within the
        // body's columns and overlaps its rows.
        int right = x + width - 1;
        int bottom = y + height - 1;
        if (wall.bottom < y) {
            return false;
        }
        if (wall.top >= bottom) {
            return false;
        }
        if (wall.x < x) {
            return false;
        }
        if (wall.x > right) {
            return false;
        }
        return true;
    }

    public final void jumpUp() {
        if (state == 1) {
            return;
        }
        chargeTicks = 0;
        dx = 0;
        // A vertical jump has dx 0, so on landing handlePlatformCollision still chooses standing.
        skidOnLanding = true;
        setState(1);
        // dy is set after setState because setState(1) leaves dy unchanged.
        dy = GameState.world.jumpSpeed;
    }

    private int findFreeBullet() {
        int no = -1;
        // Returns the first bullet that is not alive, or -1 when all six are in flight.
        for (int i = 0; i < 6; i++) {
            if (!bullets[i].alive) {
                no = i;
                break;
            }
        }
        return no;
    }

    private void computeSpawn() {
        int sx;
        if (facing == 0) {
            // For example, x = 100 gives a spawn point of (91, 98) facing left and (126, 98)
            // facing right.
            sx = x - 9;
        } else {
            sx = x + 26;
        }
        int sy = y - 2;
        spawnX = sx;
        spawnY = sy;
    }

    private void computeVelocity() {
        velY = 0;
        if (facing == 1) {
            velX = bulletSpeed;
            return;
        }
        velX = -bulletSpeed;
    }

    private void setBullet(int index) {
        if (index >= 0 && index < 6 && !bullets[index].alive) {
            bullets[index].alive = true;
            spawnX = 0;
            spawnY = 0;
            velX = 0;
            velY = 0;
            computeSpawn();
            computeVelocity();
            // The bullet is centred one velocity step behind the spawn point before setPosition
            // moves it onto the spawn point.
            bullets[index].centerAt(spawnX - velX, spawnY - velY);
            bullets[index].setVelocity(velX, velY);
            bullets[index].count = bulletLifetime;
            bullets[index].damage = 10;
            bullets[index].setPosition(spawnX, spawnY);
            if (facing == 0) {
                // Sprite frame 9 faces left and frame 8 faces right.
                bullets[index].drawFrame = 9;
                return;
            }
            bullets[index].drawFrame = 8;
        }
    }

    public final void shoot() {
        if (bodyLocked) {
            return;
        }
        // Input priority: a waiting pickup in view, then a live attachment in view, then a melee
        // swing with the held item, and only then a gun shot.
        for (int i = 0; i < GameState.pickups.length; i++) {
            if (World.overlapsView(GameState.pickups[i]) && GameState.pickups[i].isWaiting()) {
                GameState.pickups[i].activate();
                return;
            }
        }
        for (int i = 0; i < this.attachmentCount; i++) {
            if (World.overlapsView(this.attachments[i]) && attachments[i].alive) {
                try {
                    ((Trap) attachments[i]).tryTrigger();
                    return;
                } catch (Exception ex) {
                    ((Pickup) attachments[i]).activate();
                    ex.printStackTrace();
                    return;
                }
            }
        }
        if (null != heldItem) {
            setAction(4);
            // The held item is used up by a single swing.
            heldItem.alive = false;
            this.heldItem = null;
            return;
        }
        if (attacking) {
            return;
        }
        // Gun shots are refused in the air and while a shot is already pending.
        if (state == 1) {
            return;
        }
        if (action == 1) {
            return;
        }
        if (state == 2) {
            setState(3);
        }
        // The shot leaves on the third update: autoFire counts this down 2, 1, 0 before firing.
        fireCooldown = 3;
        setAction(1);
    }

    private void shoot(int index) {
        if (bodyLocked) {
            return;
        }
        if (index >= 6) {
            return;
        }
        setBullet(index);
        GameState.world.addPlayerShot(nodes[index]);
        System.out.println("fired gun");
        fireTimer = 0;
        // The shot frames are replaced at once by the crouch or stand frames, depending on state.
        setAnim(19);
        if (state == 4) {
            setAnim(2);
            return;
        }
        setAnim(0);
    }

    public final void throwGrenade() {
        // Only one grenade can be in flight, since the same Grenade object is reused.
        if (grenCount > 0 && !grenade.alive) {
            grenCount--;
            grenade.prepare();
            grenade.y = y;
            grenade.x = x;
            // prepare resets the box to 4x4, and it is then enlarged to 6x5 for the throw; count
            // 20 is the fuse length in updates.
            grenade.count = 20;
            grenade.width = 6;
            grenade.height = 5;
            grenade.dy = -14;
            if (facing == 0) {
                grenade.dx = -5;
            } else {
                grenade.dx = 5;
            }
            if (state == 4) {
                // A crouching throw starts 8 pixels lower with dy -11 instead of -14.
                grenade.y += 8;
                grenade.dy += 3;
            }
            GameState.world.addPlayerShot(grenadeNode);
            setAnim(8);
        }
    }

    public final void setAction(int action) {
        this.action = action;
        actionTicks = 0;
        switch (action) {
            case 1:
                System.out.println("Shoot!!");
                setAnim(4);
                if (state == 2) {
                    skid();
                    return;
                }
                break;
            case 2:
                if (state == 2) {
                    skid();
                }
                if (state == 4) {
                    // Kicking from a crouch stands the player up and records it in
                    // rangedAttacking, so updateAction can crouch again when the kick ends.
                    setState(0);
                    rangedAttacking = true;
                }
                setAnim(9);
                return;
            case 3:
                dx = 0;
                if (state == 3 || state == 4 || state == 2) {
                    setState(0);
                }
                // The hit reaction freezes input; finishAction releases it after two ticks.
                bodyLocked = true;
                setAnim(11);
                break;
            case 4:
                setAnim(5);
                if (state == 2) {
                    skid();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void updateAction() {
        actionTicks++;
        switch (action) {
            case 0:
                return;
            case 1:
                if (!bodyLocked) {
                    autoFire();
                    return;
                }
                break;
            case 2:
                // A kick lasts 3 ticks and a melee swing lasts 4.
                if (!bodyLocked && actionTicks >= 3) {
                    setAction(0);
                    if (this.rangedAttacking) {
                        crouch();
                        return;
                    }
                }
                break;
            case 3:
                // The hit reaction only ends while the body is still locked.
                if (bodyLocked && actionTicks >= 2) {
                    finishAction();
                }
                break;
            case 4:
                if (!bodyLocked && actionTicks >= 4) {
                    setAction(0);
                    if (this.rangedAttacking) {
                        crouch();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void finishAction() {
        // Health is checked only when the hit reaction ends, so damage taken in bounceOff leads to
        // death at that point.
        if (health > 0) {
            setAction(0);
            if (state != 1) {
                setState(0);
            }
            bodyLocked = false;
            if (attacking) {
                setAnim(10);
                return;
            }
        } else {
            setState(5);
        }
    }

    public final void setDamage(int amt) {
        // Damage is ignored while invulnerable, and dropping to zero health or below kills at
        // once.
        if (invulnerableTimer > 0) {
            return;
        }
        health -= amt;
        if (health <= 0) {
            setState(5);
        }
    }

    private void autoFire() {
        fireCooldown--;
        if (fireCooldown <= 0) {
            int i;
            if ((i = findFreeBullet()) == -1) {
                return;
            }
            shoot(i);
            // fireCooldown ends below zero, but the next shot resets it to 3 in shoot().
            fireCooldown--;
            setAction(0);
        }
    }

    public final void crouch() {
        if (!bodyLocked && (state == 2 || state == 0 || state == 3)) {
            rangedAttacking = false;
            setState(4);
        }
    }

    private void handleHits() {
        if (invulnerableTimer > 0) {
            return;
        }
        Node node;
        // Enemy shots are walked in the list's insertion order, from head.prev along the prev
        // links to tail.
        if ((node = GameState.world.enemyShots.head.prev) == null) {
            return;
        }
        int tempY = 0;
        int tempH = 0;
        boolean resize = false;
        // crouching shrinks the hit box to the lower 14 pixels
        if (state == 4 && 1 != action) {
            tempY = y;
            tempH = height;
            // For example, y 100 with height 24 becomes y 109 with height 14; the original values
            // are restored after the loop.
            y = y + (height - 1) - 14;
            height = 14;
            resize = true;
        }
        for (; node != GameState.world.enemyShots.tail; node = node.prev) {
            Mine mine;
            if ((mine = (Mine) node.value) == null) {
                return;
            }
            // Moving shots also get a swept test: the player's top-left point is checked against
            // the span the shot covered since its previous x.
            if (mine.dx < 0) {
                int sx = mine.x;
                int tx = mine.prevX - mine.width;
                int sy = mine.y;
                int ty = mine.y + mine.height;
                if (x >= sx && x <= tx && y >= sy && y <= ty) {
                    bounceOff(mine);
                } else if (overlaps(mine)) {
                    bounceOff(mine);
                }
            } else if (mine.dx > 0) {
                int sx = mine.prevX;
                int tx = mine.x + mine.width;
                int sy = mine.y;
                int ty = mine.y + mine.height;
                if (x >= sx && x <= tx && y >= sy && y <= ty) {
                    bounceOff(mine);
                } else if (overlaps(mine)) {
                    bounceOff(mine);
                }
            } else if (overlaps(mine)) {
                bounceOff(mine);
            }
        }
        if (resize) {
            y = tempY;
            height = tempH;
        }
    }

    public final void takeDamage(int dmg) {
        if (bodyLocked) {
            return;
        }
        // setAnim(18) restarts endCount from reloadTime, and a short two-tick invulnerability
        // follows unless a longer one is already running.
        if (health > 0 && state != 12) {
            setAnim(18);
            setDamage(dmg);
            if (!isInvulnerable() && state != 12) {
                setInvulnerable(2);
            }
        }
    }

    private void bounceOff(Mine mine) {
        if (bodyLocked) {
            return;
        }
        // The shot is reset at once, which makes a Grenade explode, and the player enters the hit
        // reaction.
        mine.reset();
        setAction(3);
        setAnim(11);
        if (health > 0) {
            // Health drops directly here without setDamage, so death is left to finishAction.
            health -= mine.damage;
        }
    }

    private void init(int initType) {
        switch (initType) {
            case 0:
                fireCooldown = 4;
                bulletSpeed = 7;
                setAnim(13);
                break;
            default:
                break;
        }
    }

    public final void setHeld(Sprite st) {
        this.heldItem = st;
        if (st != null) {
            // reloadTime is later copied into endCount when a melee swing starts.
            this.reloadTime = st.getOffset();
        }
    }

    public final void addAttachment(Sprite st) {
        // Only two attachments are kept; extra ones are dropped.
        if (attachmentCount >= 2) {
            return;
        }
        attachments[attachmentCount++] = st;
    }

    public final void leap() {
        if (!bodyLocked) {
            if (state == 1) {
                return;
            }
            // Leaping from a stand or a skid ends in a skid on landing.
            if (dx == 0 || state == 3) {
                skidOnLanding = true;
            }
            if (facing == 0) {
                // A leap runs one unit faster than walking, for example 4 when moveSpeed is 3.
                dx = -moveSpeed - 1;
            } else {
                dx = moveSpeed + 1;
            }
            setState(1);
            dy = GameState.world.jumpSpeed;
        }
    }

    private void moveWithVelocity() {
        // When grounded is false the move is made with dx zeroed, which gives the turn-in-place
        // tick from moveLeft and moveRight, and the speed is then restored.
        if (!grounded) {
            int savedDx = dx;
            dx = 0;
            move();
            dx = savedDx;
            grounded = true;
            return;
        }
        move();
    }

    private void setInvulnerable(int count) {
        if (count > 0) {
            invulnerableTimer = count;
            setAnim(16);
        }
    }

    public final void addGrenade() {
        grenCount++;
        if (grenCount > 99) {
            grenCount = 99;
        }
    }

    public final void heal(int amt) {
        health += amt;
        if (health > 8) {
            health = 8;
        }
    }

    public final void standUp() {
        if (!bodyLocked && state == 4) {
            setState(0);
        }
    }

    public final void clearAttachments() {
        attachmentCount = 0;
    }

    private boolean isInvulnerable() {
        if (invulnerableTimer > 0) {
            return true;
        }
        return false;
    }

    public final boolean isCrouching() {
        if (state == 4) {
            return true;
        }
        return false;
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics graphics) {
        if (visible) {
            Resources.getSheet(FRAMES[frameIndex]).drawTileAligned(graphics, draw_x + offsetX, draw_y + offsetY, facing, true);
        }
    }

    public final void animate() {
        System.out.println("player.body_x: " + x + " player.body_y: " + y);
        // x is clamped to 1..500 before the draw and camera positions are derived from it.
        if (x < 1) {
            x = 1;
        }
        if (x > 500) {
            x = 500;
        }
        anim_timer++;
        advanceAnimation();
        // With x = 100 and y = 50, the sprite is drawn at (95, 47) and the camera is given (84,
        // 42).
        int origin_x = x - 22;
        int origin_y = y - 8;
        draw_x = x - 5;
        draw_y = y - 3;
        GameState.camera.clampTo(origin_x + 16, origin_y, facing);
        // While animation 16 is active, visibility flips on each call, so the player blinks.
        if (anim_cycle && anim_timer > 0) {
            visible = !visible;
        }
    }

    private void advanceAnimation() {
        if (FRAMES == null) {
            FRAMES = standFrames;
        }
        // the death animation holds its last frame
        if (deathFrames == FRAMES && frameIndex == FRAMES.length - 1) {
            return;
        }
        frameIndex++;
        // The attack frames play once: past the last one they change to the one-frame stand list,
        // and the modulo below turns index 3 into 0.
        if (attackFrames == FRAMES && frameIndex == FRAMES.length) {
            FRAMES = standFrames;
        }
        frameIndex %= FRAMES.length;
        // A positive endCount runs endTime up to 20 and is then set to -1.
        if (endCount > 0) {
            if (endTime == 20) {
                endCount = -1;
                endTime = 0;
                return;
            }
            endTime++;
        }
    }

    public final void setAnim(int frame) {
        switch (frame) {
            case 0:
                anim_loop = false;
                FRAMES = standFrames;
                return;
            case 1:
                anim_loop = true;
                FRAMES = runFrames;
                return;
            case 2:
                anim_loop = false;
                FRAMES = crouchFrames;
                return;
            case 3:
                anim_loop = false;
                FRAMES = jumpFrames;
                return;
            case 4:
                switch (state) {
                    case 0:
                    case 3:
                    case 4:
                        FRAMES = shootFrames;
                        anim_loop = true;
                        return;
                    case 1:
                        anim_loop = false;
                        FRAMES = jumpFrames;
                        return;
                    default:
                        return;
                }
            case 5: {
                anim_loop = true;
                FRAMES = attackFrames;
                int step = 5;
                // This test is always true just after the assignment, so a swing always shifts x
                // by 10 toward facing.
                if (attackFrames == FRAMES) {
                    step = 10;
                }
                if (facing == 0) {
                    x -= step;
                } else {
                    x += step;
                }
                endCount = reloadTime;
                return;
            }
            case 8:
                if (state != 2) {
                    anim_loop = false;
                    return;
                }
                return;
            case 9:
                anim_loop = true;
                FRAMES = kickFrames;
                return;
            case 11:
                anim_loop = true;
                FRAMES = hitFrames;
                return;
            case 12:
                anim_loop = true;
                // Only the death frames restart at index 0; other switches rely on the modulo in
                // advanceAnimation to keep frameIndex in range.
                frameIndex = 0;
                FRAMES = deathFrames;
                return;
            case 15:
                return;
            case 16:
                anim_cycle = true;
                return;
            case 17:
                visible = true;
                anim_cycle = false;
                return;
            case 18:
                endCount = reloadTime;
                return;
            case 19:
                anim_loop = true;
                FRAMES = shootFrames;
                return;
            default:
                return;
        }
    }

    public final void setLivesAndHealth(int livesVal, int healthVal, int grenadesVal, int scoreVal) {
        health = healthVal;
        lives = livesVal;
        this.grenCount = grenadesVal;
        score = scoreVal;
        // Calling init(0) again restores the fire cooldown and bullet speed.
        init(0);
    }
}
