/*
 * Runs the game loop on its own thread and calls Gameplay.update with a frame time that is clamped
 * and then scaled. After each update the loop waits while paused. setRunning(false) ends the loop
 * at its next check, and pause and resumeLoop talk to the loop through pauseLock.
 */
package uk.co.quasatro.quasatro;

import android.os.SystemClock;

public final class GameLoopThread extends Thread {
    private Gameplay gameplay;
	private long lastFrameTime;
	private int maxFps;
	private int minFps;
	private int nanosPerMillis;
	private int minFrameMillis;
	private int maxFrameMillis;
	private volatile boolean running = false;
	private Object pauseLock = new Object();
	private boolean paused;
    private float speedScale;

    public GameLoopThread(final Gameplay gameplay, final float speedMultiplier) {
		this.gameplay = gameplay;
		nanosPerMillis = 1000000;
		minFps = 15;
		maxFps = 40;
		// Integer division makes these 1000/15 = 66 ms and 1000/40 = 25 ms.
		maxFrameMillis = 1000 / minFps;
		minFrameMillis = 1000 / maxFps;
        speedScale = speedMultiplier;
	}
	
	public final void setRunning(final boolean running) {
		this.running = running;
	}
	
	@Override
	public final void run() {
		GameLog.debug("GameLoopThread", "GameLoopThread started...");
		long frameMillis;
		while (running) {
			// lastFrameTime starts at 0, so the first frame's elapsed time is huge and is cut down
			// to maxFrameMillis.
			frameMillis = System.nanoTime() / nanosPerMillis - lastFrameTime;
			if (frameMillis > maxFrameMillis) {
				frameMillis = maxFrameMillis;
			} else if (frameMillis < minFrameMillis) {
				SystemClock.sleep(minFrameMillis - frameMillis);
				frameMillis = minFrameMillis;
			}
			lastFrameTime = System.nanoTime() / nanosPerMillis;
			// With speedScale 2.0, a 25 ms frame moves the game forward 50 ms.
			gameplay.update((long) (frameMillis * speedScale));
            synchronized (pauseLock) {
                // Blocks after the update until resumeLoop() notifies; the loop re-checks paused to
                // cope with spurious wakeups and interrupts.
                while (paused) {
                    try {
                        pauseLock.wait();
                    } catch (final InterruptedException ignored) {
                    }
                }
            }
		}
	}

    public final boolean isPaused() {
        return paused;
    }

	/**
	 * Pausing only takes hold after the current update, so one more update can run after this
	 * call.
	 */
	public final void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
	}
	
	public final void resumeLoop() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
	}

	public final boolean isRunning() {
		return running;
	}

    public final void setSpeedScale(final float speedScale) {
        this.speedScale = speedScale;
    }
}
