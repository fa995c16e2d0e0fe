/*
 * Prepares the Python runtime before modules run: provision reads the bundled manifest, checks
 * each artifact file in the runtime folder, downloads those that are missing or fail the check,
 * then appends every present jar to the launcher's class path by reflection. Progress is published
 * through volatile static fields that other threads can poll while provision runs. The order
 * inside provision matters: the config gate comes first, then directories and the cache property,
 * then validation, download and injection. The injected list lets a repeated provision call skip
 * jars already added.
 */
package top.velnolio.pythonmod.runtime;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.PythonModConfig;
import top.velnolio.pythonmod.util.Downloader;
import top.velnolio.pythonmod.util.Hashing;

/**
 * Downloads and verifies the GraalPy runtime listed in {@link RuntimeManifest}, then injects it
 * into the Fabric class path via reflection on the Fabric launcher.
 */
public final class RuntimeProvisioner {

    /** Observable provisioning state. */
    public enum State { IDLE, CHECKING, DOWNLOADING, READY, FAILED, SKIPPED }

    /**
     * Volatile so a thread polling state, detail, progress or failure sees the latest value
     * written by the provisioning thread; progress runs from 0 to 1.
     */
    private static volatile State state = State.IDLE;
    private static volatile String detail = "Not started";
    private static volatile double progress = 0D;
    private static volatile String failure = null;
    /**
     * Jars already handed to the launcher in this process, checked before each injection.
     */
    private static final List<Path> injected = new ArrayList<>();

    private RuntimeProvisioner() {
    }

    public static State state() {
        return state;
    }

    public static String detail() {
        return detail;
    }

    public static double progress() {
        return progress;
    }

    public static String failure() {
        return failure;
    }

    public static boolean isReady() {
        return state == State.READY;
    }

    public static Path runtimeDir() {
        return FabricLoader.getInstance().getGameDir().resolve("pythonmod").resolve("runtime");
    }

    /** Writable location inside the game directory used as the polyglot resource cache. */
    public static Path resourceCacheDir() {
        return FabricLoader.getInstance().getGameDir().resolve("pythonmod").resolve("resources");
    }

    /**
     * Called inside provision before any jar is injected, so the cache property is already set by
     * the time injection happens.
     */
    private static void redirectResourceCache() throws IOException {
        final Path cache = resourceCacheDir();
        Files.createDirectories(cache);
        // If the user pinned it themselves, respect that.
        if (System.getProperty("polyglot.engine.userResourceCache") == null) {
            System.setProperty("polyglot.engine.userResourceCache", cache.toAbsolutePath().toString());
        }
    }

    /**
     * Downloads missing/invalid artifacts and injects all of them. Returns {@code true} when the
     * runtime is ready to be loaded. Failures are captured here and surfaced through {@link #state}
     * and {@link #failure} rather than thrown.
     */
    public static boolean provision() {
        final PythonModConfig config = PythonModConfig.get();
        if (!config.enabled) {
            state = State.SKIPPED;
            detail = "Python MOD disabled in config";
            return false;
        }

        try {
            state = State.CHECKING;
            final RuntimeManifest manifest = RuntimeManifest.loadBundled();
            final Path dir = runtimeDir();
            Files.createDirectories(dir);

            redirectResourceCache();

            // A non-blank configured repository overrides the manifest's, with one trailing slash
            // stripped the same way parse does; null or blank falls back to the manifest value.
            final String repo = config.mavenRepository != null && !config.mavenRepository.isBlank()
                ? stripTrailingSlash(config.mavenRepository)
                : manifest.repository();

            // 1) Download whatever is missing or fails verification.
            List<RuntimeManifest.Artifact> missing = new ArrayList<>();
            for (RuntimeManifest.Artifact artifact : manifest.artifacts()) {
                Path local = dir.resolve(artifact.fileName());
                // An artifact counts as missing when its file is absent, empty, unreadable or,
                // with verification on, fails the checksum.
                if (!isValid(local, artifact, config.verifyChecksums)) {
                    missing.add(artifact);
                }
            }

            if (!missing.isEmpty()) {
                // With auto-download off the state is SKIPPED rather than FAILED, and nothing is
                // injected, not even artifacts that are already valid.
                if (!config.autoDownloadRuntime) {
                    state = State.SKIPPED;
                    detail = missing.size() + " runtime artifacts missing and auto-download is off";
                    PythonMod.LOGGER.warn("[Python MOD] {}", detail);
                    return false;
                }
                download(missing, dir, repo, config.verifyChecksums);
            }

            // 2) Inject every artifact. Injection is idempotent (a path is appended at most once).
            state = State.CHECKING;
            detail = "Injecting runtime into the class path";
            for (RuntimeManifest.Artifact artifact : manifest.artifacts()) {
                Path local = dir.resolve(artifact.fileName());
                // A file still absent here is skipped without an error, and READY is set
                // regardless.
                if (Files.exists(local)) {
                    injectIntoClassPath(local);
                }
            }

            state = State.READY;
            progress = 1D;
            detail = "GraalPy " + manifest.runtimeVersion() + " ready ("
                + manifest.artifacts().size() + " artifacts)";
            PythonMod.LOGGER.info("[Python MOD] {}", detail);
            return true;
        } catch (Throwable t) {
            state = State.FAILED;
            // Any exception from the manifest, directories, download, checksum or injection lands
            // here; toString stands in when the message is null.
            failure = t.getMessage() == null ? t.toString() : t.getMessage();
            detail = "Runtime provisioning failed — Python features disabled";
            PythonMod.LOGGER.error("[Python MOD] {}", detail, t);
            return false;
        }
    }

    private static void download(List<RuntimeManifest.Artifact> missing, Path dir, String repo,
                                 boolean verify) throws Exception {
        state = State.DOWNLOADING;
        PythonMod.LOGGER.info("[Python MOD] Downloading the GraalPy runtime — {} artifact(s).", missing.size());
        PythonMod.LOGGER.info("[Python MOD] This happens once; the runtime is cached in {}", dir);

        int index = 0;
        for (RuntimeManifest.Artifact artifact : missing) {
            index++;
            Path target = dir.resolve(artifact.fileName());
            String url = repo + "/" + artifact.path();
            // Copies into finals because the progress lambda below can only capture effectively
            // final locals.
            final int current = index;
            final int total = missing.size();
            detail = "Downloading " + artifact.fileName() + " (" + current + "/" + total + ")";

            // A one-element array because the lambda cannot reassign a captured local but can
            // change an array slot.
            final long[] lastLogged = new long[]{0L};
            Downloader.download(url, target, (read, size) -> {
                double fileFraction = size > 0 ? (double) read / size : 0D;
                // Overall progress counts finished files plus the fraction of the current one:
                // with 3 files and the second half read, (2 - 1 + 0.5) / 3 = 0.5. When the size is
                // unknown the fraction stays 0, so progress holds at the start of that file.
                progress = (current - 1 + fileFraction) / total;
                // Log roughly every 8 MB.
                if (read - lastLogged[0] > 8L * 1024 * 1024) {
                    lastLogged[0] = read;
                    PythonMod.LOGGER.info("[Python MOD]   {} — {} MB{}",
                        artifact.fileName(), read / (1024 * 1024),
                        size > 0 ? " / " + (size / (1024 * 1024)) + " MB" : "");
                }
            });

            if (verify && !Hashing.matches(artifact.sha1(), Hashing.sha1(target))) {
                // Deleting the rejected file makes the next run treat it as missing; files already
                // downloaded earlier in this loop are kept, and the throw ends provision as
                // FAILED.
                Files.deleteIfExists(target);
                throw new IllegalStateException("Checksum mismatch for " + artifact.coordinate()
                    + " — download rejected");
            }
            PythonMod.LOGGER.info("[Python MOD]   [{}/{}] {}", current, total, artifact.coordinate());
        }
    }

    private static boolean isValid(Path local, RuntimeManifest.Artifact artifact, boolean verify) {
        if (!Files.exists(local)) {
            return false;
        }
        try {
            if (Files.size(local) == 0L) {
                return false;
            }
            // With verification off, any existing non-empty file passes; a failure while hashing
            // counts as invalid rather than propagating.
            return !verify || Hashing.matches(artifact.sha1(), Hashing.sha1(local));
        } catch (Exception e) {
            return false;
        }
    }

    /** Injects one jar into the Fabric classloader. Idempotent; throws on failure. */
    private static void injectIntoClassPath(Path jar) {
        if (injected.contains(jar)) {
            return;
        }
        try {
            // Reaches the loader's internal launcher through reflection: the static getLauncher is
            // invoked with a null target, and addToClassPath receives the jar plus an empty String
            // array.
            Class<?> launcherBase = Class.forName("net.fabricmc.loader.impl.launch.FabricLauncherBase");
            Method getLauncher = launcherBase.getMethod("getLauncher");
            Object launcher = getLauncher.invoke(null);
            Method addToClassPath = launcher.getClass().getMethod("addToClassPath", Path.class, String[].class);
            // Lets the call go through even when the concrete launcher class is not public.
            addToClassPath.setAccessible(true);
            addToClassPath.invoke(launcher, jar, new String[0]);
            // Recorded only after a successful call, so a jar whose injection threw is tried again
            // on the next provision.
            injected.add(jar);
        } catch (Throwable t) {
            // Rethrown unchecked so provision's catch turns it into the FAILED state.
            throw new IllegalStateException(
                "Unable to inject " + jar.getFileName() + " into the class path. "
                    + "Your Fabric Loader version may be incompatible.", t);
        }
    }

    private static String stripTrailingSlash(String value) {
        // Removes at most one trailing slash.
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }
}
