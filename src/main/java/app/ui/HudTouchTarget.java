package app.ui;

import app.api.PointFilter;

/**
 * A HUD panel as a touch target: the panel's buttons get the touch first.
 */
public class HudTouchTarget implements PointFilter {
    private final PointFilter panel;

    public HudTouchTarget(PointFilter panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(float x, float y) {
        return panel.onTouch(x, y);
    }
}
