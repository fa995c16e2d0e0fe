package top.velnolio.pythonmod;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.velnolio.pythonmod.api.ApiVersion;
import top.velnolio.pythonmod.api.AssetGenerator;
import top.velnolio.pythonmod.api.PyEventBridge;
import top.velnolio.pythonmod.api.PyRegistryBridge;
import top.velnolio.pythonmod.client.ClientBootstrap;
import top.velnolio.pythonmod.loader.PyModContainer;
import top.velnolio.pythonmod.loader.PyModLoader;
import top.velnolio.pythonmod.runtime.PythonEngine;
import top.velnolio.pythonmod.runtime.RuntimeProvisioner;

/**
 * Common entry point: boots the Python engine, installs the event hooks and loads every
 * {@code .pymod} package.
 */
public final class PythonMod implements ModInitializer {

    public static final String MOD_ID = "pythonmod";

    public static final Logger LOGGER = LoggerFactory.getLogger("Python MOD");

    /**
     * Set only after the engine boots. It stays false when the config disables the mod, the
     * runtime is missing or the boot fails.
     */
    private static boolean pythonAvailable = false;

    @Override
    public void onInitialize() {
        LOGGER.info("[{}] {} — Project Owner: {} — Available License",
                ApiVersion.PROJECT_NAME, ApiVersion.badge(), ApiVersion.PROJECT_OWNER);

        final PythonModConfig config = PythonModConfig.get();
        if (!config.enabled) {
            LOGGER.info("[Python MOD] Disabled in config/pythonmod.json — no Python module will be loaded this session.");
            return;
        }

        // The pre-launch entry point provisions the runtime. If that did not succeed, nothing
        // Python-related is started and no hooks are installed.
        if (!RuntimeProvisioner.isReady()) {
            LOGGER.warn("[Python MOD] Python runtime unavailable ({}). Blocks, events and GUIs defined in .pymod packages "
                            + "will not load. Reason: {}",
                    RuntimeProvisioner.state(), RuntimeProvisioner.failure());
            return;
        }

        if (!PythonEngine.boot()) {
            LOGGER.error("[Python MOD] The Python engine refused to start; Python support is off for this session.");
            return;
        }
        pythonAvailable = true;

        // The pack skeleton must exist before module loading writes models into it.
        AssetGenerator.ensurePack();

        PyEventBridge.installServerHooks();

        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            ClientBootstrap.install();
        }

        // The window is closed in the finally block, so it is closed again even when loading a
        // module throws.
        PyRegistryBridge.openWindow();
        try {
            PyModLoader.loadAll();
        } finally {
            PyRegistryBridge.closeWindow();
        }

        // This runs after every module has queued its translations, so one write per namespace
        // covers all of them.
        AssetGenerator.flush();
        report();

        // This removes every event hook, including the ones modules subscribed during loading
        // above. Only a dedicated server, which exits once it stops, does so: a client keeps them
        // for the next world it opens, since modules are loaded once per session.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
            ServerLifecycleEvents.SERVER_STOPPED.register(server -> PyEventBridge.clear());
        }
        // Runs on its own thread when the JVM exits, not when the server stops.
        Runtime.getRuntime().addShutdownHook(new Thread(PythonEngine::shutdown, "pythonmod-shutdown"));
    }

    private static void report() {
        final List<PyModContainer> modules = PyModLoader.modules();
        if (modules.isEmpty()) {
            LOGGER.info("[Python MOD] No .pymod packages found in {}. Drop one in and restart.", PyModLoader.modulesDir());
            return;
        }

        // Only FAILED modules count as failed. For example, 5 modules with 3 active, 1 failed and 1
        // skipped for the other side log "3/5 module(s) loaded — 1 failed".
        final long loaded = modules.stream().filter(PyModContainer::isActive).count();
        final long failed = modules.stream()
                .filter(module -> module.status() == PyModContainer.Status.FAILED).count();
        LOGGER.info("[Python MOD] {}/{} module(s) loaded{}", loaded, modules.size(),
                failed > 0 ? " — " + failed + " failed" : "");
        for (final PyModContainer module : modules) {
            if (module.isActive()) {
                LOGGER.info("[Python MOD]   ✔ {} v{} — {} ({} ms) — {}",
                        module.metadata().name(), module.metadata().version(), module.summary(),
                        module.loadTimeMs(), module.metadata().attribution());
            } else if (module.status() == PyModContainer.Status.FAILED) {
                LOGGER.warn("[Python MOD]   ✘ {} — {}", module.id(), module.error());
            }
        }
    }

    /** True once the Python engine has booted and modules can be loaded. */
    public static boolean isPythonAvailable() {
        return pythonAvailable;
    }
}
