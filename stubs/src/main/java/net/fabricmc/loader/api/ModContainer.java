// Stand-in for Fabric Loader's ModContainer: one loaded mod, its metadata and its files.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/** One loaded mod: its id, its version and the root of its files (a jar's zip file system or a folder). */
public final class ModContainer {

    /** The version as written in the mod's fabric.mod.json. */
    public static final class Version {
        private final String text;

        Version(String text) {
            this.text = text;
        }

        public String getFriendlyString() {
            return text;
        }
    }

    /** What the mod's fabric.mod.json says about it. */
    public static final class Metadata {
        private final String id;
        private final String name;
        private final Version version;

        Metadata(String id, String name, String version) {
            this.id = id;
            this.name = name;
            this.version = new Version(version);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Version getVersion() {
            return version;
        }
    }

    private final Metadata metadata;
    private final Path root;

    /** A mod whose files are under {@code root}; the host keeps a jar's file system open for it. */
    public ModContainer(String id, String name, String version, Path root) {
        this.metadata = new Metadata(id, name, version);
        this.root = root;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The file or folder at {@code file} inside the mod, if it is there. */
    public Optional<Path> findPath(String file) {
        final Path path = root.resolve(file.startsWith("/") ? file.substring(1) : file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
