package app.api;

public class TurnEndListener implements Listener {
   private GameScreen game;

   public TurnEndListener(GameScreen game) {
      this.game = game;
   }

   @Override
   public void onEvent(Object eventId, Object data) {
      // The cast runs even though the handler below ignores the entry.
      this.refreshTurnState(eventId, (MovableUnit)data);
   }

   /**
    * Any event, whatever its id or entry, only enables the turn bar again.
    */
   public void refreshTurnState(Object eventId, MovableUnit entry) {
      this.game.getTurnTimer().setEnabled(true);
   }
}
