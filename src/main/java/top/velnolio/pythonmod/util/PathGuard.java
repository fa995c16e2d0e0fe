package top.velnolio.pythonmod.util;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Confines path resolution to one directory tree.
 */
public final class PathGuard {

    private final Path root;

    public PathGuard(Path root) {
        // Root gets the same symlink-resolving normalisation as candidates, so prefix checks
        // compare real paths with real paths.
        this.root = normalise(root);
    }

    public Path root() {
        return root;
    }

    /** True when {@code candidate}, resolved against the root, stays inside it. */
    public boolean contains(Path candidate) {
        if (candidate == null) {
            return false;
        }
        Path resolved = normalise(root.resolve(candidate));
        // Path.startsWith compares whole name elements, so "/data2" does not count as inside
        // "/data".
        return resolved.startsWith(root);
    }

    /** Resolves {@code relative} under the root, rejecting any escape attempt. */
    public Path resolve(String relative) {
        // An absolute string replaces the root entirely, then fails the containment check.
        Path candidate = normalise(root.resolve(relative));
        if (!candidate.startsWith(root)) {
            throw new SecurityException("Path escapes the module sandbox: " + relative + " -> " + candidate);
        }
        return candidate;
    }

    private static Path normalise(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        try {
            // Follow symlinks so a link inside the tree cannot point outside it.
            return absolute.toRealPath();
        } catch (IOException e) {
            // The path does not exist (yet): resolve its nearest existing ancestor instead.
            Path parent = absolute.getParent();
            // A filesystem root has no parent, which ends the recursion.
            if (parent == null) {
                return absolute;
            }
            return normalise(parent).resolve(absolute.getFileName());
        }
    }

    @Override
    public String toString() {
        return "PathGuard[" + root + "]";
    }
}
