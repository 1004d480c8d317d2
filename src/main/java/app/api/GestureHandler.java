package app.api;

/**
 * A screen area that takes the drags starting on it (GameScreen.findGestureHandler), so they do
 * not pan the board.
 */
public interface GestureHandler {
    boolean contains(float x, float y);
}
