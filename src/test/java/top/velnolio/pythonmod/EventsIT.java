/*
 * Each test packs Python modules into a fresh game folder through GameRun, plays console commands
 * on one side and asserts on everything the run printed. The first test subscribes a callback to
 * every event name and checks the values the server, player, world, block and client wrappers
 * report, plus the messages and item grants they cause. The second checks that an unknown event
 * name is refused, and that a callback that raises or overruns callbackTimeoutMs disables only its
 * own module. The commands run in order, so each assertion depends on the state the earlier
 * commands built, such as a joined player.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Game events reach Python callbacks with working wrappers; failing callbacks disable their module. */
class EventsIT {

    /**
     * A fresh folder per test, so config and packages from one test never reach the other.
     */
    @TempDir
    Path game;

    @Test
    void serverAndClientEventsReachPython() throws Exception {
        // The ruby item is registered at load time, so give("gems:ruby", 2) succeeds while the
        // malformed "gems:Bad Id" is refused. The second set_block on the same spot uses an id
        // that names no block.
        final GameRun run = new GameRun(game).module("gems", "", """
                from pythonmod import registry, events, log
                registry.item("ruby", 64, "", "", "")
                events.on("server_started", lambda s: log.info("started %d" % s.player_count()))
                def tick(s):
                    log.info("tick %d players=%d" % (s.tick_count(), s.player_count()))
                    if s.tick_count() == 2:
                        log.info("players " + ",".join([p.name() for p in s.players()]))
                        s.broadcast("hi all")
                events.on("server_tick", tick)
                def join(p):
                    log.info("join %s %s %.1f %.1f %.1f %.1f %s %s" % (p.name(), p.uuid(), p.x(), p.y(), p.z(),
                             p.health(), p.is_creative(), p.is_sneaking()))
                    p.send_message("hello " + p.name())
                    p.send_actionbar("welcome")
                    log.info("give %s %s" % (p.give("gems:ruby", 2), p.give("gems:Bad Id", 1)))
                    w = p.world()
                    log.info("at %s %s time=%d day=%d rain=%s" % (p.pos(), w.dimension(), w.time(), w.time_of_day(),
                             w.is_raining()))
                    log.info("set %s %s %s" % (w.set_block(5, 70, 5, "minecraft:dirt"), w.set_block(5, 70, 5, "gems:none"),
                             w.get_block(5, 70, 5)))
                events.on("player_join", join)
                events.on("block_break", lambda p, pos, b: log.info("break %s %s %s %.1f %s" % (p.name(), pos, b.id(),
                          b.hardness(), b.is_air())))
                events.on("block_use", lambda p, pos: log.info("use %s %s" % (p.name(), pos)))
                events.on("item_use", lambda p: log.info("item_use " + p.name()))
                events.on("player_leave", lambda p: log.info("leave " + p.name()))
                events.on("server_stopping", lambda s: log.info("stopping %d" % s.player_count()))
                events.on("client_tick", lambda c: log.info("client in_game=%s player=%s world=%s fps=%d %dx%d" % (
                          c.is_in_game(), c.player() and c.player().name(), c.world() and c.world().dimension(),
                          c.fps(), c.window_width(), c.window_height())))
                """);

        // The client tick comes before the join, so it logs an empty game. The single tick before
        // the join makes tick_count 2 fall inside "tick 2", with Alex present. The frame before
        // the last tick gives that tick a nonzero fps. The leave before stop makes server_stopping
        // see zero players.
        final String out = run.play("client", "tick", "join Alex", "tick 2", "break 0 63 0", "useblock 1 63 1",
                "useitem", "frame", "tick", "leave Alex", "stop");

        // server_started fires before any join, so the count is 0.
        assertTrue(out.contains("[gems] started 0"), out);
        // Python prints the two booleans as False, and x and z sit at the block centre, 0.5.
        assertTrue(out.contains("[gems] join Alex 36532b5e-c442-3dbb-a24c-c7e55d0f979a 0.5 64.0 0.5 20.0 False False"), out);
        assertTrue(out.contains("[game] message to Alex: hello Alex"), out);
        assertTrue(out.contains("[game] action bar to Alex: welcome"), out);
        assertTrue(out.contains("[game] Alex received 2 gems:ruby"), out);
        // give returns True for the registered item and False for the malformed id.
        assertTrue(out.contains("[gems] give True False"), out);
        // pos() gives whole block coordinates (0, 64, 0) where x() gave 0.5. time=1 reflects the
        // one tick played before the join.
        assertTrue(out.contains("[gems] at (0, 64, 0) minecraft:overworld time=1 day=1 rain=False"), out);
        // An id that names no block is refused and leaves the block as it was.
        assertTrue(out.contains("[gems] set True False minecraft:dirt"), out);
        // tick_count 2 is the first tick after the join, so one player is present, and the
        // script's broadcast runs here.
        assertTrue(out.contains("[gems] tick 2 players=1"), out);
        assertTrue(out.contains("[gems] players Alex"), out);
        assertTrue(out.contains("[game] broadcast: hi all"), out);
        // Stone reports hardness 1.5 and is not air.
        assertTrue(out.contains("[gems] break Alex (0, 63, 0) minecraft:stone 1.5 False"), out);
        // Of a use, the client's own copy is not dispatched; the server's is, once.
        for (final String line : new String[] {"[gems] use Alex (1, 63, 1)\n", "[gems] item_use Alex\n"}) {
            // Splitting with limit -1 yields one more piece than there are matches, so 2 means
            // exactly one occurrence. Pattern.quote keeps the parentheses from acting as regex
            // groups, and the trailing newline stops a longer line from matching.
            assertEquals(2, out.split(Pattern.quote(line), -1).length, out);
        }
        assertTrue(out.contains("[gems] leave Alex"), out);
        assertTrue(out.contains("[gems] stopping 0"), out);

        // The client tick before and after the join.
        assertTrue(out.contains("[gems] client in_game=False player=None world=None fps=0 854x480"), out);
        // Before the join the script's `and` chains yield None instead of calling methods on a
        // missing player or world.
        assertTrue(out.contains("[gems] client in_game=True player=Alex world=minecraft:overworld fps=0 854x480"), out);
        // Searching only after the frame command's echo ties the nonzero fps to a tick that
        // follows a rendered frame.
        assertTrue(Pattern.compile("fps=[1-9] 854x480").matcher(out.substring(out.indexOf("> frame"))).find(), out);
    }

    @Test
    void refusesUnknownEventsAndDisablesFailingModules() throws Exception {
        // A 1000 ms budget that slow's 2.5 s busy-wait on tick 3 exceeds, while boom raises on
        // tick 2. steady subscribes once with an unknown name and once with a padded, mixed-case
        // name.
        final GameRun run = new GameRun(game).config("callbackTimeoutMs", 1000)
                .module("steady", "", """
                        from pythonmod import events, log
                        log.info("unknown=%s" % events.on("server_explode", print))
                        events.on(" Server_Tick ", lambda s: log.info("steady %d" % s.tick_count()))
                        """)
                .module("boom", "", """
                        from pythonmod import events, log
                        def tick(s):
                            log.info("boom %d" % s.tick_count())
                            if s.tick_count() == 2:
                                raise RuntimeError("kaboom")
                        events.on("server_tick", tick)
                        """)
                .module("slow", "", """
                        import time
                        from pythonmod import events, log
                        def tick(s):
                            log.info("slow %d" % s.tick_count())
                            end = time.time() + (2.5 if s.tick_count() == 3 else 0)
                            while time.time() < end:
                                pass
                        events.on("server_tick", tick)
                        """);

        // Five server ticks: enough for boom to fail on tick 2, slow to overrun on tick 3, and
        // steady to keep running to tick 5.
        final String out = run.play("server", "tick 5", "stop");

        // The refusal names the module and lists the valid event names alphabetically.
        assertTrue(out.contains("'steady' subscribed to unknown event 'server_explode'. Valid events: block_break, "
                + "block_use, client_tick, item_use, player_join, player_leave, server_started, server_stopping, "
                + "server_tick"), out);
        // events.on returns False for the unknown name.
        assertTrue(out.contains("[steady] unknown=False"), out);
        // One hook counted: " Server_Tick " was accepted as server_tick, and the unknown name
        // added nothing.
        assertTrue(out.contains("✔ steady mod v1.0.0 — 0 blocks · 0 items · 1 hooks"), out);
        // The first line gives the module and outcome, and the next line gives the Python
        // exception type and message.
        assertTrue(out.contains("'boom' raised in a callback and was disabled:\nRuntimeError: kaboom"), out);
        // Once disabled, boom gets no tick 3.
        assertFalse(out.contains("[boom] boom 3"), out);
        // The elapsed milliseconds come before " ms", so only the fixed tail is matched.
        assertTrue(out.contains(" ms, over the 1000 ms budget — module disabled"), out);
        // Disabled after tick 3, slow never logs tick 4.
        assertFalse(out.contains("[slow] slow 4"), out);
        // Failures in other modules leave steady running through the last tick.
        assertTrue(out.contains("[steady] steady 5"), out);
    }
}
