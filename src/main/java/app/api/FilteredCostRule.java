/*
 * Prices a map cell by its terrain id: 1 for a cheap cell, 1000 for a blocked one.
 */
package app.api;

import java.util.ArrayList;

public class FilteredCostRule implements CostFunction {
    private MapData grid;
    private ArrayList allowedCells = new ArrayList();
    private ArrayList forbiddenCells = new ArrayList();

    public FilteredCostRule(MapData mapData) {
        this.grid = mapData;
    }

    @Override
    public int evaluate(Target target, int i, int i2) {
        int idOfCell = this.grid.terrainAt(i, i2);

        if (this.allowedCells.contains(idOfCell)) {
            return 1;
        }

        if (this.allowedCells.size() > 0) {
            return 1000;
        }

        if (this.forbiddenCells.contains(idOfCell)) {
            return 1000;
        }

        if (this.allowedCells.size() == 0) {
            return 1;
        }

        return 1000;
    }
}
