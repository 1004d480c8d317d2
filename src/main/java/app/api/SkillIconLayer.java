package app.api;

import android.content.Context;

/**
 * The skill icon of each unit. The skill is the unit's mutation counter (UnitInstance.mutation):
 * 1 to 3 are the turns spent on a nuclear plant towards a mutation and show frame skill - 1;
 * negative values are a mutant's remaining lifetime, shown by OverlayLayer, and 0 shows nothing.
 */
public class SkillIconLayer extends GameBoard {

    public SkillIconLayer(Context context, GameRenderer renderer, int textureUnit, int sampler, int flags) {
        super(context, renderer, textureUnit, sampler, flags);
    }

    @Override
    public void drawTransformed(float[] v, float[] p) {
        if (isVisible()) {
            placeSkills();
        }
        super.drawTransformed(v, p);
    }

    /**
     * Rebuilds the icons from the armies; without armies the icons placed so far stay.
     */
    private void placeSkills() {
        LayerGroup armies = getArmies();
        if (armies == null) {
            return;
        }
        reset();
        for (int i = 0, count = armies.size(); i < count; i++) {
            GameBoard army = (GameBoard) armies.getChild(i);
            synchronized (army.lock) {
                for (int j = 0, size = army.objectCount(); j < size; j++) {
                    MovableUnit unit = (MovableUnit) army.getObjectAt(j);
                    byte skill = (byte) unit.state.mutation;
                    if (skill > 0 && skill < 4) {
                        createUnit(unit.column, unit.row, skill - 1);
                    }
                }
            }
        }
    }
}
