/*
 * Map layer that rebuilds its contents from the armies given to setArmies each time it draws while
 * visible. It places a marker at every unit whose mutation byte is negative.
 */
package app.api;

import android.content.Context;

public class OverlayLayer extends GameBoard {
	private LayerGroup units;

	public OverlayLayer(Context context, GameRenderer view,
			int i, int j, int bufferCount) {
		super(context, view, i, j, bufferCount);
	}

	@Override
	public void drawTransformed(float[] projection, float[] modelView) {
		if (isVisible()) {
			applySpecialAbilities();
		}
		super.drawTransformed(projection, modelView);
	}

	/**
	 * Each army is read under its lock so its unit list cannot change mid-loop. The magnitude of a
	 * negative mutation, together with the unit type, selects the marker.
	 */
	private void applySpecialAbilities() {
		if (units != null) {
			reset();
			int count = units.size();
			for(int i = 0; i < count; i++) {
				ArmyState army = (ArmyState) units.getChild(i);
				synchronized(army.lock) {
					int armyChildren = army.objectCount();
					for(int j = 0; j < armyChildren; j++) {
						MovableUnit unit = (MovableUnit)army.getObjectAt(j);
						UnitInstance state = unit.state;
						byte abilityValue = (byte) state.mutation;
						if (abilityValue >= 0) continue;
						
						int index = getAbilityIndex(state.type, -abilityValue);
						if (index >= 0) {
							createUnit(unit.getColumn(), unit.getRow(), index);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Type 17 levels 1-5 map to 0-4, type 23 levels 1-9 to 5-13, and type 21 levels 1-13 to 16-28;
	 * anything else gives -1. Example: type 23 with mutation -3 gives 7.
	 */
	public static int getAbilityIndex(int type, int abilityValue) {
		if (type == 17 && abilityValue >= 1 && abilityValue <= 5) return (abilityValue - 1);
		if (type == 23 && abilityValue >= 1 && abilityValue <= 9) return (abilityValue + 4);
		if (type == 21 && abilityValue >= 1 && abilityValue <= 13) return (abilityValue + 15);
		return -1;
	}

	public void setArmies(LayerGroup units) {
		this.units = units;
		this.setVisible(true);
	}
}
