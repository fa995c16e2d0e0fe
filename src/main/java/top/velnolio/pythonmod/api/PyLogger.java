package top.velnolio.pythonmod.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.graalvm.polyglot.HostAccess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.velnolio.pythonmod.loader.PyModContainer;

/**
 * A tidy logger that prefixes every line with the module's id, so several
 * co-existing mods are still readable in the log. A small buffer of the most
 * recent lines is kept in memory.
 */
public final class PyLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger("PythonMOD");
    private static final int RING_SIZE = 64;

    private final PyModContainer module;
    /**
     * Holds at most RING_SIZE lines; once it is full, each new line drops the oldest one.
     */
    private final Deque<String> recent = new ArrayDeque<>(RING_SIZE);

    public PyLogger(PyModContainer module) {
        this.module = module;
    }

    @HostAccess.Export
    public void info(String message) {
        // The buffered copy keeps a level tag but not the [modid] prefix, because each buffer
        // belongs to a single module.
        remember("INFO  " + message);
        LOGGER.info(format(message));
    }

    @HostAccess.Export
    public void warn(String message) {
        remember("WARN  " + message);
        LOGGER.warn(format(message));
    }

    @HostAccess.Export
    public void error(String message) {
        remember("ERROR " + message);
        LOGGER.error(format(message));
    }

    @HostAccess.Export
    public void debug(String message) {
        remember("DEBUG " + message);
        // Debug lines are buffered even when SLF4J has debug output disabled, so recentLines can
        // show lines that never reached the log.
        LOGGER.debug(format(message));
    }

    /** The [modid] prefix that makes cross-module log output tidy. */
    private String format(String message) {
        return "[" + module.id() + "] " + message;
    }

    private void remember(String line) {
        // The deque itself is the lock, and recentLines holds it as well, so a reader never sees
        // the trim and the append half done.
        synchronized (recent) {
            if (recent.size() >= RING_SIZE) {
                recent.removeFirst();
            }
            recent.addLast(line);
        }
    }

    /** The most recent log lines from this module, oldest first. */
    public List<String> recentLines() {
        synchronized (recent) {
            // The copy is taken under the lock, so callers can iterate it without holding the
            // lock.
            return new ArrayList<>(recent);
        }
    }
}
