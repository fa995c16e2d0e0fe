package top.velnolio.pythonmod.api;

import net.fabricmc.loader.api.FabricLoader;

import top.velnolio.pythonmod.PythonMod;

/**
 * Single source of truth for the Scripting API version and the project identity.
 */
public final class ApiVersion {

    /** Human-readable project name. */
    public static final String PROJECT_NAME = "Python MOD";

    /** Project owner shown in the startup log and exposed to scripts. */
    public static final String PROJECT_OWNER = "example-owner";

    /** Current Scripting API revision. */
    public static final int CURRENT = 1;

    /** Oldest Scripting API revision this build can still host. */
    public static final int MINIMUM = 1;

    /**
     * Filled lazily and without locking, so concurrent first calls may each run the lookup.
     */
    private static String cachedVersion;

    private ApiVersion() {}

    /** The Python MOD release version, read from the Fabric mod metadata. */
    public static String projectVersion() {
        if (cachedVersion == null) {
            // Falls back to "0.0.0" when no mod container with MOD_ID is found.
            cachedVersion = FabricLoader.getInstance()
                    .getModContainer(PythonMod.MOD_ID)
                    .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                    .orElse("0.0.0");
        }
        return cachedVersion;
    }

    /** Whether a module declaring {@code requested} can run on this build. */
    public static boolean isSupported(final int requested) {
        // Both bounds are inclusive. With MINIMUM and CURRENT both 1, only 1 is accepted, and 0 or
        // 2 are rejected.
        return requested >= MINIMUM && requested <= CURRENT;
    }

    /** Human-readable supported-range string, e.g. {@code "1"} or {@code "1-2"}. */
    public static String supportedRange() {
        return MINIMUM == CURRENT ? String.valueOf(CURRENT) : MINIMUM + "-" + CURRENT;
    }

    /** Short attribution string stamped on every loaded module. */
    public static String attributionFor(final String moduleName, final String moduleVersion, final int moduleApi) {
        // For example, ("Demo", "1.2", 1) gives "Loaded 'Demo' v1.2 — Powered by Python MOD
        // v<project version> (API 1)".
        return "Loaded '" + moduleName + "' v" + moduleVersion
                + " — Powered by " + PROJECT_NAME + " v" + projectVersion()
                + " (API " + moduleApi + ")";
    }

    /** "Powered by" badge with the project version. */
    public static String badge() {
        return "Powered by " + PROJECT_NAME + " v" + projectVersion();
    }
}
