/*
 * A callback that takes an event id and its data as Objects.
 */
package app.api;

public interface Listener {
   void onEvent(Object eventId, Object data);
}
