import javax.microedition.lcdui.Graphics;

/**
 * Draws the visible part of a row-major tile grid held in GameState.tiles through a screen
 * viewport.
 */
public final class TileLayer {

    public int[] originX = null;
    public int[] originY = null;

    public int tileCount;
    public int columns;
    public int rows;

    public TileSheet tileset = null;
    public int tileWidth = 0;
    public int tileHeight = 0;

    public int viewLeft;
    public int viewRight;
    public int viewTop;
    public int viewBottom;

    public int viewWidth;
    public int viewHeight;

    // Height of the current row slice
    public int rowSpan;

    // Width of the current column slice
    public int colSpan;

    public int worldX;
    public int worldY;

    public int drawX = 0;
    public int drawY = 0;

    public int startCol;
    public int startRow;

    public Marker currentTile;
    public Marker[] tileMap = GameState.tiles;

    /**
     * Shift binds looser than addition, so this is (worldX + viewWidth) / 16. It is zero here and
     * is recomputed in drawMap.
     */
    public int lastCol = worldX + viewWidth >> 4;
    public int lastRow = worldY + viewHeight >> 4;

    public int mapIndex;
    public int tileX;
    public int tileY;
    public int remaining;

    public TileLayer(int tileCount, int columns, int rows) {
        this.tileCount = tileCount;
        this.columns = columns;
        this.rows = rows;
    }

    public final void allocate() {
        // Replaces the shared map array. Its entries stay null until filled, and drawMap reads
        // every visible one.
        GameState.tiles = new Marker[tileCount];
        originX = new int[tileCount];
        originY = new int[tileCount];
    }

    public final void setTileset(TileSheet sheet) {
        this.tileset = sheet;
        this.tileWidth = sheet.tileWidth;
        this.tileHeight = sheet.tileHeight;
    }

    public final void setOrigin(int x, int y, int i) {
        originX[i] = x;
        originY[i] = y;
    }

    public final void drawMap(Graphics g) {
        // World position of the view's top-left corner
        worldX = originX[0];
        worldY = originY[0];
        // Starting screen pixels for this view
        drawX = 0;
        drawY = 0;
        // First visible tile column and row
        startCol = worldX >> 4;
        startRow = worldY >> 4;

        tileMap = GameState.tiles;
        // Set end boundaries
        lastCol = (worldX + viewWidth) >> 4;
        lastRow = (worldY + viewHeight) >> 4;
        // Set end boundary at map edge
        if (lastCol > columns - 1) {
            lastCol = columns - 1;
        }
        if (lastRow > rows - 1) {
            lastRow = rows - 1;
        }
        // Index of the first tile in the starting row
        mapIndex = startRow * columns;

        // Render rows
        remaining = viewHeight - drawY;
        for (int py = startRow; py <= lastRow; py++) {
            // Set new row offset for tiles
            tileY = worldY % tileHeight;
            remaining = viewHeight - drawY;
            // Near the bottom of the view, clip the row height
            if (remaining > tileHeight) {
                rowSpan = tileHeight - tileY;
            } else {
                rowSpan = remaining;
            }
            // Render columns
            for (int tx = startCol; tx <= lastCol; tx++) {
                // Set new column offset
                tileX = worldX % 16;
                // Near the right edge of the view, clip the column width
                int widthLeft;
                if ((widthLeft = viewWidth - drawX) > tileWidth) {
                    colSpan = tileWidth - tileX;
                } else {
                    colSpan = widthLeft;
                }
                // The index is row * columns + column.
                currentTile = tileMap[mapIndex + tx];
                // Ends the row once a tile would start past the screen's right or bottom edge.
                if (drawX + viewLeft - tileX >= GameCanvas.screenWidth || drawY + viewTop - tileY >= GameCanvas.screenHeight) break;
                // Negative tile values are empty and draw nothing.
                if (currentTile.value >= 0) {
                    this.tileset.drawTileClipped(g, drawX + viewLeft - tileX, drawY + viewTop - tileY, currentTile.value, tileX, tileY, colSpan, rowSpan);
                }
                worldX += colSpan;
                drawX += colSpan;
            }
            // Advance to the next row
            worldY += rowSpan;
            drawY += rowSpan;
            worldX = originX[0];
            drawX = 0;
            mapIndex += columns;
        }
    }

    public static void setTileMap(Marker[] tiles) {
        GameState.tiles = tiles;
    }

    public final void setViewport(int viewLeft, int viewUp, int viewRight, int viewDown) {
        this.viewLeft = viewLeft;
        this.viewRight = viewRight;
        this.viewTop = viewUp;
        this.viewBottom = viewDown;
        // Inclusive bounds, so the size is one past the difference
        viewWidth = this.viewRight - this.viewLeft + 1;
        viewHeight = this.viewBottom - this.viewTop + 1;
    }

}
