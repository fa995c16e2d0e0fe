/*
 * Sets up the client side: installs the client bootstrap, registers a key bound to P by default
 * that opens the manager screen, and runs a handler at the end of each client tick. The handler
 * enables the generated resource pack on the first tick only, then handles any presses of that
 * key. Enabling looks for the pack folder under the game's resourcepacks directory and adds its
 * "file/"-prefixed id to the options' pack list if it is missing.
 */
package top.velnolio.pythonmod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

import top.velnolio.pythonmod.api.AssetGenerator;
import top.velnolio.pythonmod.client.ClientBootstrap;
import top.velnolio.pythonmod.client.PythonModScreen;

/**
 * Client-side entry point.
 *
 * <p>Installs the client bootstrap, registers the key that opens the manager screen and, on the
 * first client tick, adds the generated resource pack to the enabled pack list.
 */
public final class PythonModClient implements ClientModInitializer {

    private static class_304 managerKey;
    private static boolean packEnabled = false;

    @Override
    public void onInitializeClient() {
        ClientBootstrap.install();

        managerKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.pythonmod.manager",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_P,
                        "key.categories.pythonmod"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!packEnabled) {
                // The flag is set before the attempt, so a call that returns early is never
                // retried.
                packEnabled = true;
                enableGeneratedResourcePack();
            }
            // Loops until every pending press is handled in this tick.
            while (managerKey.method_1436()) {
                // A new screen opens only when none is already shown.
                if (client.field_1755 == null) {
                    client.method_1507(new PythonModScreen(null));
                }
            }
        });
    }

    private static void enableGeneratedResourcePack() {
        final class_310 client = class_310.method_1551();
        // If the client or its options are not ready yet, nothing is enabled this session.
        if (client == null || client.field_1690 == null) {
            return;
        }
        AssetGenerator.ensurePack();
        final Path pack = FabricLoader.getInstance().getGameDir()
                .resolve("resourcepacks").resolve(AssetGenerator.packName());
        if (!Files.isDirectory(pack)) {
            return;
        }
        final List<String> packs = client.field_1690.field_1887;
        final String id = "file/" + AssetGenerator.packName();
        // Checking first keeps a pack named "x" listed once as "file/x" across launches.
        if (!packs.contains(id)) {
            packs.add(id);
            // Saved at once, so the next launch starts with the pack enabled.
            client.field_1690.method_1640();
            PythonMod.LOGGER.info("[Python MOD] Auto-enabled the generated resource pack '{}'. "
                            + "Its block/item models will appear from the next launch (or enable it now via "
                            + "Options → Resource Packs).", AssetGenerator.packName());
        }
    }
}
