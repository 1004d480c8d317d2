package app.api;

import java.util.ArrayList;

public class ListenerBroadcaster implements Listener {
   /**
    * Listeners are called in the order they were added. A listener added twice is called twice.
    */
   private ArrayList listeners = new ArrayList();

   @Override
   public void onEvent(Object eventId, Object data) {
      // The cast throws ClassCastException for any data that is not a MovableUnit.
      this.dispatch(eventId, (MovableUnit)data);
   }

   public void addListener(Listener l) {
      this.listeners.add(l);
   }

   public void dispatch(Object type, MovableUnit e) {
      // The size is read once before the loop. A listener added during dispatch is not called
      // until the next dispatch.
      int count = this.listeners.size();

      for(int i = 0; i < count; ++i) {
         ((Listener)this.listeners.get(i)).onEvent(type, e);
      }

   }
}
