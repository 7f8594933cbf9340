/*
 * Animates one puff that drifts, spins and shrinks from full size to nothing, then deletes itself
 * from the game state. update moves it and sets its size, while draw renders frame 0 of its
 * animation at that size and rotation.
 */
package uk.co.quasatro.quasatro;

import com.b.font.Scene;

public class Particle {
    private String imageName;
    private float x = 0.0f;
    private float y = 0.0f;
    /**
     * Width and height stay 0, so contains only checks whether the particle's corner point lies in
     * the box.
     */
    private int width = 0;
    private int height = 0;
    private int velocityX;
    private int velocityY;
    private float rotation = 0.0f;
    private int spin;
    private float age = 0.0f;
    private int growth;
    /**
     * size stays 0 until the first update, so a draw before then renders at zero scale.
     */
    private float size;
    private float lifetime;

    public Particle(String id, int posX, int posY) {
        this.imageName = id;
        this.x = posX;
        this.y = posY;
        // Truncation toward zero leaves velocities and spin as whole numbers from -7 to 7 per 1000
        // elapsed; growth comes out from 15 to 22.
        this.velocityX = (int)(Math.random() * 15.0 - 7.5);
        this.velocityY = (int)(Math.random() * 15.0 - 7.5);
        this.spin = (int)(Math.random() * 15.0 - 7.5);
        this.growth = (int)(Math.random() * 7.5 + 15.0);
        this.lifetime = 100.0f;
    }

    public final boolean contains(int boxLeft, int boxRight, int boxBottom, int boxTop) {
        return this.x + this.width >= boxLeft && this.x <= boxRight && this.y + this.height >= boxBottom && this.y <= boxTop;
    }

    public final void draw(Scene spriteBatch, float scale, float centerX, float centerY) {
        int scaledX = (int)(this.x * scale - centerX);
        int scaledY = (int)(this.y * scale - centerY);
        GameData.getAnimation(this.imageName).frameAtTime(0).draw(spriteBatch, scaledX, scaledY, this.size * scale, this.size * scale, (int)this.rotation);
    }

    public final void update(long elapsed, GameState state) {
        this.x = this.x + (float)this.velocityX * (float)elapsed / 1000.0f;
        this.y = this.y + (float)this.velocityY * (float)elapsed / 1000.0f;
        this.rotation += (float)this.spin * (float)elapsed / 1000.0f;
        this.age += (float)this.growth * (float)elapsed / 1000.0f;
        // Size falls linearly: growth 20 against lifetime 100 reaches 0 after 5000 of elapsed
        // time, and the range of growth values gives lives from about 6700 down to about 4500.
        this.size = (float)(1.0 - this.age / this.lifetime);
        if (this.size <= 0.0f) {
            state.deleteObject(this);
        }
    }
}
