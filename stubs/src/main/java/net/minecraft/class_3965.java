// Stand-in for Minecraft 1.21.1's BlockHitResult (intermediary class_3965): the block a click hit.
package net.minecraft;

public final class class_3965 {

    private final class_2338 pos;

    public class_3965(final class_2338 pos) {
        this.pos = pos;
    }

    public class_2338 method_17777() {
        return pos;
    }
}
