// Stand-in for Minecraft 1.21.1's KeyBinding (intermediary class_304): a named key that counts its presses until the game takes them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {

    /** The bindings registered with the game, which key presses reach. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int presses;

    public class_304(final String translationKey, final class_3675.class_307 type, final int code, final String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** Takes one waiting press; false when none waits. */
    public boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    public int code() {
        return code;
    }

    public void press() {
        presses++;
    }
}
