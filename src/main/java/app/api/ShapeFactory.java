package app.api;

/**
 * Implementations build a GameObject at (x, y) from three int parameters.
 */
public interface ShapeFactory {

    GameObject createShape(float x, float y, int level, int modelId, int skinId);
}
