package top.velnolio.pythonmod.runtime;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.graalvm.polyglot.io.FileSystem;

import top.velnolio.pythonmod.util.PathGuard;

/**
 * The file system a module's context sees: only the directories mounted into it.
 *
 * <p>Read-only mounts can be read and listed; read-write mounts can also be written. Every other
 * path, and every write outside a read-write mount, fails with an {@link AccessDeniedException},
 * so Python code gets an ordinary {@code OSError} it can catch. Containment is checked on real
 * paths by one {@link PathGuard} per mount, so a symlink cannot lead out of a mount. The work
 * itself is done by the polyglot default file system.
 */
final class SandboxedFileSystem implements FileSystem {

    /** Options that make {@link #newByteChannel} change the file system. */
    private static final Set<StandardOpenOption> WRITE_OPTIONS = Set.of(StandardOpenOption.WRITE,
        StandardOpenOption.APPEND, StandardOpenOption.CREATE, StandardOpenOption.CREATE_NEW,
        StandardOpenOption.DELETE_ON_CLOSE);

    private final FileSystem delegate = FileSystem.newDefaultFileSystem();
    /** Every mount; a read-write mount is in both lists. */
    private final List<PathGuard> readable = new ArrayList<>();
    private final List<PathGuard> writable = new ArrayList<>();

    /** Lets the context read and list everything under {@code dir}. */
    void mountReadOnly(Path dir) {
        readable.add(new PathGuard(dir));
        // Relative paths resolve under the latest mount, a read-write one preferred.
        if (writable.isEmpty()) {
            delegate.setCurrentWorkingDirectory(dir.toAbsolutePath());
        }
    }

    /** Lets the context read, list and write everything under {@code dir}. */
    void mountReadWrite(Path dir) {
        final PathGuard guard = new PathGuard(dir);
        readable.add(guard);
        writable.add(guard);
        delegate.setCurrentWorkingDirectory(dir.toAbsolutePath());
    }

    /* ─── Checks ────────────────────────────────────────────────── */

    /** The absolute form of {@code path}, when it lies in any mount. */
    private Path readable(Path path) throws IOException {
        final Path absolute = toAbsolutePath(path);
        if (inside(readable, absolute)) {
            return absolute;
        }
        throw new AccessDeniedException(path.toString(), null, "outside the module sandbox");
    }

    /** The absolute form of {@code path}, when it lies in a read-write mount. */
    private Path writable(Path path) throws IOException {
        final Path absolute = toAbsolutePath(path);
        if (inside(writable, absolute)) {
            return absolute;
        }
        throw new AccessDeniedException(path.toString(), null, inside(readable, absolute)
            ? "read-only in the module sandbox" : "outside the module sandbox");
    }

    private static boolean inside(List<PathGuard> guards, Path absolute) {
        for (PathGuard guard : guards) {
            if (guard.contains(absolute)) {
                return true;
            }
        }
        return false;
    }

    /* ─── Paths ─────────────────────────────────────────────────── */

    @Override
    public Path parsePath(URI uri) {
        return delegate.parsePath(uri);
    }

    @Override
    public Path parsePath(String path) {
        return delegate.parsePath(path);
    }

    @Override
    public Path toAbsolutePath(Path path) {
        return delegate.toAbsolutePath(path);
    }

    @Override
    public Path toRealPath(Path path, LinkOption... linkOptions) throws IOException {
        return delegate.toRealPath(readable(path), linkOptions);
    }

    @Override
    public void setCurrentWorkingDirectory(Path currentWorkingDirectory) {
        delegate.setCurrentWorkingDirectory(currentWorkingDirectory);
    }

    @Override
    public Path getTempDirectory() {
        return delegate.getTempDirectory();
    }

    /* ─── Reads ─────────────────────────────────────────────────── */

    @Override
    public void checkAccess(Path path, Set<? extends AccessMode> modes, LinkOption... linkOptions)
        throws IOException {
        final Path checked = modes.contains(AccessMode.WRITE) ? writable(path) : readable(path);
        delegate.checkAccess(checked, modes, linkOptions);
    }

    @Override
    public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options)
        throws IOException {
        return delegate.readAttributes(readable(path), attributes, options);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter)
        throws IOException {
        return delegate.newDirectoryStream(readable(dir), filter);
    }

    @Override
    public Path readSymbolicLink(Path link) throws IOException {
        return delegate.readSymbolicLink(readable(link));
    }

    @Override
    public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options,
                                              FileAttribute<?>... attrs) throws IOException {
        final Path checked = Collections.disjoint(options, WRITE_OPTIONS) ? readable(path) : writable(path);
        return delegate.newByteChannel(checked, options, attrs);
    }

    /* ─── Writes ────────────────────────────────────────────────── */

    @Override
    public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
        delegate.createDirectory(writable(dir), attrs);
    }

    @Override
    public void delete(Path path) throws IOException {
        delegate.delete(writable(path));
    }

    @Override
    public void setAttribute(Path path, String attribute, Object value, LinkOption... options)
        throws IOException {
        delegate.setAttribute(writable(path), attribute, value, options);
    }

    @Override
    public void copy(Path source, Path target, CopyOption... options) throws IOException {
        delegate.copy(readable(source), writable(target), options);
    }

    @Override
    public void move(Path source, Path target, CopyOption... options) throws IOException {
        // The source disappears, so it must be writable too.
        delegate.move(writable(source), writable(target), options);
    }

    @Override
    public void createLink(Path link, Path existing) throws IOException {
        // A hard link shares the file's contents, so a link to a read-only file would make it
        // writable.
        delegate.createLink(writable(link), writable(existing));
    }

    @Override
    public void createSymbolicLink(Path link, Path target, FileAttribute<?>... attrs) throws IOException {
        // Refused: guards cannot follow a link whose target is missing, and writing through such a
        // link would create its target wherever it points.
        throw new AccessDeniedException(writable(link).toString(), null, "no symbolic links in the module sandbox");
    }
}
