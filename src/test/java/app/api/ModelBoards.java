package app.api;

/**
 * Maps and armies for the model tests: armies are board layers without a renderer.
 */
final class ModelBoards {
    static final int RACE = 2;
    static final int MILITIA = 0;
    static final int ARTILLERY = 5;
    static final int GUARDIAN = 6;
    static final int HUNTER = 13;

    private ModelBoards() {
    }

    /**
     * A width by height map of plain cells (terrain 0).
     */
    static MapData plainMap(int width, int height) {
        MapData map = new MapData();
        map.width = width;
        map.height = height;
        map.mapData = new byte[width * height];
        return map;
    }

    static ArmyState army(int playerId) {
        ArmyState army = new ArmyState(null, null, 0, 0, 0, null);
        army.setPlayerId(playerId);
        army.setRace(RACE);
        return army;
    }

    /**
     * Places a unit of the main race's roster through the army, which sets its owner and race.
     */
    static MovableUnit place(ArmyState army, int column, int row, int type) {
        MovableUnit unit = (MovableUnit) army.addUnit(column, row, type, army.objectCount());
        unit.state.health = 100;
        return unit;
    }

    static int at(MapData map, int column, int row) {
        return column + row * map.width;
    }
}
