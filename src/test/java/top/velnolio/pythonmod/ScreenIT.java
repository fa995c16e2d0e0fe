package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A script screen opens over the game and its widgets run the script's callbacks; toasts; the server side. */
class ScreenIT {

    private static final String MAIN = """
            import pythonmod
            gui = pythonmod.gui
            log = pythonmod.log
            log.info("available=" + str(gui.is_available()))

            def child():
                gui.screen("Child").size(160, 100).button("Close", 10, 30, 60, 20, lambda: gui.close()).open()

            def join(player):
                s = gui.screen("Settings").size(200, 160).pause(False).dim(True)
                s.label("Plain", 10, 30, 0).label("Red", 10, 40, 0xFFFF0000).divider(52)
                s.button("Press", 10, 60, 60, 20, child)
                s.checkbox("Check", 80, 60, False, lambda c: log.info("checked=" + str(c)))
                s.slider("Vol", 10, 90, 100, 5, -10, 30, lambda v: log.info("slider=" + str(v)))
                s.text_field("Name", 120, 90, 70, 20, lambda t: log.info("text=" + t))
                log.info("open=" + str(s.open()))
                gui.toast(None, "hi")

            pythonmod.events.on("player_join", join)
            """;

    @TempDir
    Path game;

    @Test
    void scriptScreenRunsItsCallbacksOnTheClientAndIsIgnoredOnTheServer() throws Exception {
        final GameRun run = new GameRun(game).module("scr", "", MAIN);

        // The panel (200x160) is centred in the 427x240 GUI at 113,40; the child's (160x100) at 133,70.
        final String[] at = run.play("client", "join Steve", "tick", "frame", "click 150 110", "tick",
                "click 200 150", "click 200 105", "click 173 135", "click 133 135", "click 240 135", "type ab",
                "click 150 110", "tick", "click 150 110", "tick", "stop").split("\n> ");

        assertTrue(at[0].contains("[scr] available=True"), at[0]);
        assertTrue(at[1].contains("[scr] open=True"), at[1]);
        assertTrue(at[2].contains("[game] Screen opened: Settings"), at[2]);
        assertTrue(at[2].contains("[game] Toast: scr mod — hi"), at[2]);
        // A world is open: the auto theme is dark. Title, badge, a label in the theme colour and one in its own.
        assertTrue(at[3].contains("text \"Settings\" at 121,47 #FFECEFF3"), at[3]);
        // The dimmed background is drawn once, under the panel and its title.
        assertEquals(2, at[3].split("fill 0,0 to 427,240 #80101010", -1).length, at[3]);
        assertTrue(at[3].indexOf("fill 0,0 to 427,240") < at[3].indexOf("text \"Settings\""), at[3]);
        assertTrue(at[3].contains("text \"scr mod v1.0.0\" at 221,47 #FF6E7885"), at[3]);
        assertTrue(at[3].contains("text \"Plain\" at 123,70 #FFA7B0BC"), at[3]);
        assertTrue(at[3].contains("text \"Red\" at 123,80 #FFFF0000"), at[3]);
        assertTrue(at[3].contains("text \"Vol: 5.00\""), at[3]);
        assertTrue(at[3].contains("text \"Name\""), at[3]);
        // Press opens a child screen; its Done returns to the screen below.
        assertTrue(at[5].contains("[game] Screen opened: Child"), at[5]);
        assertTrue(at[6].contains("[game] Screen opened: Settings"), at[6]);
        assertTrue(at[7].contains("[scr] checked=True"), at[7]);
        // The slider reports the point clicked in its own range, -10..30: half way is 10, a tenth is -6.
        assertTrue(at[8].contains("[scr] slider=10.0"), at[8]);
        assertTrue(at[9].contains("[scr] slider=-6.0"), at[9]);
        assertTrue(at[11].contains("[scr] text=a\n") && at[11].contains("[scr] text=ab"), at[11]);
        // gui.close from the child's button closes it.
        assertTrue(at[13].contains("[game] Screen opened: Child"), at[13]);
        assertTrue(at[15].contains("[game] Screen closed"), at[15]);
        assertFalse(String.join("", at).contains("disabled"), "a callback failed");

        final String[] server = run.play("server", "join Steve", "stop").split("\n> ");

        assertTrue(server[0].contains("[scr] available=False"), server[0]);
        assertTrue(server[1].contains("'scr' tried to open a screen with no client attached"), server[1]);
        assertTrue(server[1].contains("[scr] open=False"), server[1]);
        assertTrue(server[1].contains("[scr] toast: null — hi"), server[1]);
        assertFalse(server[1].contains("[game] Toast"), server[1]);
    }
}
