package app.bus;

import java.util.Map;

import com.google.firebase.events.Event;

/**
 * One delivery of a posted event to one subscriber: EventBus hands it to the executor the
 * subscriber registered with, and running it passes the event on through EventBus.deliver.
 */
final class EventDelivery implements Runnable {

    private final Map.Entry entry;

    private final Event event;

    /**
     * entry is the subscriber's map entry: the subscriber as key, its executor as value.
     */
    EventDelivery(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    @Override
    public void run() {
        EventBus.deliver(entry, event);
    }
}
