/*
 * Wraps a refresh of the gameplay HUD in a Runnable so it can be queued and run later.
 */
package uk.co.quasatro.quasatro;

final class GameplayRunnable implements Runnable {
    final Gameplay gameplay;

    GameplayRunnable(final Gameplay gameplay) {
        this.gameplay = gameplay;
    }

    @Override
    public final void run() {
        gameplay.hud.refreshGui();
    }
}
