/*
 * Turns an explosion's settings into fixed speed ranges, durations, a spark size and drag values
 * for each kind of piece, all stored in public fields that are read directly.
 */
package uk.co.quasatro.quasatro;

/**
 * Holds an explosion's pieces. The speeds are scaled by speedScale and the durations by durationScale;
 * results are truncated to int, so small multipliers can round down to zero.
 */
public final class Tuning {
    public float size;
    public int cloudCount;
    public int lumpCount;
    public int sparkCount;
    public int puffCount;
    /**
     * The arc bounds, counts and offsets are stored exactly as given.
     */
    public int arcStart;
    public int arcEnd;
    public boolean hasCoreExplosion;
    public int offsetX;
    public int offsetY;
    public int cloudMinSpeed;
    public int cloudMaxSpeed;
    public int lumpMinSpeed;
    public int lumpMaxSpeed;
    public int sparkMinSpeed;
    public int sparkMaxSpeed;
    public int puffMinSpeed;
    public int puffMaxSpeed;
    public int cloudDuration;
    public int lumpDuration;
    public int sparkDuration;
    public int coreDuration;
    public int puffDuration;
    public float sparkSize;
    public float cloudDrag;
    public float lumpDrag;
    public float puffDrag;

    public Tuning(float size, boolean hasCoreExplosion, int cloudCount, int lumpCount, int sparkCount, int puffCount, int arcStart, int arcEnd, float speedScale, float durationScale, int offsetX, int offsetY) {
        this.size = size;
        this.cloudCount = cloudCount;
        this.lumpCount = lumpCount;
        this.sparkCount = sparkCount;
        this.puffCount = puffCount;
        this.arcStart = arcStart;
        this.arcEnd = arcEnd;
        this.hasCoreExplosion = hasCoreExplosion;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Example with speedScale 0.5: clouds 15 to 25, lumps 25 to 70, sparks 10 to 15 and puffs
        // 5 to 10.
        this.cloudMinSpeed = (int)(30.0f * speedScale);
        this.cloudMaxSpeed = (int)(50.0f * speedScale);
        this.lumpMinSpeed = (int)(50.0f * speedScale);
        this.lumpMaxSpeed = (int)(140.0f * speedScale);
        this.sparkMinSpeed = (int)(20.0f * speedScale);
        this.sparkMaxSpeed = (int)(30.0f * speedScale);
        this.puffMinSpeed = (int)(10.0f * speedScale);
        this.puffMaxSpeed = (int)(20.0f * speedScale);
        // Example with durationScale 2: clouds 3400, lumps 1500, sparks and the core 1200 each,
        // and puffs 1600.
        this.cloudDuration = (int)(1700.0f * durationScale);
        this.lumpDuration = (int)(750.0f * durationScale);
        this.sparkDuration = (int)(600.0f * durationScale);
        this.coreDuration = (int)(600.0f * durationScale);
        this.puffDuration = (int)(800.0f * durationScale);
        // Spark size follows size, while the three drag values are fixed and ignore both scales.
        this.sparkSize = 0.7f * size;
        this.cloudDrag = 0.9f;
        this.lumpDrag = 1.2f;
        this.puffDrag = 0.15f;
    }
}
