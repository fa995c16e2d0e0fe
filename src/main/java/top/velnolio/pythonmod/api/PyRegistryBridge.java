package top.velnolio.pythonmod.api;

import java.util.Locale;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4174;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.graalvm.polyglot.HostAccess;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.loader.PyModContainer;

/**
 * The {@code registry} bridge that lets a module's Python register blocks,
 * items and foods from its main script.
 * <p>
 * Gated by a "registration window": once the window is closed, calling
 * {@code registry.*} is reported as an error line for that module rather than
 * propagating an exception through the polyglot boundary.
 * <p>
 * After a successful registration the block/item is also given a generated
 * model and lang entry and, when a creative-tab id is supplied, added to that tab.
 */
public final class PyRegistryBridge {

    private final PyModContainer module;
    private final String namespace;

    public PyRegistryBridge(PyModContainer module) {
        this.module = module;
        // Every registered id, asset path and lang key is built under the module id. For example,
        // module "gems" with id "ruby" becomes "gems:ruby".
        this.namespace = module.id();
    }

    // ---- registration window -------------------------------------------------

    private static boolean windowOpen = false;

    /** Opens the registration window. */
    public static void openWindow() {
        // The flag is static, so a single window covers every module at once.
        windowOpen = true;
    }

    /** Closes the registration window; further calls report an error. */
    public static void closeWindow() {
        windowOpen = false;
    }

    // ---- bridge methods ------------------------------------------------------

    /**
     * Register a block. Returns the namespaced id, or an empty string on failure.
     *
     * @param id            block path, lowercase + underscores
     * @param hardness      destroy time
     * @param resistance    explosion resistance
     * @param requiresTool  whether it needs the correct harvest tool
     * @param luminance     0–15 light emitted
     * @param sounds        one of wood/gravel/grass/metal/glass/wool/sand/
     *                      snow/ladder/anvil/slime/honey/amethyst/deepslate/copper,
     *                      anything else is stone
     * @param group         creative tab id ({@code "building"}, {@code "natural"},
     *                      {@code "functional"}, {@code "redstone"}, ...), or empty
     * @param createItem    also register a matching BlockItem
     * @param texture       optional texture resource, else a generated default
     * @param displayName   optional English display name, else prettified id
     */
    @HostAccess.Export
    public String block(String id, double hardness, double resistance,
                        boolean requiresTool, int luminance, String sounds,
                        String group, boolean createItem, String texture, String displayName) {
        // The guard runs before the try block, so a closed window or a bad id returns "" without
        // touching any registry.
        if (!guard(id)) return "";
        try {
            class_2960 ident = class_2960.method_60655(namespace, id);
            class_4970.class_2251 settings = class_4970.class_2251.method_9637()
                    .method_9629((float) hardness, (float) resistance)
                    .method_9626(soundGroup(sounds));
            // Only an explicit true changes the settings. False leaves the defaults as they are.
            if (requiresTool) settings = settings.method_29292();
            if (luminance > 0) {
                // Luminance is capped at 15, so 20 becomes 15. A value of zero or below skips the
                // light setting entirely.
                int light = Math.min(15, luminance);
                // The lambda returns the same captured level for every state of the block.
                settings = settings.method_9631(state -> light);
            }

            class_2248 block = class_2378.method_10230(class_7923.field_41175, ident,
                    new class_2248(settings));
            // A group only has an effect together with createItem. A block registered without an
            // item never joins a tab.
            if (createItem) {
                class_2378.method_10230(class_7923.field_41178, ident,
                        new class_1747(block, new class_1792.class_1793()));
                addToGroup(group, block.method_8389());
            }
            // A blank or null texture uses the block's own path. For example, module "gems" with
            // id "ruby_ore" gives "gems:block/ruby_ore".
            String tex = (texture == null || texture.isBlank())
                    ? namespace + ":block/" + id : texture;
            // Models and the lang entry are generated whether or not an item was registered.
            AssetGenerator.blockModels(namespace, id, tex);
            AssetGenerator.translation("block." + namespace + "." + id,
                    displayName == null || displayName.isBlank()
                            ? AssetGenerator.prettify(id) : displayName);
            // The count is only reached once every step has succeeded. A throw after registration
            // leaves the entry in place, skips the count and returns "".
            module.countBlock();
            return ident.toString();
        } catch (Throwable t) {
            PythonMod.LOGGER.error("[Python MOD] '{}' failed to register block '{}'",
                    module.id(), id, t);
            return "";
        }
    }

    @HostAccess.Export
    public String item(String id, int maxStack, String group, String texture, String displayName) {
        if (!guard(id)) return "";
        try {
            class_2960 ident = class_2960.method_60655(namespace, id);
            // Stack size is clamped to 1..99. For example, 0 becomes 1 and 128 becomes 99.
            class_1792.class_1793 settings = new class_1792.class_1793().method_7889(Math.max(1, Math.min(99, maxStack)));
            class_1792 item = class_2378.method_10230(class_7923.field_41178, ident,
                    new class_1792(settings));
            addToGroup(group, item);
            String tex = (texture == null || texture.isBlank())
                    ? namespace + ":item/" + id : texture;
            AssetGenerator.itemModel(namespace, id, tex);
            AssetGenerator.translation("item." + namespace + "." + id,
                    displayName == null || displayName.isBlank()
                            ? AssetGenerator.prettify(id) : displayName);
            module.countItem();
            return ident.toString();
        } catch (Throwable t) {
            PythonMod.LOGGER.error("[Python MOD] '{}' failed to register item '{}'",
                    module.id(), id, t);
            return "";
        }
    }

    /** Edible item. Joins the food group when no group is given. */
    @HostAccess.Export
    public String food(String id, int nutrition, double saturation, boolean alwaysEdible,
                       int maxStack, String group, String texture, String displayName) {
        if (!guard(id)) return "";
        try {
            class_2960 ident = class_2960.method_60655(namespace, id);

            // Negative nutrition becomes 0. Saturation is passed through unclamped.
            class_4174.class_4175 fb =
                    new class_4174.class_4175()
                            .method_19238(Math.max(0, nutrition))
                            .method_19237((float) saturation);
            if (alwaysEdible) fb = fb.method_19240();

            class_1792.class_1793 settings = new class_1792.class_1793()
                    .method_7889(Math.max(1, Math.min(99, maxStack)))
                    .method_19265(fb.method_19242());

            class_1792 item = class_2378.method_10230(class_7923.field_41178, ident,
                    new class_1792(settings));
            // Here a blank group means the food tab, whereas in item() a blank group means no tab
            // at all.
            addToGroup(group == null || group.isBlank() ? "food" : group, item);
            String tex = (texture == null || texture.isBlank())
                    ? namespace + ":item/" + id : texture;
            AssetGenerator.itemModel(namespace, id, tex);
            AssetGenerator.translation("item." + namespace + "." + id,
                    displayName == null || displayName.isBlank()
                            ? AssetGenerator.prettify(id) : displayName);
            module.countItem();
            return ident.toString();
        } catch (Throwable t) {
            PythonMod.LOGGER.error("[Python MOD] '{}' failed to register food '{}'",
                    module.id(), id, t);
            return "";
        }
    }

    // ---- helpers -------------------------------------------------------------

    private boolean guard(String id) {
        // The window is checked first, so a late call logs the frozen-registry message even when
        // its id is also invalid.
        if (!windowOpen) {
            PythonMod.LOGGER.error("[Python MOD] '{}' tried to register '{}' after the " +
                    "registry was frozen. Registration must happen at import time, not inside " +
                    "an event handler.", module.id(), id);
            return false;
        }
        // The id must be 1 to 64 characters from a-z, 0-9 and "_/.-". Uppercase letters, spaces,
        // colons and null are all rejected. The namespace is not checked here.
        if (id == null || !id.matches("[a-z0-9_/.-]{1,64}")) {
            PythonMod.LOGGER.error("[Python MOD] '{}' used an invalid id '{}' — ids must be " +
                    "lowercase letters, digits, underscore, dot, slash or dash.", module.id(), id);
            return false;
        }
        return true;
    }

    private void addToGroup(String group, class_1792 item) {
        class_5321<class_1761> key = itemGroup(group);
        if (key != null) {
            // Each call adds a separate Fabric listener. The item is appended when the tab's
            // entries are collected, not at this point.
            ItemGroupEvents.modifyEntriesEvent(key)
                    .register(entries -> entries.method_45421(item));
        }
    }

    private static class_5321<class_1761> itemGroup(String group) {
        if (group == null || group.isBlank()) return null;
        // The name is trimmed and lowercased, so " Building " and "building_blocks" both match the
        // building tab.
        return switch (group.trim().toLowerCase(Locale.ROOT)) {
            case "building", "building_blocks" -> class_7706.field_40195;
            case "natural", "natural_blocks" -> class_7706.field_40743;
            case "functional", "functional_blocks" -> class_7706.field_40197;
            case "redstone", "redstone_blocks" -> class_7706.field_40198;
            case "tools" -> class_7706.field_41060;
            case "combat" -> class_7706.field_40202;
            case "food", "food_and_drink" -> class_7706.field_41061;
            case "ingredients" -> class_7706.field_41062;
            case "spawn_eggs" -> class_7706.field_40205;
            case "operator" -> class_7706.field_41063;
            // Any unrecognised name falls into the same tab as "ingredients". Only a null or blank
            // group returns null, which means no tab.
            default -> class_7706.field_41062;
        };
    }

    private static class_2498 soundGroup(String sounds) {
        // A blank name and an unknown name both get the same group as the default arm.
        if (sounds == null || sounds.isBlank()) return class_2498.field_11544;
        return switch (sounds.trim().toLowerCase(Locale.ROOT)) {
            case "wood" -> class_2498.field_11547;
            case "gravel" -> class_2498.field_11529;
            case "grass" -> class_2498.field_11535;
            case "metal" -> class_2498.field_11533;
            case "glass" -> class_2498.field_11537;
            case "wool" -> class_2498.field_11543;
            case "sand" -> class_2498.field_11526;
            case "snow" -> class_2498.field_11548;
            case "ladder" -> class_2498.field_11532;
            case "anvil" -> class_2498.field_11531;
            case "slime" -> class_2498.field_11545;
            case "honey" -> class_2498.field_21214;
            case "amethyst" -> class_2498.field_27197;
            case "deepslate" -> class_2498.field_29033;
            case "copper" -> class_2498.field_27204;
            default -> class_2498.field_11544;
        };
    }
}
