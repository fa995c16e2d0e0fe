// Stand-in for Minecraft 1.21.1's PlayerManager (intermediary class_3324): the joined players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import host.Game;

public class class_3324 {

    private final List<class_3222> players = new ArrayList<>();

    /** The live list of joined players. */
    public List<class_3222> method_14571() {
        return players;
    }

    /** Sends {@code message} to every player (chat, or action bar when {@code actionBar}). */
    public void method_43514(final class_2561 message, final boolean actionBar) {
        Game.show((actionBar ? "action bar broadcast: " : "broadcast: ") + message.getString());
        for (final class_3222 player : players) {
            player.receive(message.getString());
        }
    }
}
