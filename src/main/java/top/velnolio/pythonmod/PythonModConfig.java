package top.velnolio.pythonmod;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * User settings, kept as JSON in {@code config/pythonmod.json}.
 *
 * <p>The file is read once, on the first {@link #get()}. A missing file is written with the
 * defaults below; keys missing from an existing file keep their defaults.
 */
public final class PythonModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Loaded on the first get() and shared from then on. */
    private static PythonModConfig instance;

    /** False turns the mod off: no runtime download and no module loading. */
    public boolean enabled = true;

    /** Download missing or damaged runtime artifacts at pre-launch. */
    public boolean autoDownloadRuntime = true;

    /** Check every runtime artifact against the SHA-1 listed in the runtime manifest. */
    public boolean verifyChecksums = true;

    /** Maven repository the runtime is downloaded from; blank uses the manifest's. */
    public String mavenRepository = "";

    /**
     * Longest time one event callback may run, in milliseconds, before its module is disabled;
     * 0 or less turns the check off. GraalPy runs interpreter-only inside the game, so the
     * default leaves room for an ordinary module's first calls.
     */
    public long callbackTimeoutMs = 5000;

    /** Time every callback, even when the timeout is off. */
    public boolean verboseLogging = false;

    /** Palette of the manager screen and the HUD: auto, light or dark. */
    public String theme = "auto";

    /** The settings, loaded from disk on the first call. */
    public static synchronized PythonModConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /** Writes the current settings to {@code config/pythonmod.json}. */
    public synchronized void save() {
        final Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            PythonMod.LOGGER.error("[Python MOD] Could not write {}", file, e);
        }
    }

    private static PythonModConfig load() {
        final Path file = file();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                final PythonModConfig loaded = GSON.fromJson(reader, PythonModConfig.class);
                // An empty file parses to null and is rewritten with the defaults below.
                if (loaded != null) {
                    return loaded;
                }
            } catch (IOException | JsonParseException e) {
                // A broken file is left as it is, so the user can mend it; this session runs on
                // the defaults.
                PythonMod.LOGGER.error("[Python MOD] Could not read {} — using the defaults", file, e);
                return new PythonModConfig();
            }
        }
        final PythonModConfig defaults = new PythonModConfig();
        defaults.save();
        return defaults;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pythonmod.json");
    }
}
