/*
 * Rectangle shape for a map cell whose type id is its MapCell's site type; cellData must be set
 * before getTypeId runs.
 */
package app.api;

public class LayeredCellShape extends RectShape {
    public int stepsLeft;
    public MapCell cellData;

    public LayeredCellShape(float x, float y, int i, int i2, int i3) {
        super(x, y, i, i2, i3);
    }

    @Override
    public int getTypeId() {
        return this.cellData.getLayer();
    }
}
