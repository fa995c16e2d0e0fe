/*
 * A gems module registers two blocks, an item, a tool and a food while loading, tries two bad ids,
 * and tries a late registration from server_started. One server run then lists five creative tabs
 * and joins a player whose handler gives and places the new ids. The test checks the returned ids
 * and refusals, the tab contents, the give and place results, and the generated resource pack.
 * That pack holds blockstate and model files and the English names file.
 */
package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blocks, items and foods registered from a script reach the registries, the tabs and the generated pack. */
class RegistryIT {

    @TempDir
    Path game;

    /**
     * Group names map onto tabs: "building" goes to building_blocks, "natural" to natural_blocks,
     * and " Tools " is trimmed to tools_and_utilities. An empty group joins no tab, and a food
     * without a group shows in food_and_drinks. Empty display names give names built from the id,
     * such as Ruby Ore.
     */
    @Test
    void registersBlocksItemsAndFoodsWithTheirAssets() throws Exception {
        final GameRun run = new GameRun(game).module("gems", "", """
                from pythonmod import registry, events, log
                log.info("ids " + " ".join([
                    registry.block("ruby_ore", 3.0, 3.0, True, 7, "stone", "building", True, "", ""),
                    registry.block("plain_block", 1.0, 1.0, False, 0, "", "natural", False, "", "Plain One"),
                    registry.item("ruby", 64, "", "", ""),
                    registry.item("ruby_pick", 1, " Tools ", "gems:item/pick", "Ruby Pickaxe"),
                    registry.food("ruby_apple", 6, 0.8, True, 16, "", "", "")]))
                log.info("bad=[%s|%s]" % (registry.item("Ruby", 64, "", "", ""),
                                          registry.food("ruby pie", 1, 1.0, False, 64, "", "", "")))
                events.on("server_started", lambda s: log.info("late=[%s]" % registry.item("late", 64, "", "", "")))
                def join(p):
                    w = p.world()
                    log.info("give %s %s %s %s" % (p.give("gems:ruby_ore", 1), p.give("gems:ruby_apple", 1),
                                                   p.give("gems:plain_block", 1), p.give("gems:late", 1)))
                    log.info("place %s %s %s" % (w.set_block(1, 70, 1, "gems:plain_block"), w.get_block(1, 70, 1),
                                                 w.set_block(2, 70, 2, "gems:late")))
                events.on("player_join", join)
                """);

        // Each tab command prints the entries added to that tab; joining Alex runs the give and
        // place handler.
        final String out = run.play("server", "tab building_blocks", "tab natural_blocks", "tab food_and_drinks",
                "tab tools_and_utilities", "tab ingredients", "join Alex", "stop");

        // Each registration returns its id with the module's namespace added.
        assertTrue(out.contains("[gems] ids gems:ruby_ore gems:plain_block gems:ruby gems:ruby_pick gems:ruby_apple"), out);
        // The three items are ruby, ruby_pick and ruby_apple; the two hooks are server_started and
        // player_join.
        assertTrue(out.contains("✔ gems mod v1.0.0 — 2 blocks · 3 items · 2 hooks"), out);
        // The block item joins its tab; a block without an item, and an item with a blank group, join none.
        assertTrue(out.contains("[game] tab building_blocks: gems:ruby_ore\n"), out);
        // plain_block passed False in the slot where ruby_ore passed True and got no item, so its
        // natural group adds nothing.
        assertTrue(out.contains("[game] tab natural_blocks: (no added entries)"), out);
        assertTrue(out.contains("[game] tab food_and_drinks: gems:ruby_apple\n"), out);
        assertTrue(out.contains("[game] tab tools_and_utilities: gems:ruby_pick\n"), out);
        assertTrue(out.contains("[game] tab ingredients: (no added entries)"), out);
        // Gives succeed for ruby_ore's block item and the apple. They fail for plain_block, which
        // has no item, and for late, which was never registered.
        assertTrue(out.contains("[gems] give True True False False"), out);
        // plain_block can still be placed and read back, but the refused late id cannot be placed.
        assertTrue(out.contains("[gems] place True gems:plain_block False"), out);

        // Refusals: a bad id, and a registration from an event handler.
        assertTrue(out.contains("'gems' used an invalid id 'Ruby' — ids must be lowercase"), out);
        assertTrue(out.contains("'gems' used an invalid id 'ruby pie'"), out);
        // Both refused registrations return empty strings, leaving nothing between the brackets.
        assertTrue(out.contains("[gems] bad=[|]"), out);
        // Registration after load, here in server_started, is refused because the registry is
        // frozen.
        assertTrue(out.contains("'gems' tried to register 'late' after the registry was frozen."), out);
        assertTrue(out.contains("[gems] late=[]"), out);

        // The pack is written under resourcepacks, with one assets folder per module namespace.
        final Path assets = game.resolve("resourcepacks/PythonMOD Generated/assets/gems");
        // The blockstate has a single "" variant that points at the block model.
        assertEquals("gems:block/ruby_ore", json(assets.resolve("blockstates/ruby_ore.json"))
                .getAsJsonObject("variants").getAsJsonObject("").get("model").getAsString());
        final JsonObject blockModel = json(assets.resolve("models/block/ruby_ore.json"));
        assertEquals("minecraft:block/cube_all", blockModel.get("parent").getAsString());
        assertEquals("gems:block/ruby_ore", blockModel.getAsJsonObject("textures").get("all").getAsString());
        // A block's item model takes the block model as its parent.
        assertEquals("gems:block/ruby_ore", json(assets.resolve("models/item/ruby_ore.json")).get("parent").getAsString());
        // The texture argument "gems:item/pick" is used as is, while the apple's empty one becomes
        // gems:item/ruby_apple.
        assertEquals("gems:item/pick", json(assets.resolve("models/item/ruby_pick.json"))
                .getAsJsonObject("textures").get("layer0").getAsString());
        assertEquals("gems:item/ruby_apple", json(assets.resolve("models/item/ruby_apple.json"))
                .getAsJsonObject("textures").get("layer0").getAsString());

        // Gson parses the single-quoted expected text leniently. Object equality ignores key
        // order, and names come from the given display name or are built from the id.
        assertEquals(JsonParser.parseString("{'block.gems.ruby_ore': 'Ruby Ore', 'block.gems.plain_block': 'Plain One', "
                + "'item.gems.ruby': 'Ruby', 'item.gems.ruby_pick': 'Ruby Pickaxe', 'item.gems.ruby_apple': 'Ruby Apple'}"),
                json(assets.resolve("lang/en_us.json")));
    }

    /**
     * Reads one generated file as a JSON object.
     */
    private static JsonObject json(final Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
