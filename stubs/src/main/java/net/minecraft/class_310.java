// Stand-in for Minecraft 1.21.1's MinecraftClient (intermediary class_310): the client's screen, options, window, world and tick loop.
package net.minecraft;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.lwjgl.glfw.GLFW;

/**
 * The game client. Besides the members the mod uses, it offers the host's console plain-named
 * controls: {@link #tick()}, {@link #pressKey}, {@link #renderFrame()}, {@link #click},
 * {@link #scroll} and {@link #type}.
 */
public class class_310 {

    private static class_310 instance;

    /** The open screen, or null while the game (and its HUD) shows. */
    public class_437 field_1755;
    public final class_315 field_1690;
    /** The world and the player, set while in a world. */
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();

    private final class_1041 window;
    private final class_370.Manager toasts = new class_370.Manager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** When each frame of the last second was rendered, for the fps figure. */
    private final Deque<Long> frameTimes = new ArrayDeque<>();
    /** The resource pack list as last printed. */
    private List<String> shownPacks;
    private int mouseX = -1;
    private int mouseY = -1;

    public class_310(final Path gameDir) {
        field_1690 = new class_315(gameDir);
        window = new class_1041(field_1690.guiScale);
        shownPacks = new ArrayList<>(field_1690.field_1887);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens {@code screen} laid out at the window's GUI size, or closes the open one when null. */
    public void method_1507(final class_437 screen) {
        final class_437 old = field_1755;
        field_1755 = screen;
        if (screen != null) {
            System.out.println("[game] Screen opened: " + screen.getTitle().getString());
            screen.init(this, window.scaledWidth(), window.scaledHeight());
        } else if (old != null) {
            System.out.println("[game] Screen closed");
        }
    }

    /** Queues {@code task} for the next client tick. */
    public void execute(final Runnable task) {
        tasks.add(task);
    }

    public class_370.Manager method_1566() {
        return toasts;
    }

    /** Frames rendered over the last second. */
    public int method_47599() {
        final long now = System.nanoTime();
        while (!frameTimes.isEmpty() && now - frameTimes.peekFirst() > 1_000_000_000L) {
            frameTimes.removeFirst();
        }
        return frameTimes.size();
    }

    public class_1041 method_22683() {
        return window;
    }

    // ---- the host's controls ----

    /** One client tick: queued tasks, the end-of-tick listeners, window events, then pack list changes. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        window.pollEvents();
        if (!field_1690.field_1887.equals(shownPacks)) {
            shownPacks = new ArrayList<>(field_1690.field_1887);
            System.out.println("[game] Resource packs: " + shownPacks);
        }
    }

    /** Queues a press on every registered key binding with this GLFW key code. */
    public void pressKey(final int glfwKey) {
        for (final class_304 binding : class_304.REGISTERED) {
            if (binding.code() == glfwKey) {
                binding.press();
            }
        }
    }

    /** Renders one frame, the open screen or else the HUD, and returns a line per fill and text drawn. */
    public List<String> renderFrame() {
        final class_332 context = new class_332();
        if (field_1755 == null) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        } else {
            field_1755.method_25394(context, mouseX, mouseY, 0.0f);
        }
        frameTimes.addLast(System.nanoTime());
        return context.lines();
    }

    /**
     * A left click at GUI coordinates: to the open screen, or with none open a real press and
     * release at that point of the game window, each followed by a client tick.
     */
    public void click(final int x, final int y) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) {
            final class_437 screen = field_1755;
            screen.method_25402(x, y, 0);
            screen.mouseReleased(x, y, 0);
            return;
        }
        final long handle = window.method_4490();
        if (handle == 0L) {
            System.out.println("[game] No game window: the click is not made");
            return;
        }
        // The HUD records where its widgets are as it draws, as it would have in the frames before.
        renderFrame();
        final int[] left = new int[1];
        final int[] top = new int[1];
        GLFW.glfwGetWindowPos(handle, left, top);
        final double scale = window.method_4495();
        final Robot robot;
        try {
            robot = new Robot();
        } catch (AWTException e) {
            throw new IllegalStateException("The display takes no mouse input", e);
        }
        robot.mouseMove(left[0] + (int) (x * scale), top[0] + (int) (y * scale));
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        awaitButton(handle, GLFW.GLFW_PRESS);
        tick();
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        awaitButton(handle, GLFW.GLFW_RELEASE);
        tick();
    }

    /** Polls window events until the left button is in {@code state}, for at most about two seconds. */
    private static void awaitButton(final long handle, final int state) {
        for (int i = 0; i < 400; i++) {
            GLFW.glfwPollEvents();
            if (GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == state) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The mouse wheel over the open screen. */
    public void scroll(final double x, final double y, final double amount) {
        mouseX = (int) x;
        mouseY = (int) y;
        if (field_1755 != null) {
            field_1755.method_25401(x, y, 0.0, amount);
        }
    }

    /** Types each character of {@code text} into the focused widget of the open screen. */
    public void type(final String text) {
        for (final char chr : text.toCharArray()) {
            if (field_1755 != null) {
                field_1755.charTyped(chr);
            }
        }
    }
}
