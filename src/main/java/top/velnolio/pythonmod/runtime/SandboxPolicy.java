package top.velnolio.pythonmod.runtime;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.EnvironmentAccess;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.PolyglotAccess;
import org.graalvm.polyglot.io.IOAccess;

import top.velnolio.pythonmod.loader.Permission;

/** Central place where Python modules are sandboxed from the game and from each other. */
final class SandboxPolicy {

    private SandboxPolicy() {
    }

    /** The allowed host access surface between Python and the game. */
    static HostAccess hostAccess() {
        // Guest code reaches only members annotated with @HostAccess.Export. It cannot implement
        // Java interfaces or classes. Arrays, lists, maps, iterables and iterators are usable as
        // Python containers; buffers are not.
        return HostAccess.newBuilder()
            .allowAccessAnnotatedBy(HostAccess.Export.class) // explicit @HostAccess.Export only
            .allowPublicAccess(false)
            .allowAllImplementations(false)
            .allowAllClassImplementations(false)
            .allowArrayAccess(true)
            .allowListAccess(true)
            .allowMapAccess(true)
            .allowIterableAccess(true)
            .allowIteratorAccess(true)
            .allowBufferAccess(false)
            .build();
    }

    /**
     * Builds a context with the given sandbox baked in.
     *
     * <p>File access goes through a {@link SandboxedFileSystem}: every entry of {@code roots} is
     * mounted read-only, and the module's sandbox directory is mounted read-write with
     * {@link Permission#FILE_WRITE}, read-only with {@link Permission#FILE_READ}, and not at all
     * otherwise.
     *
     * @param roots read-only mount points — see {@link SandboxedFileSystem}
     */
    static Context.Builder contextFor(Set<Permission> permissions, Path sandboxDir, List<Path> roots,
                                      String pythonPath) {
        // FILE_WRITE implies read access to the sandbox directory.
        final boolean canRead = permissions.contains(Permission.FILE_READ)
            || permissions.contains(Permission.FILE_WRITE);
        final boolean canWrite = permissions.contains(Permission.FILE_WRITE);

        final SandboxedFileSystem fs = new SandboxedFileSystem();
        // Runtime, cache, SDK and module roots are always mounted, whatever the permissions.
        for (Path root : roots) {
            fs.mountReadOnly(root);
        }
        if (canWrite) {
            fs.mountReadWrite(sandboxDir);
        } else if (canRead) {
            fs.mountReadOnly(sandboxDir);
        }

        final Context.Builder builder = Context.newBuilder("python")
            .allowHostAccess(hostAccess())
            .allowHostClassLookup(name -> false) // no host class lookup
            .allowIO(IOAccess.newBuilder().fileSystem(fs)
                .allowHostSocketAccess(permissions.contains(Permission.NETWORK)).build())
            .allowNativeAccess(permissions.contains(Permission.NATIVE))
            .allowCreateThread(permissions.contains(Permission.THREAD))
            .allowCreateProcess(permissions.contains(Permission.PROCESS))
            .allowEnvironmentAccess(EnvironmentAccess.NONE)
            .allowExperimentalOptions(true)
            .allowPolyglotAccess(PolyglotAccess.ALL);

        // A File.pathSeparator-joined list, searched in order.
        builder.option("python.PythonPath", pythonPath);
        // Force `import site` to run at startup.
        builder.option("python.ForceImportSite", "true");
        // Never write .pyc files; native modules are off unless granted.
        builder.option("python.DontWriteBytecodeFlag", "true");
        // With NATIVE granted, GraalPy's own default for native modules applies.
        if (!permissions.contains(Permission.NATIVE)) {
            builder.option("python.NativeModules", "false");
        }
        return builder;
    }

    /** Human-readable summary of a module's granted permissions. */
    static String describe(Set<Permission> permissions) {
        // Names follow the set's iteration order, joined with ", ".
        if (permissions.isEmpty()) {
            return "Sandboxed — no host access";
        }
        StringBuilder sb = new StringBuilder();
        for (Permission permission : permissions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(permission.id());
        }
        return sb.toString();
    }
}
