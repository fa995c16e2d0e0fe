// Stand-in for Fabric Loader's FabricLauncherBase: the class loader the mods run in, which jars can be added to.
package net.fabricmc.loader.impl.launch;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

/** Owns the class loader over the mods' jars; code may add more jars to it while the game starts. */
public final class FabricLauncherBase {

    /** A URL class loader that lets the launcher add jars after it is made. */
    private static final class ModClassLoader extends URLClassLoader {
        static {
            registerAsParallelCapable();
        }

        ModClassLoader(ClassLoader parent) {
            super("mods", new URL[0], parent);
        }

        void add(URL url) {
            addURL(url);
        }
    }

    private static FabricLauncherBase launcher;

    private final ModClassLoader loader;

    private FabricLauncherBase(ClassLoader parent) {
        this.loader = new ModClassLoader(parent);
    }

    /** Makes the launcher, its class loader a child of {@code parent} over {@code jars}; called once by the host. */
    public static FabricLauncherBase create(ClassLoader parent, List<Path> jars) {
        launcher = new FabricLauncherBase(parent);
        for (Path jar : jars) {
            launcher.addToClassPath(jar);
        }
        return launcher;
    }

    public static FabricLauncherBase getLauncher() {
        return launcher;
    }

    public ClassLoader getTargetClassLoader() {
        return loader;
    }

    /** Adds a jar or folder to the mods' class loader; the allowed prefixes are not used here. */
    public void addToClassPath(Path path, String... allowedPrefixes) {
        try {
            loader.add(path.toUri().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Not a class path entry: " + path, e);
        }
    }
}
