/*
 * Takes a unit event and, for every army in the layer group except the unit's own, may add
 * modifiers built from the unit's state and the map. The owner check comes first, and the unit's
 * race and type then decide which modifiers, if any, are added.
 */
package app.api;

import app.units.BaseUnit;

public class UnitEventHandler implements Sink {
   private LayerGroup layers;
   private MapData map;

   public UnitEventHandler(LayerGroup layers, MapData map) {
      this.layers = layers;
      this.map = map;
   }

   private void applyRocketEvent(ArmyState army, MovableUnit entry) {
      UnitInstance unit = entry.state;
      // Only race 2, unit types 12 and 17, add actions. Every other unit is ignored.
      if(unit.race == 2) {
         switch(unit.type) {
         case 12:
            // Type 12 adds two modifiers with the same name and numbers, differing only in class:
            // a BaseUnit for UnitClass.Air and a BuildableUnit for UnitClass.Any.
            army.addModifier(new BaseUnit("\u0420\u041b\u0421 \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430", 1, 5, entry.state, -20, 0, this.map, UnitClass.Air, 6, 0));
            army.addModifier(new BuildableUnit("\u0420\u041b\u0421 \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430", 1, 5, entry.state, -20, 0, this.map, UnitClass.Any, 6, 0));
            break;
         case 17:
            // Type 17 adds a single Air-class BaseUnit with other values. There is no default
            // case, so other types add nothing.
            army.addModifier(new BaseUnit("\u0420\u041b\u0421 \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430", 1, 1, entry.state, 0, 0, this.map, UnitClass.Air, 0, -10));
         }
      }

   }

   @Override
   public void accept(Object e) {
      // The cast throws ClassCastException when the event is not a MovableUnit.
      this.handleUnitEvents((MovableUnit)e);
   }

   public void handleUnitEvents(MovableUnit entry) {
      int count = this.layers.size();

      for(int i = 0; i < count; ++i) {
         // Each child of the layer group must be an ArmyState, or this cast throws.
         ArmyState army = (ArmyState)this.layers.getChild(i);
         // Skips the army whose player id equals the unit's owner. Every other army
         // receives the actions.
         if(army.getPlayerId() != entry.state.owner) {
            this.applyRocketEvent(army, entry);
         }
      }

   }
}
