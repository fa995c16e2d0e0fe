// Stand-in for Minecraft 1.21.1's ItemGroups (intermediary class_7706): the keys of the vanilla creative tabs.
package net.minecraft;

import java.util.List;

/**
 * Real ItemGroups also has keys for the coloured blocks, hotbar, search and inventory tabs; this
 * stub defines only these ten.
 */
public final class class_7706 {

    public static final class_5321<class_1761> field_40195 = key("building_blocks");
    public static final class_5321<class_1761> field_40743 = key("natural_blocks");
    public static final class_5321<class_1761> field_40197 = key("functional_blocks");
    public static final class_5321<class_1761> field_40198 = key("redstone_blocks");
    public static final class_5321<class_1761> field_41060 = key("tools_and_utilities");
    public static final class_5321<class_1761> field_40202 = key("combat");
    public static final class_5321<class_1761> field_41061 = key("food_and_drinks");
    public static final class_5321<class_1761> field_41062 = key("ingredients");
    public static final class_5321<class_1761> field_40205 = key("spawn_eggs");
    public static final class_5321<class_1761> field_41063 = key("op_blocks");

    /** Every tab key above, in tab order. */
    public static final List<class_5321<class_1761>> ALL = List.of(field_40195, field_40743, field_40197,
            field_40198, field_41060, field_40202, field_41061, field_41062, field_40205, field_41063);

    private class_7706() {}

    private static class_5321<class_1761> key(final String path) {
        return class_5321.of("item_group", path);
    }
}
