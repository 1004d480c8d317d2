/*
 * Publish/subscribe hub that maps each event class to its handlers, each paired with the executor
 * it is delivered on. Until flushQueue runs, publish only queues events. flushQueue swaps the
 * queue to null under the lock and republishes the queued events in order. From then on, publish
 * passes each event to every entry getSubscribers returns, on that entry's executor. subscribe and
 * unsubscribe edit the map under the same monitor that guards the queue swap.
 */
package app.bus;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

class EventBus implements Subscriber, Publisher {

    /**
     * Keyed by event class; each value is a ConcurrentHashMap from handler to its executor,
     * created on the first subscribe for that class.
     */
    private final Map subscribers = new HashMap();

    /**
     * Default executor used by the two-argument subscribe.
     */
    private final Executor executor;

    /**
     * Non-null only before flushQueue has run; a null queue means publish dispatches immediately.
     */
    private Queue eventQueue = new ArrayDeque();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    public void publish(Event event) {
        Preconditions.checkNotNull(event);

        // The check and the add share the lock with flushQueue's swap, so an event either lands in
        // the queue that flushQueue drains or goes to direct dispatch, never in between.
        synchronized(this) {
            if (eventQueue != null) {
                eventQueue.add(event);
                return;
            }
        }

        Iterator i = getSubscribers(event).iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            ((Executor) e.getValue()).execute(new EventDelivery(e, event));
        }
    }

    public static void deliver(Map.Entry e, Event event) {
        ((EventHandler) e.getKey()).handle(event);
    }

    private synchronized Set getSubscribers(Event event) {
        throw null;
    }

    @Override
    public void subscribe(Class eventType, EventHandler subscriber) {
        subscribe(eventType, executor, subscriber);
    }

    @Override
    public synchronized void subscribe(Class eventType, Executor executor, EventHandler subscriber) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap());
        }

        Map m = (Map) subscribers.get(eventType);

        // Subscribing the same handler again replaces its executor rather than adding a second
        // entry.
        m.put(subscriber, executor);
    }

    @Override
    public synchronized void unsubscribe(Class eventType, EventHandler subscriber) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(subscriber);

        // Undoes subscribe: the subscriber leaves its type's map, and a map left empty is dropped,
        // so getSubscribers finds no entry for that type.
        Map m = (Map) subscribers.get(eventType);
        if (m == null) {
            return;
        }
        m.remove(subscriber);
        if (m.isEmpty()) {
            subscribers.remove(eventType);
        }
    }

    void flushQueue() {
        Queue events;

        synchronized(this) {
            // Reading and nulling under the lock means only the first call gets the queue; later
            // calls see null and do nothing.
            events = eventQueue;
            if (events != null) {
                eventQueue = null;
            } else {
                events = null;
            }
        }

        if (events != null) {
            for (Iterator i = events.iterator(); i.hasNext(); ) {
                Object event = i.next();
                Event queued = (Event) event;
                // The queue is already null here, so publish dispatches each event instead of
                // queueing it again.
                publish(queued);
            }
        }
    }

}
