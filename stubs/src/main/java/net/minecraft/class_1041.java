// Stand-in for Minecraft 1.21.1's Window (intermediary class_1041): an 854x480 GLFW window at the options' GUI scale, shown when a display exists.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Nothing is drawn into the window; it is there for its position, its cursor and its mouse buttons. */
public class class_1041 {

    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private final int scale;
    private final long handle = open();

    public class_1041(final int scale) {
        this.scale = scale;
    }

    /** A visible window at screen position 40,40, or 0 without a display. */
    private static long open() {
        if (System.getenv("DISPLAY") == null) {
            return 0L;
        }
        try {
            if (!GLFW.glfwInit()) {
                return 0L;
            }
        } catch (LinkageError e) {
            return 0L;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        final long window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft 1.21.1", 0L, 0L);
        if (window != 0L) {
            GLFW.glfwSetWindowPos(window, 40, 40);
            GLFW.glfwShowWindow(window);
            GLFW.glfwPollEvents();
        }
        return window;
    }

    /** The GLFW handle, 0 when there is no window. */
    public long method_4490() {
        return handle;
    }

    public double method_4495() {
        return scale;
    }

    public int method_4480() {
        return WIDTH;
    }

    public int method_4507() {
        return HEIGHT;
    }

    /** Width and height in GUI pixels, as screens are laid out. */
    public int scaledWidth() {
        return WIDTH / scale;
    }

    public int scaledHeight() {
        return HEIGHT / scale;
    }

    public void pollEvents() {
        if (handle != 0L) {
            GLFW.glfwPollEvents();
        }
    }
}
