package app.api;

import app.effects.Effect;
import app.ui.AnimationRunner;
import com.online.strategium.MainActivity;

import java.util.Date;

/**
 * The game session as seen by callers. Listeners registered here are of type Effect.
 */
public interface Controller {
   int getTurn();

   Date getStartDate();

   UnitEntry getSelectedUnit();

   HitResult hitTest(float x, float y);

   MapData getMapData();

   GameRenderer getRenderer();

   AnimationRunner getAnimationRunner();

   boolean isRunning();

   float getScale();

   void moveCamera(float offset, boolean animate);

   UnitEntry getUnitAt(int x, int y);

   MainActivity getActivity();

   void invalidate();

   void setBounds(float left, float top, float right, float bottom);

   void damage(UnitEntry owner, int amount, UnitEntry enemy, boolean heal);

   boolean isAnimating();

   boolean hasCellAt(float x, float y);

   Tile getTileAtPoint(float x, float y);

   UnitEntry getUnitAtPoint(float x, float y);

   void addListener(Effect listener);

   void onUnitMoved(UnitEntry entry, UnitEntry updated, int x, int y);

   void onUnitDestroyed(UnitEntry entry, boolean withAnimation);

   void onUnitPlaced(UnitEntry entry, Tile tile);

   void onAttack(UnitEntry attacker, int damage, UnitEntry target);

   void transferUnits(UnitEntry source, UnitEntry target);

   void setScale(float scale);

   void finish();

   void addOverlay(UnitInstance unit);
}
