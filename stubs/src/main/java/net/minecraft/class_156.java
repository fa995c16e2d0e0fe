// Stand-in for Minecraft 1.21.1's Util (intermediary class_156): the operating system, whose opening of a URI is printed, not launched.
package net.minecraft;

import java.net.URI;

public final class class_156 {

    private static final OperatingSystem OS = new OperatingSystem();

    private class_156() {
    }

    public static OperatingSystem method_668() {
        return OS;
    }

    /** The system the game runs on. */
    public static final class OperatingSystem {
        /** Opens {@code uri} with the system's program for it. */
        public void method_673(final URI uri) {
            System.out.println("[game] Open: " + uri);
        }
    }
}
