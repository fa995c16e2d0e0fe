// Stand-in for Minecraft 1.21.1's ItemStack (intermediary class_1799): an item and a count.
package net.minecraft;

public final class class_1799 {

    /** The empty stack: air, count 0. */
    public static final class_1799 EMPTY = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private final int count;

    public class_1799(final class_1792 item, final int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 item() {
        return item;
    }

    public int count() {
        return count;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
