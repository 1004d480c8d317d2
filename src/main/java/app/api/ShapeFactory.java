package app.api;

/**
 * Implementations build a GameObject at (x, y) for a cell's column, row and kind.
 */
public interface ShapeFactory {

    GameObject createShape(float x, float y, int column, int row, int kind);
}
