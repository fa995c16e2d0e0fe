// Stand-in for Minecraft 1.21.1's RegistryKey (intermediary class_5321): an id inside a named registry.
package net.minecraft;

import java.util.Objects;

public final class class_5321<T> {

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(final class_2960 registry, final class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** A key for {@code value} in the registry named {@code registry} (both minecraft ids). */
    public static <T> class_5321<T> of(final String registry, final String value) {
        return new class_5321<>(class_2960.method_60655("minecraft", registry), class_2960.method_60655("minecraft", value));
    }

    /** The id this key names. */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, value);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
