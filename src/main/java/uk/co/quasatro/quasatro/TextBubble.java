/*
 * Shows a line of text that rises toward smaller y at 10 units per 1000 elapsed, and deletes
 * itself from the game state once more than 2000 has elapsed. The box used by contains is a fixed
 * 303 by 101 rather than measured from the text, and draw places the text by scale and centre like
 * the other effects.
 */
package uk.co.quasatro.quasatro;

import com.b.font.Scene;

public class TextBubble {
    private double x;
    private double y;
    private String text;
    private int width = 303;
    private int height = 101;
    private int elapsed = 0;
    private int velocityY = -10;
    private int lifetime = 2000;
    private int fontId;
    private int color;

    public TextBubble(int x, int y, String text, int color) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.fontId = R.string.AudiowideFont;
        this.color = color;
    }

    public final boolean contains(int boxLeft, int boxRight, int boxBottom, int boxTop) {
        return this.x + this.width >= boxLeft && this.x <= boxRight && this.y + this.height >= boxBottom && this.y <= boxTop;
    }

    public final void draw(Scene spriteBatch, float scale, float centerX, float centerY) {
        int scaledX = (int)(this.x * scale - centerX);
        int scaledY = (int)(this.y * scale - centerY);
        spriteBatch.draw(this.fontId, this.text, scaledX, scaledY, this.color);
    }

    public final void update(long elapsed, GameState state) {
        this.elapsed = (int)(this.elapsed + elapsed);
        if (this.elapsed > this.lifetime) {
            state.deleteObject(this);
        }
        // The text still moves in the call that deletes it.
        this.y += (double)elapsed * this.velocityY / 1000.0;
    }
}
