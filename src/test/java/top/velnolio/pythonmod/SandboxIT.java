/*
 * Runs four modules with different permission sets in one client game, and checks that each
 * sandboxed action succeeds only when its permission is granted. A loopback server counts the
 * connections it receives. Each module's input files are seeded on disk, and a shared Python probe
 * logs an ok or denied line for each file and lookup check. Each module then ends with its own
 * network, thread or process call. The test matches those log lines, the files left on disk, the
 * connection count and each module's load-report line.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each module tries every sandboxed thing and logs what it was allowed; a denied network,
 * thread or process is not catchable in Python, so it ends its script and fails its module.
 */
class SandboxIT {

    /** Checks every module runs; {@code check} logs "NAME ok: RESULT" or "NAME denied: ERROR". */
    private static final String CHECKS = """
            import os, pythonmod
            log, data = pythonmod.log, pythonmod.data_dir
            game = os.path.dirname(os.path.dirname(os.path.dirname(data)))
            def check(name, fn):
                try:
                    log.info(name + " ok: " + str(fn()))
                except BaseException as e:
                    log.info(name + " denied: " + type(e).__name__)
            def read(path):
                with open(path) as f:
                    return f.read()
            def write():
                with open(os.path.join(data, "out.txt"), "w") as f:
                    f.write("written")
                return read(os.path.join(data, "out.txt"))
            def connect():
                import socket
                socket.create_connection(("127.0.0.1", PORT), timeout=10).close()
                return "connected"
            def thread():
                import threading
                t = threading.Thread(target=lambda: None)
                t.start()
                t.join()
                return "started"
            def process():
                return os.system("echo ran > " + os.path.join(data, "proc.txt"))
            other = "reader" if pythonmod.module_id == "full" else "full"
            check("read", lambda: read(os.path.join(data, "in.txt")))
            check("write", write)
            check("game", lambda: read(os.path.join(game, "config", "pythonmod.json")))
            check("system", lambda: read("/etc/passwd"))
            check("other", lambda: read(os.path.join(game, "pythonmod", "data", other, "in.txt")))
            check("own", lambda: pythonmod.module_id in read(os.path.join(game, "pythonmod", "modules", pythonmod.module_id, "pymod.json")))
            check("api", lambda: "_bridge" in read(pythonmod.__file__))
            check("link", lambda: os.symlink(os.path.join(game, "evil.txt"), os.path.join(data, "link")))
            check("lookup", lambda: __import__("java").type("java.lang.System"))
            """;

    /**
     * A fresh game directory for the run; each module's data folder lives under
     * pythonmod/data/<id> inside it.
     */
    @TempDir
    Path game;

    @Test
    void grantsEachThingOnlyWithItsPermission() throws Exception {
        // Port 0 lets the OS pick a free port, and binding only to loopback keeps the probe local.
        // Try-with-resources closes the socket even if an assertion throws.
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            final AtomicInteger accepted = new AtomicInteger();
            // Accepts and closes each connection and counts it. When the socket closes, accept
            // throws and the loop ends.
            final Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        server.accept().close();
                        accepted.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // The server socket was closed after the run.
                }
            });
            // As a daemon, the acceptor cannot keep the JVM alive if the join below times out.
            acceptor.setDaemon(true);
            acceptor.start();

            final String checks = CHECKS.replace("PORT", String.valueOf(server.getLocalPort()));
            // Only full wraps its network, thread and process calls in check, so they log. Each
            // other module makes one such call bare after the shared checks, so its denial ends
            // the script and fails the module.
            final GameRun run = new GameRun(game)
                    .module("full", "\"permissions\": [\"file_read\", \"file_write\", \"network\", \"thread\", \"process\"]",
                            checks + "check('network', connect)\ncheck('thread', thread)\ncheck('process', process)\n")
                    .module("reader", "\"permissions\": [\"file_read\"]", checks + "thread()\n")
                    .module("bare", "", checks + "connect()\n")
                    .module("noproc", "", checks + "process()\n");
            // Seeds in.txt as "seed-<id>" so a granted read shows whose file it got, such as "read
            // ok: seed-full". noproc gets no seed.
            for (String id : new String[] {"full", "reader", "bare"}) {
                Files.createDirectories(game.resolve("pythonmod/data/" + id));
                Files.writeString(game.resolve("pythonmod/data/" + id + "/in.txt"), "seed-" + id);
            }

            final String out = run.play("client", "stop");
            // Closing the server ends the acceptor loop. The join then waits up to ten seconds so
            // its counter is final before the count is asserted.
            server.close();
            acceptor.join(10_000);

            // file_read reads, file_write writes; outside the mounts nothing; own files and the API always.
            expect(out, "full", "read ok: seed-full", "write ok: written", "game denied: PermissionError",
                    "system denied: PermissionError", "other denied: PermissionError", "own ok: True", "api ok: True",
                    "link denied: PermissionError", "lookup denied: ", "network ok: connected", "thread ok: started",
                    "process ok: 0");
            // reader has no network, thread or process lines: its bare thread() call ends the
            // script after the shared checks.
            expect(out, "reader", "read ok: seed-reader", "write denied: PermissionError",
                    "game denied: PermissionError", "system denied: PermissionError", "other denied: PermissionError",
                    "own ok: True", "api ok: True", "link denied: PermissionError", "lookup denied: ");
            // bare lacks file_read, so even its own seeded in.txt is denied. Its own manifest and
            // the API file stay readable.
            expect(out, "bare", "read denied: PermissionError", "write denied: PermissionError",
                    "game denied: PermissionError", "system denied: PermissionError", "other denied: PermissionError",
                    "own ok: True", "api ok: True", "lookup denied: ");
            // The write reached disk, not just the script's read-back.
            assertEquals("written", Files.readString(game.resolve("pythonmod/data/full/out.txt")));
            assertFalse(Files.exists(game.resolve("pythonmod/data/reader/out.txt")));
            // The denied symlink created nothing at its target.
            assertFalse(Files.exists(game.resolve("evil.txt")));

            // network, thread and process only with their permission.
            assertEquals(1, accepted.get(), out);
            // os.system wrote "ran" plus a newline, which trim removes.
            assertEquals("ran", Files.readString(game.resolve("pythonmod/data/full/proc.txt")).trim());
            // noproc's bare process() call was blocked before the shell ran.
            assertFalse(Files.exists(game.resolve("pythonmod/data/noproc/proc.txt")));
            assertTrue(out.contains("✔ full mod v1.0.0"), out);
            // (?s) lets .* span lines, while [^\n]* keeps the failure reason on the same line as
            // the module's ✘ entry.
            assertTrue(out.matches("(?s).*✘ reader — [^\n]*Creating threads is not allowed.*"), out);
            assertTrue(out.matches("(?s).*✘ bare — [^\n]*getaddrinfo was excluded.*"), out);
            assertTrue(out.matches("(?s).*✘ noproc — [^\n]*Process creation is not allowed.*"), out);
        }
    }

    /** Asserts that module {@code id} logged each of {@code lines}. */
    private static void expect(final String out, final String id, final String... lines) {
        // Each line must appear as "[id] line"; a failure message names the module and line and
        // includes the whole output.
        for (String line : lines) {
            assertTrue(out.contains("[" + id + "] " + line), id + ": " + line + "\n" + out);
        }
    }
}
