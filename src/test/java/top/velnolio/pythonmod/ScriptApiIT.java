/*
 * Loads one packaged module whose script logs at each level and then logs its identity fields,
 * permission queries, granted list and side. The test reads these back from the client run's
 * output. Its manifest declares network, file_read and an unknown name, so the answers show which
 * names count as granted.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A script logs under its module id and reads its identity, permissions and side. */
class ScriptApiIT {

    @TempDir
    Path game;

    @Test
    void logsAndReadsItsIdentityPermissionsAndSide() throws Exception {
        // The arguments after the package name alternate path and contents: a manifest with three
        // declared permissions, then src/main.py.
        final GameRun run = new GameRun(game).pymod("api.pymod", "pymod.json",
                "{\"id\": \"api\", \"name\": \"API Probe\", \"version\": \"2.3.4\", \"api_version\": 1,"
                        + " \"permissions\": [\"network\", \"file_read\", \"bogus\"]}",
                "src/main.py", "import pythonmod as pm\n"
                        + "pm.log.info('an info')\npm.log.warn('a warning')\n"
                        + "pm.log.error('an error')\npm.log.debug('a debug')\n"
                        + "pm.log.info('|'.join(str(v) for v in [pm.module_id, pm.module_name, pm.module_version,"
                        + " pm.api_version, pm.project_name, pm.project_version, pm.project_owner, pm.attribution,"
                        + " pm.data_dir]))\n"
                        + "pm.log.info('has %s %s %s %s' % (pm.has_permission('network'),"
                        + " pm.has_permission('file_read'), pm.has_permission('file_write'), pm.has_permission('bogus')))\n"
                        + "pm.log.info('granted ' + pm.granted_permissions() + ' on ' + pm.side())\n");
        // Debug lines reach the log only when its level lets them through.
        run.jvmOptions.add("-Dorg.slf4j.simpleLogger.log.PythonMOD=debug");

        final String out = run.play("client", "stop");

        // Each log call keeps its level and is prefixed with the module id.
        assertTrue(out.contains("INFO PythonMOD - [api] an info"), out);
        assertTrue(out.contains("WARN PythonMOD - [api] a warning"), out);
        assertTrue(out.contains("ERROR PythonMOD - [api] an error"), out);
        assertTrue(out.contains("DEBUG PythonMOD - [api] a debug"), out);
        // The fields are joined with '|' in the script's order. The data directory is the absolute
        // path of pythonmod/data/api in the game directory.
        assertTrue(out.contains("[api] api|API Probe|2.3.4|1|Python MOD|1.0.0|example-owner|"
                + "Loaded 'API Probe' v2.3.4 — Powered by Python MOD v1.0.0 (API 1)|"
                + game.resolve("pythonmod/data/api").toAbsolutePath()), out);
        // True for the two declared known names. file_write is undeclared and "bogus" is unknown,
        // so both are False.
        assertTrue(out.contains("[api] has True True False False"), out);
        // The granted list keeps declaration order and drops the unknown name. The side is
        // "client" because the run was played as client.
        assertTrue(out.contains("[api] granted network, file_read on client"), out);
    }
}
