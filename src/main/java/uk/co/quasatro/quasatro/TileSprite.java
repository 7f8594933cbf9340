/*
 * Holds one tile image: the part of a texture to copy, and where to draw it relative to a screen
 * point. draw passes both to the scene. Sprites sort by tile number, lowest first.
 */
package uk.co.quasatro.quasatro;

import android.graphics.Rect;

import com.b.font.Scene;

public final class TileSprite implements Comparable {
    private Rect bounds;
    int number;
    private int resourceId;
    private Rect drawBounds;

    @Override
    public final int compareTo(final Object another) {
        final TileSprite sprite = (TileSprite) another;
        if (number < sprite.number) {
            return -1;
        } else if (number > sprite.number) {
            return 1;
        } else {
            return 0;
        }
    }

    public TileSprite(final int tileNumber, final int textureX, final int textureY, final int width, final int height,
                      final int xOffset, final int yOffset, final int xVisible, final int yVisible, final int textureId) {
        number = tileNumber;
        bounds = new Rect(textureX, textureY, textureX + width, textureY + height);
        // Puts the visible point (xVisible, yVisible) at the screen position, moved by the
        // offsets. A 64x64 tile with visible point (32, 48) and no offset gets (-32, -48, 32, 16).
        drawBounds = new Rect(
                -xVisible + xOffset, -yVisible + yOffset, width - xVisible + xOffset, height - yVisible + yOffset);
        resourceId = textureId;
    }

    public final void draw(final Scene spriteBatch, final int screenX, final int screenY, final float scaleX, final float scaleY, final int rotation) {
        spriteBatch.drawSprite(resourceId, bounds, screenX, screenY, drawBounds, rotation, scaleX, scaleY);
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final Rect getDrawBounds() {
        return drawBounds;
    }
}
