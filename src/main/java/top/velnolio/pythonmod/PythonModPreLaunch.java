package top.velnolio.pythonmod;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import top.velnolio.pythonmod.runtime.RuntimeProvisioner;

/**
 * Provisions the embedded Python runtime before the game starts, unless the mod is disabled in
 * its config.
 */
public final class PythonModPreLaunch implements PreLaunchEntrypoint {

    @Override
    public void onPreLaunch() {
        final PythonModConfig config = PythonModConfig.get();
        // onInitialize checks the same flag before querying the runtime, so an unprovisioned
        // runtime is never asked about.
        if (!config.enabled) {
            return;
        }
        RuntimeProvisioner.provision();
    }
}
