// Stand-in for Minecraft 1.21.1's PlayerEntity (intermediary class_1657): name, position, health, inventory, messages.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import host.Game;

public abstract class class_1657 {

    private final class_1937 world;
    private final String name;
    private final UUID uuid;
    private double x = 0.5, y = 64.0, z = 0.5;
    private final float health = 20.0f;
    /** Slot 0 is the main hand. */
    private final List<class_1799> inventory = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    protected class_1657(final class_1937 world, final String name) {
        this.world = world;
        this.name = name;
        // Offline-mode players get a uuid derived from their name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public String method_5845() {
        return uuid.toString();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_6032() {
        return health;
    }

    public boolean method_7337() {
        return false;
    }

    public boolean method_5715() {
        return false;
    }

    /** Shows {@code message} in chat, or above the hotbar when {@code actionBar} is true. */
    public void method_7353(final class_2561 message, final boolean actionBar) {
        receive(message.getString());
        Game.show((actionBar ? "action bar to " : "message to ") + name + ": " + message.getString());
    }

    /** Keeps a message without showing it again (a broadcast is shown once). */
    void receive(final String message) {
        messages.add(message);
    }

    /** Puts {@code stack} into the inventory. */
    public boolean method_7270(final class_1799 stack) {
        inventory.add(stack);
        Game.show(name + " received " + stack);
        return true;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The stack held in {@code hand}; empty when there is none. */
    public class_1799 method_5998(final class_1268 hand) {
        return hand == class_1268.MAIN_HAND && !inventory.isEmpty() ? inventory.get(0) : class_1799.EMPTY;
    }

    public List<String> messages() {
        return messages;
    }
}
