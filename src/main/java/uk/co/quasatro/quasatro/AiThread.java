/*
 * Runs the game's AI on its own thread. Each pass sleeps, measures the milliseconds since the last
 * step, clamps them to a range and hands the scaled value to Gameplay.updateAi. setRunning(true)
 * must be called before start, because the loop exits as soon as running is false. pause and
 * resumeLoop share pauseLock with the loop, which blocks after a step while paused is set.
 */
package uk.co.quasatro.quasatro;

import android.os.SystemClock;

public final class AiThread extends Thread {
    /**
     * Volatile, so a change from another thread is seen at the loop's next check. A paused thread
     * only reaches that check after resumeLoop wakes it.
     */
    private volatile boolean running = false;
    private Gameplay gameplay;
    private int nanosPerMilli;
    private int minUpdateRate;
    private int maxUpdateRate;
    private int minStepMillis;
    private int maxStepMillis;
    /**
     * Milliseconds at the last step; it starts at 0, so the first step is clamped to the longest
     * step.
     */
    private long lastTickMillis;
    private Object pauseLock = new Object();
    private boolean paused;
    private float speedFactor;

    public AiThread(Gameplay _gameplay, float _speedFactor) {
        this.gameplay = _gameplay;
        // Priority 4 is one below Thread.NORM_PRIORITY.
        setPriority(4);
        this.nanosPerMilli = 1000000;
        this.minUpdateRate = 15;
        this.maxUpdateRate = 40;
        // Integer division gives 66 ms as the longest step and 25 ms as the shortest.
        this.maxStepMillis = 1000 / this.minUpdateRate;
        this.minStepMillis = 1000 / this.maxUpdateRate;
        this.speedFactor = _speedFactor;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public final void run() {
        long currentTime;
        long timeSinceLastTick;
        GameLog.debug("AiThread", "AI thread started...");
        while (this.running) {
            // Because of this 100 ms sleep, the time since the last step is always at least 100 ms
            // after the first pass, so it is clamped to 66.
            SystemClock.sleep(100);
            currentTime = System.nanoTime() / this.nanosPerMilli;
            timeSinceLastTick = currentTime - this.lastTickMillis;
            // Clamp the elapsed time to the allowed step range, sleeping off a too short step
            if (timeSinceLastTick > this.maxStepMillis) {
                timeSinceLastTick = this.maxStepMillis;
            } else if (timeSinceLastTick < this.minStepMillis) {
                SystemClock.sleep(this.minStepMillis - timeSinceLastTick);
                timeSinceLastTick = this.minStepMillis;
            }
            // Read again after any catch-up sleep, so the next interval starts from now and not
            // from before that sleep.
            this.lastTickMillis = System.nanoTime() / this.nanosPerMilli;
            // The cast truncates, so 66 ms at a speedFactor of 0.5 gives 33.
            this.gameplay.updateAi((long) (timeSinceLastTick * this.speedFactor));
            synchronized (this.pauseLock) {
                while (this.paused) {
                    try {
                        this.pauseLock.wait();
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
    }

    public final void pause() {
        synchronized (this.pauseLock) {
            this.paused = true;
        }
    }

    public final void resumeLoop() {
        synchronized (this.pauseLock) {
            this.paused = false;
            this.pauseLock.notifyAll();
        }
    }

    public final void setHalfSpeed() {
        this.speedFactor = 0.5f;
    }
}
