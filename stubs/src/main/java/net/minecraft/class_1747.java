// Stand-in for Minecraft 1.21.1's BlockItem (intermediary class_1747): the item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {

    private final class_2248 block;

    public class_1747(final class_2248 block, final class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }
}
