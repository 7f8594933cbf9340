package uk.co.quasatro.quasatro;

/**
 * Runs one tap selection away from the UI thread, using the renderer as it is at run time.
 */
final class TapThread extends Thread {
    private final float touchX;
    private final float touchY;
    final StarmapScreen screen;
    /**
     * Creates a thread that passes the given tap position to the starmap.
     */
    TapThread(StarmapScreen screen, float x, float y) {
        super();
        this.screen = screen;
        this.touchX = x;
        this.touchY = y;
    }

    @Override
    public void run() {
        screen.starmap.tapAt(touchX, touchY);
    }
}
