// Stand-in for Minecraft 1.21.1's Identifier (intermediary class_2960): a namespace:path pair.
package net.minecraft;

import java.util.Objects;

public final class class_2960 {

    private final String namespace;
    private final String path;

    private class_2960(final String namespace, final String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Builds an id from its two parts; throws when either holds a character ids may not use. */
    public static class_2960 method_60655(final String namespace, final String path) {
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_.\\-/]*")) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** Parses "namespace:path" (namespace minecraft when absent or empty); null when the id is malformed. */
    public static class_2960 method_12829(final String id) {
        final int colon = id.indexOf(':');
        final String namespace = colon > 0 ? id.substring(0, colon) : "minecraft";
        try {
            return method_60655(namespace, id.substring(colon + 1));
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
