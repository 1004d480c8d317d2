package app.ui;

import app.api.Controller;

/**
 * The animated effects running on a board screen (damage labels, explosions, button blinks), all
 * of which run on the screen's AnimationRunner.
 */
public class ScreenEffects {
    private final Controller screen;

    public ScreenEffects(Controller screen) {
        this.screen = screen;
    }

    /**
     * Ends every running effect at once, e.g. when the screen pauses. Effects are only marked
     * finished, so their end listeners do not run.
     */
    public void stop() {
        screen.getAnimator().finishAll();
    }
}
