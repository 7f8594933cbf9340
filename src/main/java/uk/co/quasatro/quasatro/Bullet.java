/*
 * Moves a short-lived sprite from its start point along a heading, slowing it by drag, and deletes
 * it from the game state once its timer passes its duration. update advances the timer and
 * position. draw picks the animation frame by the elapsed fraction of the duration, and contains
 * tests overlap with a box.
 */
package uk.co.quasatro.quasatro;

import com.b.font.Scene;

public class Bullet {
    private double x;
    private double y;
    private int angle;
    private float scaleX;
    private float scaleY;
    private String imageName;
    private int width;
    private int height;
    private int duration;
    private int timer = 0;
    private double velocityX;
    private double velocityY;
    private float drag;

    public Bullet(String id, int posX, int posY, int dir, float scaleX, float scaleY, int dur, int bulletSpeed, float drag) {
        this.x = posX;
        this.y = posY;
        this.angle = dir;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.imageName = id;
        // Width and height come from the animation's largest frame and are read once here.
        this.width = GameData.getAnimation(id).getMaxWidth();
        this.height = GameData.getAnimation(id).getMaxHeight();
        this.duration = dur;
        this.drag = drag;
        // The heading is in degrees: 0 moves toward smaller y and 90 toward larger x. For example,
        // speed 200 at 90 gives velocity (200, 0), because the cosine term truncates to 0.
        this.velocityX = (int)(MathUtil.sinDegrees(dir) * bulletSpeed);
        this.velocityY = (int)(-(MathUtil.cosDegrees(dir) * bulletSpeed));
    }

    public final boolean contains(int boxLeft, int boxRight, int boxBottom, int boxTop) {
        return this.x + this.width >= boxLeft && this.x <= boxRight && this.y + this.height >= boxBottom && this.y <= boxTop;
    }

    public final void draw(Scene spriteBatch, float scale, float centerX, float centerY) {
        int scaledX = (int)(this.x * scale - centerX);
        int scaledY = (int)(this.y * scale - centerY);
        GameData.getAnimation(this.imageName).frameAtFraction((float)this.timer / (float)this.duration).draw(spriteBatch, scaledX, scaledY, this.scaleX * scale, this.scaleY * scale, this.angle);
    }

    public final void update(long elapsed, GameState state) {
        this.timer = (int)(this.timer + elapsed);
        // The bullet still moves in the call that deletes it.
        if (this.timer > this.duration) {
            state.deleteObject(this);
        }
        this.x += elapsed * this.velocityX / 1000.0;
        this.y += elapsed * this.velocityY / 1000.0;
        // Each call scales velocity by 1 - drag*elapsed/1000, so drag 0.9 over 100 gives 0.91. The
        // factor goes negative once drag*elapsed exceeds 1000.
        this.velocityX *= 1.0f - this.drag * elapsed / 1000.0f;
        this.velocityY *= 1.0f - this.drag * elapsed / 1000.0f;
    }
}
