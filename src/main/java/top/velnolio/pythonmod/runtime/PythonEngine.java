package top.velnolio.pythonmod.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.PythonModConfig;
import top.velnolio.pythonmod.api.PyBridge;
import top.velnolio.pythonmod.loader.PyModContainer;

/**
 * Owns the single GraalPy {@link Engine} and creates one {@link Context} per module.
 *
 * <p>The {@code Engine} is shared; each module gets its own {@code Context}. Per-module
 * permissions are enforced by {@link SandboxPolicy} when the context is built.
 */
public final class PythonEngine {

    /**
     * Shared by every module and script context; null before boot() and after shutdown().
     */
    private static Engine engine;
    /** Filesystem directory that backs the {@code pythonmod} package for {@code import pythonmod}. */
    private static Path apiRoot;
    /**
     * Set only after both the engine and the API package are ready, so a failed boot() can be
     * retried.
     */
    private static boolean booted;

    private PythonEngine() {
    }

    public static boolean isBooted() {
        return booted;
    }

    /**
     * Creates the engine and extracts the Python-side API package onto disk.
     */
    public static boolean boot() {
        // Repeated calls do nothing once booted; the engine and the API package are built at most
        // once per boot.
        if (booted) {
            return true;
        }
        try {
            // Turning WarnInterpreterOnly off keeps GraalVM from logging its interpreter-only
            // performance warning on every start.
            engine = Engine.newBuilder()
                .option("engine.WarnInterpreterOnly", "false")
                .build();
            // If extraction throws, shutdown() below closes the engine just built and leaves booted
            // false, so a retry does not leave it open.
            apiRoot = extractApiPackage();
            booted = true;
            PythonMod.LOGGER.info("[Python MOD] GraalPy engine ready — {} {}",
                engine.getImplementationName(), engine.getVersion());
            return true;
        } catch (Throwable t) {
            PythonMod.LOGGER.error("[Python MOD] Failed to start the Python engine", t);
            shutdown();
            return false;
        }
    }

    /**
     * Copies the python-api tree from the mod jar into <gameDir>/pythonmod/api and returns that
     * directory. The directory is returned even when the jar has no python-api, so it may be empty
     * or hold files from an earlier extraction.
     */
    private static Path extractApiPackage() throws IOException {
        final Path target = FabricLoader.getInstance().getGameDir()
            .resolve("pythonmod").resolve("api");
        Files.createDirectories(target);

        final ModContainer own = FabricLoader.getInstance().getModContainer(PythonMod.MOD_ID)
            .orElseThrow(() -> new IllegalStateException("Python MOD container missing"));
        final Path source = own.findPath("python-api").orElse(null);
        if (source == null || !Files.exists(source)) {
            PythonMod.LOGGER.warn("[Python MOD] python-api not found in the mod jar; the 'pythonmod' package will be unavailable to modules");
            return target;
        }

        // Always refresh: existing files are overwritten.
        Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Path relative = source.relativize(dir);
                // The relative path is resolved as a string because source may be on the jar's zip
                // file system. Resolving a Path from another provider would throw
                // ProviderMismatchException.
                Files.createDirectories(target.resolve(relative.toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Path relative = source.relativize(file);
                Path destination = target.resolve(relative.toString());
                Files.createDirectories(destination.getParent());
                // Files present in the jar are overwritten. Files on disk that the jar no longer
                // contains are left in place.
                Files.copy(file, destination, StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });

        PythonMod.LOGGER.info("[Python MOD] Python API package extracted to {}", target);
        return target;
    }

    public static Path apiRoot() {
        return apiRoot;
    }

    /**
     * Instantiates a dedicated context for {@code module}, puts the SDK + module roots on the
     * Python import path, and evaluates the entry script. Returns {@code true} on success; on any
     * guest or host error the module is marked failed ({@link PyModContainer#fail}).
     */
    public static boolean loadModule(PyModContainer module, PyBridge bridge) {
        // The timer covers entry lookup, context build and evaluation. It is recorded only when
        // loading succeeds.
        final long started = System.currentTimeMillis();
        try {
            final Path moduleRoot = module.extractedRoot();
            // The entrypoint is resolved relative to the module's extracted root.
            final Path entry = moduleRoot.resolve(module.metadata().entrypoint());
            if (!Files.exists(entry)) {
                module.fail("Entry point not found: " + module.metadata().entrypoint());
                return false;
            }

            final Path dataDir = module.dataDir();
            // Created before the context is built because the sandbox mounts this directory.
            Files.createDirectories(dataDir);

            // Import path: the SDK package, this module's own root, and its entry directory.
            final List<String> pythonPath = new ArrayList<>();
            // Order sets lookup precedence: the SDK comes first, so a module file named like the
            // SDK package cannot shadow it.
            if (apiRoot != null) pythonPath.add(apiRoot.toAbsolutePath().toString());
            pythonPath.add(moduleRoot.toAbsolutePath().toString());
            final Path entryParent = entry.getParent();
            if (entryParent != null) pythonPath.add(entryParent.toAbsolutePath().toString());

            // Read-only roots: the runtime, the resource cache, the extracted SDK (when set) and
            // this module's own root.
            final List<Path> systemRoots = new ArrayList<>();
            systemRoots.add(RuntimeProvisioner.runtimeDir());
            systemRoots.add(RuntimeProvisioner.resourceCacheDir());
            if (apiRoot != null) systemRoots.add(apiRoot);
            systemRoots.add(moduleRoot);

            // Every module context runs on the shared engine.
            final Context context = SandboxPolicy
                .contextFor(module.metadata().permissions(), dataDir, systemRoots,
                    String.join(File.pathSeparator, pythonPath))
                .engine(engine)
                .build();
            PythonMod.LOGGER.info("[Python MOD] '{}' sandbox: {}", module.id(),
                SandboxPolicy.describe(module.metadata().permissions()));

            // Expose the bridge through the polyglot bindings before any module code runs.
            context.getPolyglotBindings().putMember("pymod_bridge", bridge);

            // Stored before evaluation so closeModule can still close the context when the entry
            // script throws.
            module.context(context);

            final String code = Files.readString(entry, StandardCharsets.UTF_8);
            // The entrypoint name becomes the source name, so tracebacks show the module-relative
            // path.
            final Source source = Source
                .newBuilder("python", code, module.metadata().entrypoint())
                .buildLiteral();
            context.eval(source);

            module.loadTimeMs(System.currentTimeMillis() - started);
            module.status(PyModContainer.Status.LOADED);
            return true;
        } catch (PolyglotException e) {
            // Guest-level failure: a Python traceback. Mark the module failed instead of crashing.
            module.fail(formatGuestError(e));
            PythonMod.LOGGER.error("[Python MOD] '{}' failed to load:\n{}", module.id(), formatGuestError(e));
            return false;
        } catch (Throwable t) {
            // A host error with no message is recorded as "<Type>: null".
            module.fail(t.getClass().getSimpleName() + ": " + t.getMessage());
            PythonMod.LOGGER.error("[Python MOD] '{}' failed to load", module.id(), t);
            return false;
        }
    }

    /**
     * Runs a one-shot guest script (an XML GUI controller) in a fresh context built with the
     * module's permissions and bridge. The context is closed again after the script has run.
     */
    public static boolean runScript(PyModContainer module, Path script) {
        // Returns false without marking the module failed when the engine is not booted or an
        // argument is null.
        if (!booted || module == null || script == null) {
            return false;
        }
        // A missing controller script fails the whole module, not just this script.
        if (!Files.isRegularFile(script)) {
            module.fail("XML GUI script not found: " + script);
            PythonMod.LOGGER.error("[Python MOD] {} XML GUI script missing: {}", module.id(), script);
            return false;
        }
        try {
            final Path moduleRoot = module.extractedRoot();
            // The script's directory joins the import path so a controller can import a sibling
            // python file.
            final List<String> pythonPath = new ArrayList<>();
            if (apiRoot != null) pythonPath.add(apiRoot.toAbsolutePath().toString());
            pythonPath.add(moduleRoot.toAbsolutePath().toString());
            final Path parent = script.getParent();
            if (parent != null) pythonPath.add(parent.toAbsolutePath().toString());

            // Same read-only roots as loadModule.
            final List<Path> systemRoots = new ArrayList<>();
            systemRoots.add(RuntimeProvisioner.runtimeDir());
            systemRoots.add(RuntimeProvisioner.resourceCacheDir());
            if (apiRoot != null) systemRoots.add(apiRoot);
            systemRoots.add(moduleRoot);

            final Context context = SandboxPolicy
                .contextFor(module.metadata().permissions(), module.dataDir(), systemRoots,
                    String.join(File.pathSeparator, pythonPath))
                .engine(engine)
                .build();
            try {
                // Without a bridge on the module, the script runs with no pymod_bridge binding.
                if (module.bridge() != null) {
                    context.getPolyglotBindings().putMember("pymod_bridge", module.bridge());
                }
                final String code = Files.readString(script, StandardCharsets.UTF_8);
                final Source source = Source.newBuilder("python", code, script.getFileName().toString())
                    .buildLiteral();
                context.eval(source);
            } finally {
                // Also reached when the script raises. Closing with cancel stops any guest code
                // still running in this context.
                context.close(true);
            }
            return true;
        } catch (PolyglotException e) {
            module.fail(formatGuestError(e));
            PythonMod.LOGGER.error("[Python MOD] '{}' XML GUI script '{}' failed:\n{}",
                module.id(), script.getFileName(), formatGuestError(e));
            return false;
        } catch (Throwable t) {
            module.fail(t.getClass().getSimpleName() + ": " + t.getMessage());
            PythonMod.LOGGER.error("[Python MOD] '{}' XML GUI script '{}' crashed",
                module.id(), script.getFileName(), t);
            return false;
        }
    }

    /**
     * Invokes a Python callable from a host event thread:
     *
     * <ul>
     *   <li>an inactive module never reaches guest code;
     *   <li>a callback that throws marks the module failed;
     *   <li>the call is timed against {@link PythonModConfig#callbackTimeoutMs}.
     * </ul>
     *
     * <p>A callback is not interrupted; one that exceeds its budget marks the module failed
     * once it returns.
     */
    public static boolean invoke(PyModContainer module, Value callable, Object... args) {
        // An inactive module, or a null callable, returns false without being marked failed again.
        if (module == null || !module.isActive() || callable == null) {
            return false;
        }
        // A registered value that cannot be executed disables the module before anything is
        // called.
        if (!callable.canExecute()) {
            module.fail("A registered callback is not callable: " + callable);
            PythonMod.LOGGER.error("[Python MOD] {}", module.error());
            return false;
        }
        final PythonModConfig config = PythonModConfig.get();
        // Only read the clock when timing is needed.
        final boolean timed = config.verboseLogging || config.callbackTimeoutMs > 0;
        // started stays 0 when untimed. It is only read when callbackTimeoutMs > 0, which always
        // implies timed.
        final long started = timed ? System.nanoTime() : 0L;
        try {
            callable.execute(args);
            if (config.callbackTimeoutMs <= 0) {
                return true;
            }
            // The elapsed time is only checked after the call returns.
            final long elapsedMs = (System.nanoTime() - started) / 1_000_000L;
            if (elapsedMs > config.callbackTimeoutMs) {
                module.fail("A callback ran for " + elapsedMs + " ms, over the "
                    + config.callbackTimeoutMs + " ms budget — module disabled to protect the game loop");
                PythonMod.LOGGER.error("[Python MOD] {}", module.error());
                // The callback did run; false here means the module has just been disabled for
                // overrunning.
                return false;
            }
            return true;
        } catch (PolyglotException e) {
            module.fail(formatGuestError(e));
            PythonMod.LOGGER.error("[Python MOD] '{}' raised in a callback and was disabled:\n{}",
                module.id(), formatGuestError(e));
            return false;
        } catch (Throwable t) {
            module.fail(t.getClass().getSimpleName() + ": " + t.getMessage());
            PythonMod.LOGGER.error("[Python MOD] '{}' crashed in a callback", module.id(), t);
            return false;
        }
    }

    private static String formatGuestError(PolyglotException e) {
        final StringBuilder sb = new StringBuilder();
        // Falls back to toString() when the exception carries no message.
        sb.append(e.getMessage() == null ? e.toString() : e.getMessage());
        if (e.isGuestException()) {
            int frames = 0;
            for (PolyglotException.StackFrame frame : e.getPolyglotStackTrace()) {
                // Host frames are skipped so the report shows only the Python side of the trace.
                if (!frame.isGuestFrame()) {
                    continue;
                }
                sb.append("\n    at ").append(frame.toString());
                // At most 12 guest frames are kept. "..." is appended once the 12th is reached,
                // even if no further frames follow.
                if (++frames >= 12) {
                    sb.append("\n    ...");
                    break;
                }
            }
        }
        return sb.toString();
    }

    /** Tears down a module's context. */
    public static void closeModule(PyModContainer module) {
        final Object context = module.context();
        // A module that never got a context, or whose context was already cleared, skips the
        // close.
        if (context instanceof Context ctx) {
            try {
                ctx.close(true);
            } catch (Throwable ignored) {
                // Best effort — a failing close must not take the loader thread down.
            }
        }
        // Cleared even when close throws, so the module never keeps a reference to a half-closed
        // context.
        module.context(null);
    }

    public static void shutdown() {
        if (engine != null) {
            try {
                // Closing with cancel also stops guest code still running on this engine.
                engine.close(true);
                PythonMod.LOGGER.info("[Python MOD] GraalPy engine closed");
            } catch (Throwable ignored) {
                // Best effort.
            }
            engine = null;
        }
        // Reset so a later boot() builds a new engine and extracts the API package again.
        booted = false;
    }
}
