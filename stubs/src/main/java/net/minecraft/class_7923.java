// Stand-in for Minecraft 1.21.1's Registries (intermediary class_7923): the block and item registries with a few vanilla entries.
package net.minecraft;

public final class class_7923 {

    /** Both registries default to air. */
    public static final class_2960 AIR = class_2960.method_60655("minecraft", "air");

    public static final class_2378<class_2248> field_41175 = new class_2378<>(AIR);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(AIR);

    static {
        class_2378.method_10230(field_41178, AIR, new class_1792(new class_1792.class_1793()));
        block("air", 0.0f, false);
        block("stone", 1.5f, true);
        block("cobblestone", 2.0f, true);
        block("dirt", 0.5f, true);
        block("grass_block", 0.6f, true);
        block("oak_planks", 2.0f, true);
        item("stick", null);
        item("diamond", null);
        item("apple", new class_4174.class_4175().method_19238(4).method_19237(0.3f).method_19242());
        item("bread", new class_4174.class_4175().method_19238(5).method_19237(0.6f).method_19242());
    }

    private class_7923() {}

    private static void block(final String path, final float hardness, final boolean withItem) {
        final class_2960 id = class_2960.method_60655("minecraft", path);
        // Resistance is set equal to hardness, so stone gets 1.5 where Minecraft gives 6.0. No
        // block here requires a tool, though Minecraft's stone and cobblestone do.
        final class_2248 block = class_2378.method_10230(field_41175, id,
                new class_2248(class_4970.class_2251.method_9637().method_9629(hardness, hardness)));
        if (withItem) {
            class_2378.method_10230(field_41178, id, new class_1747(block, new class_1792.class_1793()));
        }
    }

    private static void item(final String path, final class_4174 food) {
        final class_1792.class_1793 settings = new class_1792.class_1793();
        class_2378.method_10230(field_41178, class_2960.method_60655("minecraft", path),
                new class_1792(food == null ? settings : settings.method_19265(food)));
    }
}
