package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The module manager screen; the generated resource pack enabled on the first client tick. */
class ManagerIT {

    private static final String PACK = "file/PythonMOD Generated";

    @TempDir
    Path game;

    @Test
    void managerShowsThePackagesAndCyclesTheTheme() throws Exception {
        final GameRun run = new GameRun(game);

        // No packages, no world. Footer buttons at y 212: theme at 16, module folder at 118, Done at 321.
        final String[] at = run.play("client", "tick", "tick", "key P", "frame", "click 60 220", "frame",
                "click 60 220", "frame", "click 60 220", "frame", "click 60 220", "click 180 220", "click 360 220",
                "stop").split("\n> ");

        assertTrue(at[1].contains("[game] Resource packs: [vanilla, " + PACK + "]"), at[1]);
        assertFalse(String.join("", at).replaceFirst("Resource packs:", "").contains("Resource packs:"));
        // Saved with the game's options, so the next start has it enabled.
        assertTrue(Files.isRegularFile(game.resolve("options.txt")) && Files.readString(game.resolve("options.txt")).contains(PACK));
        assertTrue(at[3].contains("[game] Screen opened: Python MOD"), at[3]);
        assertTrue(at[4].contains("text \"v1.0.0  ·  API 1\" at 86,9 #FF8A94A2"), at[4]);
        assertTrue(at[4].contains("text \"Runtime  ready\" at 327,9 #FF2E7D32"), at[4]);
        assertTrue(at[4].contains("text \"No .pymod packages found. Use\" at 24,60 #FF8A94A2"), at[4]);
        assertTrue(at[4].contains("text \"no modules are installed.\" at 228,73 #FF5B6572"), at[4]);
        // auto (light: no world) → light → dark → auto → light, each saved.
        assertTrue(at[4].contains("text \"Theme: auto\""), at[4]);
        assertTrue(at[6].contains("text \"Theme: light\"") && at[6].contains("\"Python MOD\" at 16,8 #FF1B1F24"), at[6]);
        assertTrue(at[8].contains("text \"Theme: dark\"") && at[8].contains("\"Python MOD\" at 16,8 #FFECEFF3"), at[8]);
        assertTrue(at[10].contains("text \"Theme: auto\"") && at[10].contains("\"Python MOD\" at 16,8 #FF1B1F24"), at[10]);
        assertTrue(at[12].contains("[game] Open: " + game.resolve("mods/pythonmods").toUri()), at[12]);
        assertTrue(at[13].contains("[game] Screen closed"), at[13]);
        assertEquals("light", run.config().get("theme").getAsString());

        // Again at GUI scale 1 (854x480: the list holds 12.7 rows) with 15 packages.
        Files.writeString(game.resolve("options.txt"), "guiScale:1\n", StandardOpenOption.APPEND);
        run.module("alpha", "\"authors\": [\"Ann\", \"Bob\"], \"description\": \"Does alpha things.\", "
                        + "\"permissions\": [\"file_read\", \"file_write\", \"network\", \"process\"]",
                "import pythonmod\nfor i in range(1, 11):\n    pythonmod.log.info('line %d' % i)\n")
            .module("beta", "", "raise ValueError('beta broke')\n")
            .module("gamma", "\"environment\": \"server\"", "");
        for (int i = 10; i < 22; i++) {
            run.module("f" + i, "\"environment\": \"server\"", "");
        }
        final String[] list = run.play("client", "join Steve", "key P", "frame", "scroll 100 100 -10", "frame",
                "click 100 420", "frame", "scroll 100 100 10", "click 100 85", "frame", "stop").split("\n> ");

        assertFalse(String.join("", list).contains("Resource packs:"));
        assertEquals(1, Files.readString(game.resolve("options.txt")).split(PACK, -1).length - 1);
        // The saved light theme holds in a world; rows with badges; alpha's details.
        final String first = list[3];
        assertTrue(first.contains("text \"Theme: light\""), first);
        assertTrue(first.contains("text \"alpha mod\" at 26,55 #FF1B1F24"), first);
        assertTrue(first.contains("text \"v1.0.0\" at 26,66 #FF8A94A2"), first);
        assertTrue(first.contains("text \"active\" at 162,61 #FF2E7D32"), first);
        assertTrue(first.contains("text \"failed\" at 162,91 #FFC62828"), first);
        assertTrue(first.contains("text \"off\" at 180,121 #FF8A94A2"), first);
        assertTrue(first.contains("text \"by Ann, Bob\""), first);
        assertTrue(first.contains("text \"Does alpha things.\""), first);
        assertTrue(first.contains("text \"0 blocks · 0 items · 0 hooks · 0 screens\" at 296,143"), first);
        assertTrue(first.matches("(?s).*text \"Load time\".*text \"\\d+ ms\" at 296,156.*"), first);
        assertTrue(first.contains("\"• file_read — Read files from its own data folder\" at 236,184 #FF5B6572"), first);
        assertTrue(first.contains("\"• file_write — Write files into its own data folder\" at 236,196 #FF1565C0"), first);
        assertTrue(first.contains("\"• network — Connect to the internet\" at 236,208 #FFB26A00"), first);
        assertTrue(first.contains("\"• process — Launch programs on your computer\" at 236,220 #FFC62828"), first);
        assertTrue(first.contains("\"Loaded 'alpha mod' v1.0.0 — Powered by Python MOD v1.0.0 (API 1)\""), first);
        assertTrue(first.contains("text \"Recent output\""), first);
        // The last 8 lines of output.
        assertTrue(first.contains("\"INFO  line 3\" at 236,277") && first.contains("\"INFO  line 10\" at 236,347"), first);
        assertFalse(first.contains("\"INFO  line 2\""), first);
        // Scrolled far down, the list stops at its end (15 rows × 30 - 382 = 68): gamma, the last row, at 50+420-68.
        assertTrue(list[5].contains("text \"gamma mod\" at 26,407"), list[5]);
        assertFalse(list[5].contains("text \"alpha mod\" at 26,"), list[5]);
        // A click on the last row selects gamma.
        assertTrue(list[7].contains("text \"gamma mod\" at 228,62"), list[7]);
        assertTrue(list[7].contains("text \"off\" at 296,99"), list[7]);
        // Scrolled far up, the list stops at its top; the second row is beta, with its error.
        assertTrue(list[10].contains("text \"alpha mod\" at 26,55"), list[10]);
        assertTrue(list[10].contains("text \"beta mod\" at 228,62"), list[10]);
        assertTrue(list[10].contains("text \"ValueError: beta broke\" at 228,112 #FFC62828"), list[10]);
    }
}
