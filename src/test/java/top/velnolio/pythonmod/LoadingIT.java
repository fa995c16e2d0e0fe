/*
 * Eleven packages named a_ to k_ are packed so that file-name order decides which one loads first.
 * One server run with two ticks then checks each loader outcome. The outcomes are rejection before
 * listing for a missing or bad manifest, failure for a duplicate id, raising script, missing entry
 * point or escaping entry, and skipping for a wrong environment. k_ok loads with its permissions
 * reported. Of the seven listed packages, only e_dup and k_ok load. Ticks are then checked to
 * reach only the loaded module's hook.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Packages load in name order; bad manifests are rejected, broken packages fail alone. */
class LoadingIT {

    @TempDir
    Path game;

    @Test
    void rejectsFailsSkipsAndLoadsEachPackageByItsRules() throws Exception {
        // The entry script path that module() also uses; the hand-built packages pass it as the
        // first path of their path/content pairs.
        final String main = "src/main.py";
        // a_ has no manifest, b_ has truncated JSON, c_ lacks api_version and d_ asks for version
        // 2. e_ and f_ share the id dup. i_escape adds an entry named "../x".
        final GameRun run = new GameRun(game)
                .pymod("a_nomanifest.pymod", main, "print('never')\n")
                .pymod("b_badjson.pymod", "pymod.json", "{\"id\": ", main, "")
                .pymod("c_noapi.pymod", "pymod.json", "{\"id\": \"noapi\"}", main, "")
                .pymod("d_api2.pymod", "pymod.json", "{\"id\": \"api2\", \"api_version\": 2}", main, "")
                .pymod("e_dup.pymod", "pymod.json", "{\"id\": \"dup\", \"name\": \"first\", \"api_version\": 1}",
                        main, "import pythonmod\npythonmod.log.info('first dup up')\n")
                .pymod("f_dup.pymod", "pymod.json", "{\"id\": \"dup\", \"name\": \"second\", \"api_version\": 1}",
                        main, "")
                // Its tick hook is subscribed before the raise and must be dropped with the module.
                .module("g_raises", "", "import pythonmod\n"
                        + "pythonmod.events.on('server_tick', lambda s: pythonmod.log.info('failed hook ran'))\n"
                        + "raise ValueError('broken on purpose')\n")
                .module("h_noentry", "\"entrypoint\": \"src/missing.py\"", "")
                .pymod("i_escape.pymod", "pymod.json", GameRun.manifest("i_escape", ""), main, "", "../x", "out")
                .module("j_client", "\"environment\": \"client\"", "raise ValueError('ran on the server')\n")
                .module("k_ok", "\"permissions\": [\"teleport\", \"native\", \"process\"]", "import pythonmod\n"
                        + "pythonmod.events.on('server_tick', lambda s: pythonmod.log.info('ok hook ran'))\n"
                        + "pythonmod.log.info('ok up on ' + pythonmod.side())\n");

        // Server side, so j_client's client environment does not match.
        final String out = run.play("server", "tick 2", "stop");

        // The four manifest rejections are reported by archive file name, because no valid id was
        // read.
        assertTrue(out.contains("a_nomanifest.pymod rejected — no pymod.json at the archive root"), out);
        assertTrue(out.contains("b_badjson.pymod rejected — pymod.json is not valid JSON"), out);
        assertTrue(out.contains("c_noapi.pymod rejected — pymod.json has no \"api_version\""), out);
        assertTrue(out.contains("d_api2.pymod rejected — api_version 2 is not supported"), out);
        // The rejected four are not listed; the client-only one is listed but neither loaded nor failed.
        assertTrue(out.contains("2/7 module(s) loaded — 4 failed"), out);
        // A skipped package's script never runs, so its raise never shows.
        assertTrue(out.contains("j_client skipped — declared environment 'client', current side is 'server'"), out);
        assertFalse(out.contains("✘ j_client") || out.contains("ran on the server"), out);

        // Name order: e_dup keeps the id, f_dup is the duplicate, and e loads before k.
        assertTrue(out.contains("✔ first v1.0.0"), out);
        // f_dup sorts after e_dup, so it is the one reported as the duplicate.
        assertTrue(out.contains("✘ dup — Duplicate module id 'dup'"), out);
        // The first dup's load log precedes k_ok's, matching the name order of the packages.
        assertTrue(out.indexOf("[dup] first dup up") < out.indexOf("[k_ok] ok up on server"), out);

        // The failure log carries a Python-style trace that points into src/main.py.
        assertTrue(out.contains("'g_raises' failed to load:\nValueError: broken on purpose\n    at <python> <module>(src/main.py"), out);
        assertTrue(out.contains("✘ g_raises — ValueError: broken on purpose"), out);
        // The entrypoint key overrides src/main.py, and a missing target fails the package.
        assertTrue(out.contains("✘ h_noentry — Entry point not found: src/missing.py"), out);
        assertTrue(out.contains("✘ i_escape — IOException: entry '../x' escapes the module folder"), out);
        assertFalse(Files.exists(game.resolve("pythonmod/modules/x")));

        // An unrecognised permission is reported but does not stop the module, which still loads.
        assertTrue(out.contains("k_ok asks for unknown permission(s) [teleport]"), out);
        // Each granted known permission is logged with its description, and the sandbox line lists
        // the granted ones.
        assertTrue(out.contains("k_ok was granted 'native' — Load native code"), out);
        assertTrue(out.contains("k_ok was granted 'process' — Launch programs"), out);
        assertTrue(out.contains("'k_ok' sandbox: native, process"), out);
        assertTrue(out.contains("✔ k_ok mod v1.0.0"), out);
        // Ticks reach the loaded module's hook, never the failed one's.
        assertTrue(out.contains("[k_ok] ok hook ran"), out);
        // g_raises subscribed its hook before raising, and the hook is dropped with the failed
        // module.
        assertFalse(out.contains("failed hook ran"), out);
    }
}
