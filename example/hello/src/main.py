import pythonmod

pythonmod.log.info("Hello from " + pythonmod.module_name + " on the " + pythonmod.side() + " side")


def greet(player):
    player.send_message("Welcome, " + player.name() + "!")


def broke(player, pos, block):
    player.send_actionbar("You broke " + block.id() + " at " + str(pos))


pythonmod.events.on("player_join", greet)
pythonmod.events.on("block_break", broke)
