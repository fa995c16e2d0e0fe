// Stand-in for Minecraft 1.21.1's SystemToast (intermediary class_370): a titled notification, printed as it is shown.
package net.minecraft;

public class class_370 {

    /** Kinds of system toast. */
    public enum class_9037 {
        field_47588
    }

    /** Shows the client's toasts. */
    public static final class Manager {
        public void add(final class_370 toast) {
            System.out.println("[game] Toast: " + toast.title.getString() + " \u2014 " + toast.description.getString());
        }
    }

    private final class_9037 type;
    private final class_2561 title;
    private final class_2561 description;

    private class_370(final class_9037 type, final class_2561 title, final class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    /** Shows a new toast of {@code type} through {@code manager}. */
    public static void method_1990(final Manager manager, final class_9037 type, final class_2561 title,
                                   final class_2561 description) {
        manager.add(new class_370(type, title, description));
    }
}
