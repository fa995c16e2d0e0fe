package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

/** The config file and its off switch; the server's stop and the game's exit. */
class ConfigIT {

    @TempDir
    Path game;

    @Test
    void writesTheDefaultsKeepsHooksAcrossWorldsAndClosesTheEngineAtTheEnd() throws Exception {
        final GameRun run = new GameRun(game).runtime("").module("ticker", "",
                "import pythonmod\npythonmod.events.on('client_tick', lambda client: pythonmod.log.info('ticked'))\n"
                + "pythonmod.events.on('player_join', lambda player: pythonmod.log.info('joined ' + player.name()))\n");
        Files.delete(game.resolve("config/pythonmod.json"));

        final String out = run.play("client", "tick", "stop", "tick", "start", "join Steve");
        assertEquals(JsonParser.parseString("{\"enabled\": true, \"autoDownloadRuntime\": true, \"verifyChecksums\": true,"
                + " \"mavenRepository\": \"\", \"callbackTimeoutMs\": 5000, \"verboseLogging\": false, \"theme\": \"auto\"}"),
                run.config());
        // A blank repository: the runtime already in place is used, nothing is fetched.
        assertFalse(out.contains("Downloading"), out);
        assertTrue(out.contains("GraalPy engine ready"), out);
        // A client keeps its hooks when its integrated server stops: they fire after the stop and in the next world.
        assertEquals(2, out.split("ticked", -1).length - 1, out);
        assertTrue(out.indexOf("[game] server stopped") < out.indexOf("[ticker] joined Steve"), out);
        // The engine is closed when the game exits, after the last command.
        assertTrue(out.lastIndexOf("> tick") < out.indexOf("GraalPy engine closed"), out);
    }

    @Test
    void disabledLoadsNothing() throws Exception {
        final String out = new GameRun(game).config("enabled", false)
                .module("quiet", "", "import pythonmod\npythonmod.log.info('should not run')\n")
                .play("client", "key P", "frame");
        assertTrue(out.contains("Disabled in config/pythonmod.json — no Python module will be loaded this session."), out);
        assertFalse(out.contains("should not run"), out);
        assertFalse(out.contains("module(s) loaded"), out);
        assertFalse(Files.exists(game.resolve("pythonmod")), "provisioning ran");
        assertTrue(out.contains("text \"Runtime  skipped\""), out);
    }
}
