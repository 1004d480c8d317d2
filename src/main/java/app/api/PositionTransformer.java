/*
 * Maps a game object's coordinates to new ones and returns the resulting array.
 */
package app.api;

public interface PositionTransformer {
    float[] transformPosition(GameObject gameObject, float[] coords);
}
