// Stand-in for Minecraft 1.21.1's BlockState (intermediary class_2680): a block in place (no properties here).
package net.minecraft;

public final class class_2680 {

    private final class_2248 block;

    class_2680(final class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    /** True for the air block, the blocks registry's default entry. */
    public boolean method_26215() {
        return block == class_7923.field_41175.method_10223(class_7923.AIR);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
