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
        // provision() checks the enabled flag itself: a disabled mod gives SKIPPED before any disk
        // or network access.
        RuntimeProvisioner.provision();
    }
}
