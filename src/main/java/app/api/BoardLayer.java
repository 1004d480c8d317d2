package app.api;

import android.content.Context;

/**
 * Spawns effects for the units in the attached LayerGroup model. Each child of the model must be
 * an ArmyState, or the cast throws.
 */
public class BoardLayer extends GameBoard {
    private LayerGroup model;

    public BoardLayer(Context context, GameRenderer host, int width, int height, int levels) {
        super(context, host, width, height, levels);
    }

    /**
     * Clears all effects, then spawns one effect per sub-unit (passenger) for each carrier: a unit
     * with room for passengers (ammoCount, the PassengersAllowed key) that can carry marines
     * (flying, the CanCarryMarines key). A null model leaves existing effects untouched.
     */
    private void applyPendingEffects() {
        if (model == null) return;
        reset();
        int childCount = model.size();
        for (int i = 0; i < childCount; i++) {

            ArmyState army = (ArmyState) model.getChild(i);
            // The unit count and the getUnit calls run under army.lock, so writers holding the
            // same lock cannot change the list mid-loop.
            synchronized (army.lock) {

                int unitCount = army.objectCount();
                for (int j = 0; j < unitCount; j++) {
                    MovableUnit unit = (MovableUnit) army.getObjectAt(j);
                    UnitStats stats = unit.state.getStats();
                    if (stats.ammoCount > 0 && stats.flying && unit.state.getSubUnitCount() > 0) {
                        int auraPower = unit.state.getSubUnitCount();
                        for (int k = 0; k < auraPower; k++) {
                            createUnit(unit.getColumn(), unit.getRow(), k);

                        }
                    }
                }
            }
        }
    }

    public void applyUnitEffects(MovableUnit unit) {
        int x = unit.getColumn();
        int y = unit.getRow();
        int effectIndex;

        // Remove every effect currently placed on the unit's cell.
        do {
            // Relies on removeEffectAt returning a negative value once the cell holds no more
            // effects.
            effectIndex = onTap(x, y);
        } while (effectIndex >= 0);

        // Then one effect per sub-unit, indexed from 0; zero sub-units leaves the cell empty.
        int topCount = unit.state.getSubUnitCount();
        if (topCount > 0) {
            for (int i = 0; i < topCount; ++i) {
                createUnit(x, y, i);
            }
        }
        setVisible(true);

    }

    public void setArmies(LayerGroup model) {
        this.model = model;
        setVisible(true);
    }

    @Override
    public void drawTransformed(float[] viewMatrix, float[] projectionMatrix) {
        // Pending effects are applied before the base draw, so this frame already shows them.
        if (isVisible()) {
            applyPendingEffects();
        }
        super.drawTransformed(viewMatrix, projectionMatrix);
    }
}
