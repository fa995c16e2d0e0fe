import pythonmod

pythonmod.log.info("Hello from " + pythonmod.module_name + " on the " + pythonmod.side() + " side")


def greet(player):
    player.send_message("Welcome, " + player.name() + "!")


def broke(player, pos, block):
    player.send_actionbar("You broke " + block.id() + " at " + str(pos))


def used_block(player, pos):
    player.send_message("That is " + player.world().get_block(pos.x(), pos.y(), pos.z()) + " at " + str(pos))


def used_item(player):
    player.send_actionbar(player.name() + " used an item")


pythonmod.events.on("player_join", greet)
pythonmod.events.on("block_break", broke)
pythonmod.events.on("block_use", used_block)
pythonmod.events.on("item_use", used_item)
