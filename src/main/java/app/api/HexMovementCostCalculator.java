/*
 * Restricts movement to cells in the unit's row or on a hex line from its cell: such cells take
 * the UnitScoring cost, any other cell costs 10000.
 */
package app.api;

public class HexMovementCostCalculator extends UnitScoring {
    public HexMovementCostCalculator(LayerGroup hexGrid, MapData mapData) {
        super(hexGrid, mapData);
    }

    /**
     * i, i2 are the start column and row, and i3, i4 the target. From an odd row, start (0,1) to
     * target (1,3) gives diffR 1 and diffC 2, and floor(2/2.0) is 1, so the first test passes. An
     * even start row is shifted one row down with the target adjusted to match, so a non-negative
     * start row needs at most one recursion step.
     */
    private boolean isOnHexLine(int i, int i2, int i3, int i4) {
        int diffR = i3 - i;
        int diffC = i4 - i2;

        if(i2 % 2 == 1) {

            boolean odd = ((diffR >= 0 && diffC > 0) || (diffR <= 0 && diffC < 0)) && Math.abs(diffR - Math.floor(diffC / 2.0)) < 0.001;

            boolean condition2 = (diffR >= 0 && diffC < 0) && Math.abs(Math.abs(diffR) - (Math.abs(diffC) / 2)) < 0.001;

            boolean condition3 = (diffR <= 0 && diffC > 0) && Math.abs(Math.abs(diffR) - ((diffC + 1) / 2)) < 0.001;

            return odd || condition2 || condition3;

        } else if((diffR >= 0 && diffC > 0) || (diffR <= 0 && diffC < 0)) {

            return isOnHexLine(i, i2 + 1, i4 % 2 == 1 ? i3 - 1 : i3, i4 + 1);

        } else {

            return isOnHexLine(i + 1, i2 + 1, i4 % 2 == 1 ? i3 : i3 + 1, i4 + 1);
        }
    }

    private boolean isReachable(MovableUnit movableUnit, int i, int i2) {
        return movableUnit.getRow() == i2 || isOnHexLine(movableUnit.column, movableUnit.row, i, i2);
    }

    @Override
    public int getCost(Target target, int i, int i2) {
        return getMoveCost((MovableUnit) target, i, i2);
    }

    @Override
    public int getMoveCost(MovableUnit movableUnit, int i, int i2) {
        if(isReachable(movableUnit, i, i2)) {
            return super.getMoveCost(movableUnit, i, i2);
        }
        return 10000;
    }
}
