// Stand-in for Fabric API's Event: a list of listeners behind one invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Listeners are called in registration order; the invoker sees listeners added after it was made. */
public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The factory gets the live listener list and returns one listener that calls them all. */
    public Event(final Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(final T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
