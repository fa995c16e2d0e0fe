/*
 * Starts a client game with one working module and one that raises, then checks the engine start
 * and stop lines, the folders and files laid out in the game directory, and the load summary. The
 * summary counts 1 of 2 loaded, reports the good module's counts and attribution, and shows the
 * raised error as the bad module's reason.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starting the mod boots the engine, lays out its folders and reports every module. */
class StartIT {

    @TempDir
    Path game;

    @Test
    void startsTheEngineAndReportsEachModule() throws Exception {
        // The bad module's top-level raise fails only that module.
        final GameRun run = new GameRun(game)
                .module("good", "", "import pythonmod\npythonmod.log.info('up')\n")
                .module("bad", "", "raise ValueError('broken on purpose')\n");

        final String out = run.play("client", "stop");

        assertTrue(out.contains("GraalPy engine ready"), out);
        assertTrue(Files.isRegularFile(game.resolve("pythonmod/api/pythonmod/__init__.py")));
        assertTrue(Files.isRegularFile(game.resolve("resourcepacks/PythonMOD Generated/pack.mcmeta")));
        assertTrue(Files.isRegularFile(game.resolve("mods/pythonmods/PUT YOUR .pymod FILES HERE.txt")));
        // The count covers both modules, and the failed one is named separately.
        assertTrue(out.contains("1/2 module(s) loaded — 1 failed"), out);
        assertTrue(out.contains("✔ good mod v1.0.0 — 0 blocks · 0 items · 0 hooks · 0 screens ("), out);
        assertTrue(out.contains("Loaded 'good mod' v1.0.0 — Powered by Python MOD v1.0.0 (API 1)"), out);
        // The failure reason is the exception's type and message.
        assertTrue(out.contains("✘ bad — ValueError: broken on purpose"), out);
        assertTrue(out.contains("GraalPy engine closed"), out);
    }
}
