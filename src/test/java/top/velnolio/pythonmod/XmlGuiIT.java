package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A package's XML GUIs load with it, run from Python, and its HUD is drawn and clicked over the game. */
class XmlGuiIT {

    private static final String HUD = """
            <gui id="hud" showPage="hud" x="10" y="10">
              <label id="title" text="Status" styleLight="color: #f80" styleDark="bg: #000; color: 12abEF"/>
              <label id="bad" text="Bad" y="12" styleLight="color: #12345" styleDark="color: #zzzzzz"/>
              <button id="go" text="Go" y="30" w="60" h="20" clickScript="click.py" followScript="follow.py"/>
              <button id="broken" text="Broken" x="100" y="30" w="60" h="20" clickScript="gone.py"/>
            </gui>
            """;

    private static final String MAIN = """
            import pythonmod
            x = pythonmod.xmlgui
            pythonmod.log.info("screens=" + x.list_screens() + " count=" + str(x.count()))
            pythonmod.log.info("trigger=" + str(x.trigger("hud", "go")))
            pythonmod.log.info("no scripts=" + str(x.trigger("hud", "title")))
            """;

    @TempDir
    Path game;

    @Test
    void xmlGuisLoadRunTheirScriptsAndDrawTheHud() throws Exception {
        final GameRun run = new GameRun(game).pymod("xg.pymod",
                "pymod.json", GameRun.manifest("xg", ""), "src/main.py", MAIN,
                "gui/hud.xml", HUD, "gui/menu.xml", "<gui id=\"menu\" showPage=\" Screen \"><label text=\"Menu\"/></gui>",
                "gui/click.py", "import pythonmod\npythonmod.log.info('click ran')\n",
                "follow.py", "import pythonmod\npythonmod.log.info('follow ran')\n");

        // The HUD sits at 10,10: Go spans 10..70 x 40..60, Broken 110..170 x 40..60.
        final String[] at = run.play("client", "tick", "frame", "click 20 45", "join Steve", "frame", "key P",
                "frame", "click 20 45", "click 360 220", "click 120 45", "frame", "stop").split("\n> ");

        assertTrue(at[0].contains("Registered 2 XML GUI(s) from xg"), at[0]);
        assertTrue(at[0].contains("✔ xg mod v1.0.0 — 0 blocks · 0 items · 0 hooks · 0 screens · 2 xml-gui"), at[0]);
        assertTrue(at[0].contains("[xg] screens=hud(hud),menu(screen) count=2"), at[0]);
        // trigger runs the click script (in gui/), then the follow script (beside the package root).
        assertTrue(at[0].matches("(?s).*\\[xg] click ran\n.*\\[xg] follow ran\n.*\\[xg] trigger=True\n.*"), at[0]);
        assertTrue(at[0].contains("[xg] no scripts=False"), at[0]);

        // No world: the light style. "#f80" is doubled out; a malformed colour falls back to the theme's text colour.
        assertTrue(at[2].contains("text \"Status\" at 10,10 #FFFF8800"), at[2]);
        assertTrue(at[2].contains("text \"Bad\" at 10,22 #FF1B1F24"), at[2]);
        assertTrue(at[2].contains("text \"Go\" at 16,46 #FFFFFFFF"), at[2]);
        assertFalse(at[2].contains("Menu"), "a screen page is no HUD: " + at[2]);
        // A real left click on Go runs its click and follow scripts once.
        assertEquals(3, at[3].split("\\[xg] (click|follow) ran", -1).length, at[3]);
        assertTrue(at[3].matches("(?s).*click ran\n.*follow ran.*"), at[3]);
        // A world is open: the dark style, and the dark fallback.
        assertTrue(at[5].contains("text \"Status\" at 10,10 #FF12ABEF"), at[5]);
        assertTrue(at[5].contains("text \"Bad\" at 10,22 #FFECEFF3"), at[5]);
        // While the manager is open the HUD is not drawn and a click on Go runs nothing.
        assertFalse(at[7].contains("at 10,10"), at[7]);
        assertFalse(at[8].contains("ran"), at[8]);
        assertTrue(at[9].contains("[game] Screen closed"), at[9]);
        // A missing script fails the module, whose HUD is gone then.
        assertTrue(at[10].contains("xg XML GUI script missing:"), at[10]);
        assertFalse(at[11].contains("text"), at[11]);
    }

    @Test
    void aScriptThatRaisesHasItsContextClosed() throws Exception {
        final String out = new GameRun(game).pymod("lk.pymod",
                "pymod.json", GameRun.manifest("lk", "\"permissions\": [\"thread\"]"),
                "src/main.py", "import pythonmod\npythonmod.events.on('player_join', lambda p: pythonmod.xmlgui.trigger('m', 'go'))\n",
                "gui/m.xml", "<gui id=\"m\" showPage=\"screen\"><button id=\"go\" clickScript=\"leak.py\"/></gui>",
                "gui/leak.py", "import pythonmod, threading, time\n"
                        + "def beat():\n    while True:\n        pythonmod.log.info('alive')\n        time.sleep(0.1)\n"
                        + "threading.Thread(target=beat, daemon=True).start()\nraise ValueError('after a thread')\n")
            .module("waiter", "", "import pythonmod, time\npythonmod.events.on('client_tick', lambda c: time.sleep(0.3))\n")
            .play("client", "join Steve", "tick 3", "stop");

        final int failed = out.indexOf("XML GUI script 'leak.py' failed");
        assertTrue(failed > 0 && out.indexOf("[lk] alive") < failed, out);
        // The thread the script started ends with its context.
        assertFalse(out.substring(failed).contains("[lk] alive"), out);
    }
}
