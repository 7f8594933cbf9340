package uk.co.quasatro.quasatro;

/**
 * Mutable holder for the motion, fade and scale state of one animated item; fields are read and
 * written directly.
 */
public final class MotionParams
{
	public boolean	active;
	int		frameCount;
	public boolean	visible;
	float    startX;
	float    startY;
	float    rotation;
	float    pivotX;
	float    scaleX;
	float    scaleY;
	float    offsetX;
	float    offsetY;
	float    accelX;
	float    accelY;
	float    speedX;
	float    speedY;
	float    sizeX;
	float    sizeY;
	int				repeatCount;
	float	    	fadeSpeed;
	boolean	    	looping;
    float    friction;
    int				delay;
	float	    	rotationSpeed;
	int		    	colorIndex;
    float    endX;
    float    endY;
    /**
     * Defaults; every other field starts at Java's zero, false or null.
     */
    public float    dampingRatio = 0.5f;
    public float    bounceOffset = -0.2f;
    float			alpha;
    int levelIndex;
}
