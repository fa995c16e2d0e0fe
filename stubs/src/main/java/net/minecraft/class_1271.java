// Stand-in for Minecraft 1.21.1's TypedActionResult (intermediary class_1271): an outcome with a value.
package net.minecraft;

public final class class_1271<T> {

    private final class_1269 result;
    private final T value;

    private class_1271(final class_1269 result, final T value) {
        this.result = result;
        this.value = value;
    }

    /** A pass carrying {@code value}. */
    public static <T> class_1271<T> method_22430(final T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    public class_1269 result() {
        return result;
    }

    public T value() {
        return value;
    }
}
