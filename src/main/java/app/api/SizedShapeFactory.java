/*
 * A ShapeFactory that also exposes a float width and a float height.
 */
package app.api;

public interface SizedShapeFactory extends ShapeFactory {

    float getWidth();

    float getHeight();
}
