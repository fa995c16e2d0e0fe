// Stand-in for Minecraft 1.21.1's Registry (intermediary class_2378): ids to entries and back, with a default entry.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {

    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    /** Id of the entry a lookup of an unknown id returns. */
    private final class_2960 defaultId;

    public class_2378(final class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /** Adds {@code entry} under {@code id}; an id can be taken once only. */
    public static <V, T extends V> T method_10230(final class_2378<V> registry, final class_2960 id, final T entry) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    /** The entry under {@code id}, or the default entry. */
    public T method_10223(final class_2960 id) {
        final T entry = byId.get(id);
        return entry != null ? entry : byId.get(defaultId);
    }

    /** Whether an entry was registered under {@code id}. */
    public boolean method_10250(final class_2960 id) {
        return byId.containsKey(id);
    }

    /** The id of {@code entry}, or the default id when it was never registered. */
    public class_2960 method_10221(final T entry) {
        final class_2960 id = ids.get(entry);
        return id != null ? id : defaultId;
    }
}
