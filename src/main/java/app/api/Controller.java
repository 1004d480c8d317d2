package app.api;

import app.modifiers.Modifier;
import app.ui.AnimationRunner;
import com.online.strategium.MainActivity;

import java.util.Date;

/**
 * The board screen as the renderer, the board layers, the touch and zoom listeners and the
 * animation runner see it. app.screens.GameBoard (and so GameScreen) and ReplayScreen implement it.
 */
public interface Controller {
   int getCurrentPlayerIndex();

   Date getStartDate();

   MovableUnit getSelectedUnit();

   /**
    * A tap at the screen point; true when something handled it.
    */
   boolean onTap(float x, float y);

   /**
    * A drag from the screen point (x, y) by (dx, dy), with dy pointing up.
    */
   void onScroll(float x, float y, float dx, float dy);

   /**
    * A finger went down at the screen point.
    */
   void onPress(float x, float y);

   AnimationRunner getAnimator();

   /**
    * Called after every frame and every animation step: runs the work queued for the board.
    */
   void onFrameDone();

   float getScale();

   void zoom(float factor);

   void zoom(float factor, boolean render);

   MovableUnit getCellAt(int column, int row);

   MainActivity getActivity();

   /**
    * Asks the GL view for a frame.
    */
   void requestRedraw();

   void damage(MovableUnit owner, int amount, MovableUnit enemy, boolean heal);

   boolean isAnimationEnabled();

   GameObject getCellAtPoint(float x, float y);

   MovableUnit getSelectableCellAt(float x, float y);

   void addActivator(Modifier listener);

   void onCellMoved(MovableUnit entry, MovableUnit updated, int x, int y);

   void onCellDestroyed(MovableUnit entry, boolean withAnimation);

   void onCellChanged(MovableUnit entry, GameObject tile);

   void hit(MovableUnit attacker, int damage, MovableUnit target);

   void transferUnits(MovableUnit source, MovableUnit target);

   void selectUnit(MovableUnit unit);

   /**
    * The unit is about to move; called before the renderer moves it.
    */
   void beginMove(UnitInstance unit);

   void activate(UnitInstance unit);
}
