/*
 * Draws a placement grid that can be switched off. It draws a vertical line for each visible
 * column, a horizontal line for each visible row, and a highlighted cell around each grid point
 * where the local player could place a node. The on/off setting is read from SaveData once, in the
 * constructor.
 */
package uk.co.quasatro.quasatro;

import android.graphics.Rect;

import com.b.font.Scene;

public final class GridRenderer {

    Rect topLineRect;
    Rect bottomLineRect;
    Rect cellRect;
    boolean gridEnabled;

    public GridRenderer() {
        // These are source rectangles inside the grid texture.
        topLineRect = new Rect(0, 52, 64, 55);
        cellRect = new Rect(0, 0, 51, 51);
        bottomLineRect = new Rect(0, 56, 64, 59);
        gridEnabled = SaveData.isGridEnabled();
    }

    public final void drawGrid(final Scene spriteBatch, final int zoom, final int screenXOffset, final int screenYOffset,
                               final int firstX, final int lastX, final int firstY, final int lastY,
                               final GameState gameState) {
        if (gridEnabled) {
            int screenX;
            int screenY;
            final Rect targetRect = new Rect();
            // The column and row ranges do not include lastX and lastY.
            for (int i = firstX; i < lastX; i++) {
                screenX = i * zoom - screenXOffset;
                spriteBatch.draw(R.drawable.grid, topLineRect, screenX, 0, screenX, spriteBatch.getHeight(), 3);
                for (int j = firstY; j < lastY; j++) {
                    // Horizontal lines are drawn only in the first column's pass, so each row gets
                    // exactly one line.
                    if (i == firstX) {
                        screenY = j * zoom - screenYOffset;
                        spriteBatch.draw(R.drawable.grid, topLineRect, 0, screenY, spriteBatch.getWidth(), screenY, 3);
                    }
                    if (gameState.canPlaceNode(i, j, true, false, gameState.getLocalPlayer())) {
                        // Each cell is centred on its grid point. With zoom 40 and offset 10, i =
                        // 3 spans x from 90 to 130.
                        targetRect.set((int) (zoom * (i - 0.5) - screenXOffset), (int) (zoom * (j - 0.5) - screenYOffset),
                                (int) ((i + 0.5) * zoom - screenXOffset), (int) ((j + 0.5) * zoom - screenYOffset));
                        spriteBatch.drawTexture(R.drawable.grid, cellRect, targetRect);
                    }
                }
            }
        }
    }
}
