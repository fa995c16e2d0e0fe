/*
 * Runs the pre-launch runtime download against different repositories and checks its outcome in
 * the console and the runtime folder. The first test fetches everything from the local Maven
 * repository, verifies each jar's SHA-1 against the bundled manifest, truncates one jar and
 * restarts to show that only that jar is fetched again. The second test covers a repository
 * serving a wrong jar, auto-download switched off, and a repository path that does not exist. In
 * each of those cases Python stays unavailable.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;

/** Pre-launch fetches the runtime from the configured repository, checks it and boots on it. */
class ProvisioningIT {

    /**
     * The repository path of one runtime artifact, used to plant a jar whose content cannot match
     * the manifest's SHA-1.
     */
    private static final String XZ = "org/graalvm/shadowed/xz/24.2.2/xz-24.2.2.jar";

    /**
     * Holds several game folders and a fake repository side by side.
     */
    @TempDir
    Path temp;

    @Test
    void fetchesTheRuntimeOnceAndADamagedJarAgain() throws Exception {
        final Path game = temp.resolve("game");
        final GameRun run = new GameRun(game).module("up", "", "import pythonmod\npythonmod.log.info('python is up')\n");
        // The manifest's artifact count is what a first start must download.
        final int count = GameRun.artifacts().size();

        // With an empty runtime folder, the first start downloads every artifact before Python
        // boots.
        String out = run.play("server", "stop");
        assertTrue(out.contains("Downloading the GraalPy runtime — " + count + " artifact(s)."), out);
        assertTrue(out.contains("GraalPy 24.2.2 ready (" + count + " artifacts)"), out);
        assertTrue(out.contains("GraalPy engine ready"), out);
        assertTrue(out.contains("python is up"), out);
        assertSha1s(game);

        // Truncated between starts: only that jar is fetched again.
        final Path xz = game.resolve("pythonmod/runtime/xz-24.2.2.jar");
        // Cutting the jar to 1000 bytes breaks its SHA-1, so the next start must treat it as
        // damaged.
        try (FileChannel channel = FileChannel.open(xz, StandardOpenOption.WRITE)) {
            channel.truncate(1000);
        }
        out = run.play("server", "stop");
        // The other jars still match and are kept, so exactly one download happens.
        assertTrue(out.contains("Downloading the GraalPy runtime — 1 artifact(s)."), out);
        assertTrue(out.contains("[1/1] org.graalvm.shadowed:xz:24.2.2"), out);
        assertTrue(out.contains("python is up"), out);
        assertSha1s(game);
    }

    @Test
    void aBadOffOrUnreachableRepositoryLeavesPythonOff() throws Exception {
        // A repository whose jar does not match the manifest's SHA-1.
        final Path repo = temp.resolve("repo");
        // Only the xz jar exists in this repository, and its content is plain text.
        Files.createDirectories(repo.resolve(XZ).getParent());
        Files.writeString(repo.resolve(XZ), "not the xz jar");
        // runtime() links every artifact except xz from the local repository, so only xz is
        // fetched, from the bad repository.
        String out = new GameRun(temp.resolve("bad")).runtime("xz-24.2.2.jar")
                .config("mavenRepository", repo.toUri().toString()).play("server", "stop");
        assertTrue(out.contains("Downloading the GraalPy runtime — 1 artifact(s)."), out);
        assertTrue(out.contains("Python runtime unavailable (FAILED)"), out);
        assertTrue(out.contains("Reason: Checksum mismatch for org.graalvm.shadowed:xz:24.2.2 — download rejected"), out);
        // The rejected download is not left in the runtime folder.
        assertFalse(Files.exists(temp.resolve("bad/pythonmod/runtime/xz-24.2.2.jar")));

        // Auto-download off with the jars missing: nothing fetched.
        out = new GameRun(temp.resolve("off")).config("autoDownloadRuntime", false).play("server", "stop");
        // Nothing was linked here, so every manifest artifact counts as missing.
        assertTrue(out.contains(GameRun.artifacts().size() + " runtime artifacts missing and auto-download is off"), out);
        assertTrue(out.contains("Python runtime unavailable (SKIPPED)"), out);
        assertFalse(out.contains("Downloading"), out);
        // The runtime folder is created but stays empty.
        try (Stream<Path> files = Files.list(temp.resolve("off/pythonmod/runtime"))) {
            assertEquals(0, files.count());
        }

        // A repository that is not there.
        final Path nowhere = temp.resolve("nowhere");
        // The nowhere folder is never created, so the first fetch fails.
        out = new GameRun(temp.resolve("gone")).config("mavenRepository", nowhere.toUri().toString())
                .play("server", "stop");
        assertTrue(out.contains("Python runtime unavailable (FAILED)"), out);
        // The reason names the path where the first manifest artifact would have been fetched
        // from.
        assertTrue(out.contains("Reason: " + nowhere.resolve(GameRun.artifacts().get(0).get("path").getAsString())), out);
    }

    /** Every manifest artifact is in the runtime folder with its SHA-1. */
    private static void assertSha1s(final Path game) throws Exception {
        // Each jar is looked up in the runtime folder by the last segment of its repository path.
        // Its SHA-1 is compared as lowercase hex, which is what HexFormat.of() produces.
        for (final JsonObject artifact : GameRun.artifacts()) {
            final String path = artifact.get("path").getAsString();
            final Path jar = game.resolve("pythonmod/runtime").resolve(path.substring(path.lastIndexOf('/') + 1));
            assertEquals(artifact.get("sha1").getAsString(),
                    HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(jar))), path);
        }
    }
}
