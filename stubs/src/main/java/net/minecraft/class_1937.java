// Stand-in for Minecraft 1.21.1's World (intermediary class_1937): block states in a map, the time, the weather.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {

    /** What a server world and the client's copy of it share. */
    protected static final class Data {
        final Map<class_2338, class_2680> states = new HashMap<>();
        long time;
        long timeOfDay;
        boolean raining;
    }

    private static final class_5321<class_1937> OVERWORLD = class_5321.of("dimension", "overworld");

    protected final Data data;
    private final boolean client;

    protected class_1937(final Data data, final boolean client) {
        this.data = data;
        this.client = client;
    }

    public boolean method_8608() {
        return client;
    }

    /** Ticks since the world was made. */
    public long method_8510() {
        return data.time;
    }

    public long method_8532() {
        return data.timeOfDay;
    }

    public boolean method_8419() {
        return data.raining;
    }

    public class_5321<class_1937> method_27983() {
        return OVERWORLD;
    }

    /** The state at {@code pos}; air where nothing was placed. */
    public class_2680 method_8320(final class_2338 pos) {
        final class_2680 state = data.states.get(pos);
        return state != null ? state : class_7923.field_41175.method_10223(class_7923.AIR).method_9564();
    }

    /** Places {@code state}; false outside the build height or when that state is already there. */
    public boolean method_8501(final class_2338 pos, final class_2680 state) {
        if (pos.y() < -64 || pos.y() >= 320 || method_8320(pos) == state) {
            return false;
        }
        if (state.method_26215()) {
            data.states.remove(pos);
        } else {
            data.states.put(pos, state);
        }
        return true;
    }
}
