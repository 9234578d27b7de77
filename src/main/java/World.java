/**
 * Per-level simulation container. Constructing it sets movement constants, replaces
 * GameState.player with a new Player bound to this world, and creates the shot, hazard and shared
 * recycled lists. updateAll runs one step: it clears what the player holds or carries, updates the
 * player, updates and prunes the shot lists, then updates hazard and recycled sprites, letting
 * each on-screen sprite attach to or be held by the player. The static helpers read GameState, so
 * they describe the current level whichever World calls them.
 */
public final class World {

    public int maxFallSpeed;
    public int wallCount;
    public int jumpSpeed;
    public int gravity;
    public NodeList enemyShots;
    public NodeList playerShots;
    /**
     * Static, so each new World replaces the list that recycle appends to.
     */
    public static NodeList recycled;
    public NodeList hazards;

    public World(int gravity) {
        maxFallSpeed = 8;
        wallCount = 0;
        jumpSpeed = -15;
        this.gravity = gravity;
        GameState.player = new Player(0, 0, this);
        maxFallSpeed = 8;
        wallCount = 0;
        jumpSpeed = -15;
        enemyShots = new NodeList();
        playerShots = new NodeList();
        recycled = new NodeList();
        hazards = new NodeList();
    }

    public final void updateAll() {
        // Held and attached sprites are cleared here and rebuilt during updateSprites, so they
        // reflect only this step's contacts.
        GameState.player.setHeld(null);
        GameState.player.clearAttachments();
        GameState.player.update();
        updateList(playerShots);
        updateList(enemyShots);
        updateSprites(hazards);
        updateSprites(recycled);
        removeInactive();
    }

    public static Span getPlatform(int index) {
        return GameState.platforms[index];
    }
    public static Player getPlayer() {
        return GameState.player;
    }

    public static Wall getWall(int index) {
        return GameState.walls[index];
    }

    private static void updateList(NodeList list) {
        Mine item;
        // Walks by prev links from head.prev until reaching tail. The next node is taken before a
        // removal, so unlinking does not break the walk. Items are cast to Mine, so these lists
        // must hold only Mine objects.
        Node cursor = list.head.prev;
        while (cursor != list.tail) {
            item = (Mine) cursor.value;
            item.update();
            if (!item.alive) {
                Node target = cursor;
                cursor = cursor.prev;
                list.remove(target);
                continue;
            }
            cursor = cursor.prev;
        }
    }

    public final void addEnemyShot(Node node) {
        Mine item = (Mine) node.value;
        item.alive = true;
        enemyShots.append(node);
    }

    public final void addPlayerShot(Node node) {
        Mine item = (Mine) node.value;
        item.alive = true;
        playerShots.append(node);
    }

    /**
     * Marks the sprite alive and appends its own listNode to the hazard list.
     */
    public final void addHazard(Sprite sprite) {
        sprite.alive = true;
        hazards.append(sprite.listNode);
    }

    /**
     * Sweeps only the player shot list, removing items that died after updateList ran.
     */
    private void removeInactive() {
        Mine item;
        Node cursor = playerShots.head.prev;
        while (cursor != playerShots.tail) {
            if (!(item = (Mine) cursor.value).alive) {
                Node target = cursor;
                cursor = cursor.prev;
                playerShots.remove(target);
                continue;
            }
            cursor = cursor.prev;
        }
    }

    public static void recycle(Sprite sprite) {
        // Sprites without a list node are ignored.
        if (sprite.listNode != null) {
            sprite.alive = true;
            recycled.append(sprite.listNode);
        }
    }

    private void updateSprites(NodeList list) {
        Sprite sprite;
        Node cursor = list.head.prev;
        while (cursor != list.tail) {
            // A node with no value ends the whole pass for this step.
            if ((sprite = (Sprite) cursor.value) == null) {
                return;
            }
            if (!sprite.alive) {
                Node target = cursor;
                if ((cursor = cursor.prev) != target && target != null) {
                    list.remove(target);
                }
                continue;
            }
            sprite.update();
            // Off-screen sprites are still updated but skip the attach and hold checks. If one
            // dies in update, it is removed at the top of the next pass.
            if (sprite.x + GameState.player.offsetX >= GameCanvas.screenWidth
                    || sprite.y + GameState.player.offsetY >= GameCanvas.screenHeight
                    || sprite.x + GameState.player.offsetX <= 0
                    || sprite.y + GameState.player.offsetY <= 0) {
                cursor = cursor.prev;
                continue;
            }
            if (sprite.moved) {
                engage(sprite);
            }
            if (sprite.collidable) {
                triggerNear(sprite);
            }
            // update or the checks above may kill the sprite, so liveness is tested again before
            // moving on.
            if (!sprite.alive) {
                Node target = cursor;
                if ((cursor = cursor.prev) != target && target != null) {
                    list.remove(target);
                }
                continue;
            }
            cursor = cursor.prev;
        }
    }

    /**
     * True when the sprite shares rows with the player's box and lies in a horizontal band on the
     * facing side. With facing 0 the band runs from netReach - 1 pixels left of the player to its
     * right edge; otherwise it runs from the player's left edge to netReach - 1 pixels past its
     * right edge.
     */
    public static boolean overlapsView(Sprite sprite) {
        int spriteBottom = sprite.y + (sprite.height - 1);
        if (spriteBottom < GameState.player.y) {
            return false;
        }
        int playerBottom = GameState.player.y + (GameState.player.height - 1);
        if (sprite.y > playerBottom) {
            return false;
        }
        if (GameState.player.facing == 0) {
            int playerRight = GameState.player.x + (GameState.player.width - 1);
            if (sprite.x > playerRight) {
                return false;
            }
            int viewLeft = GameState.player.x - (GameState.player.netReach - 1);
            int spriteRight = sprite.x + (sprite.width - 1);
            if (spriteRight < viewLeft) {
                return false;
            }
        } else {
            int spriteRight = sprite.x + (sprite.width - 1);
            if (spriteRight < GameState.player.x) {
                return false;
            }
            int viewRight = GameState.player.x + (GameState.player.width - 1) + (GameState.player.netReach - 1);
            if (sprite.x > viewRight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like overlapsView, but with margin in place of netReach, and margin is also added to both
     * vertical checks. For example, a player at x 100, width 10, facing other than 0, with margin
     * 8 accepts sprites that start at x 118 or less and end at x 100 or more.
     */
    public static boolean inRange(Sprite sprite, int margin) {
        int spriteBottom = sprite.y + (sprite.height - 1) + margin;
        if (spriteBottom < GameState.player.y) {
            return false;
        }
        int playerBottom = GameState.player.y + (GameState.player.height - 1) + margin;
        if (sprite.y > playerBottom) {
            return false;
        }
        if (GameState.player.facing == 0) {
            int playerRight = GameState.player.x + (GameState.player.width - 1);
            if (sprite.x > playerRight) {
                return false;
            }
            int viewLeft = GameState.player.x - 1 - margin;
            int spriteRight = sprite.x + (sprite.width - 1);
            if (spriteRight < viewLeft) {
                return false;
            }
        } else {
            int spriteRight = sprite.x + (sprite.width - 1);
            if (spriteRight < GameState.player.x) {
                return false;
            }
            int viewRight = GameState.player.x + (GameState.player.width - 1) + (margin - 1) + 0x2;
            if (sprite.x > viewRight) {
                return false;
            }
        }
        return true;
    }

    private void triggerNear(Sprite sprite) {
        // The sprite's own range is the margin, and each in-range sprite calls setHeld in list
        // order.
        if (inRange(sprite, sprite.range)) {
            GameState.player.setHeld(sprite);
        }
    }

    private void engage(Sprite sprite) {
        // At most two attachments are added; further overlapping sprites are skipped.
        if (overlapsView(sprite) && GameState.player.attachmentCount < 2) {
            GameState.player.addAttachment(sprite);
        }
    }
}
