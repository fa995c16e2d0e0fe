// Stand-in for Minecraft 1.21.1's Block (intermediary class_2248): settings, one default state, its item.
package net.minecraft;

public class class_2248 extends class_4970 {

    private final class_2680 defaultState = new class_2680(this);
    /** Set when a block item is made for this block. */
    class_1792 item;

    public class_2248(final class_4970.class_2251 settings) {
        super(settings);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** The block's item, or air when it has none. */
    public class_1792 method_8389() {
        return item != null ? item : class_1802.field_8162;
    }

    public float method_36555() {
        return settings.hardness;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
