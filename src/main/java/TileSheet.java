/*
 * Draws single tiles from a sheet laid out as a grid. The cell size is the image size divided by
 * the column and row counts. Each draw clips to one cell and offsets the whole image so that the
 * chosen cell lands at the target point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {
    private Image image;
    public int tileWidth;
    public int tileHeight;
    private int columns;
    private int groundY = 28;

    public TileSheet(Image img, int cols, int rows) {
        this.image = img;
        this.columns = cols;
        this.tileWidth = img.getWidth() / cols;
        this.tileHeight = img.getHeight() / rows;
    }

    public final void drawTile(Graphics g, int x, int y, int index) {
        g.setClip(x, y, this.tileWidth, this.tileHeight);
        // With 4 columns of 16x16 tiles, index 6 is column 2, row 1, so the sheet is drawn at (x -
        // 32, y - 16). Anchor 20 is TOP | LEFT.
        g.drawImage(this.image, x - this.tileWidth * (index % this.columns), y - this.tileHeight * (index / this.columns), 20);
    }

    public final void drawTileClipped(Graphics g, int x, int y, int index, int clipX, int clipY, int clipW, int clipH) {
        // The clip starts clipX, clipY inside the tile and never grows past one cell, so only part
        // of the tile can show.
        g.setClip(x + clipX, y + clipY, Math.min(this.tileWidth, clipW), Math.min(this.tileHeight, clipH));
        g.drawImage(this.image, x - this.tileWidth * (index % this.columns), y - this.tileHeight * (index / this.columns), 20);
    }

    public final void drawTileAligned(Graphics g, int x, int y, int index, boolean bottomAligned) {
        if (bottomAligned) {
            // Bottom alignment moves the tile down by groundY - tileHeight, so its lower edge sits
            // 28 units below y. A tile 16 high is drawn at y + 12.
            g.setClip(x, y + (this.groundY - this.tileHeight), this.tileWidth, this.tileHeight);
            g.drawImage(this.image, x - this.tileWidth * (index % this.columns), y + (this.groundY - this.tileHeight) - this.tileHeight * (index / this.columns), 20);
        } else {
            g.setClip(x, y, this.tileWidth, this.tileHeight);
            g.drawImage(this.image, x - this.tileWidth * (index % this.columns), y - this.tileHeight * (index / this.columns), 20);
        }
    }
}
