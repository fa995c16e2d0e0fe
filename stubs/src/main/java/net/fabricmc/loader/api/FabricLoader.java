// Stand-in for Fabric Loader's FabricLoader: the game folder, the side and the loaded mods.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;

/** What the host knows about the running game; filled in by host.Launcher before any mod runs. */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path gameDir;
    private EnvType side;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Sets the (absolute) game folder and the side; called once by the host. */
    public void setup(Path gameDir, EnvType side) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.side = side;
    }

    /** Adds a loaded mod; called by the host for each mod it finds. */
    public void addMod(ModContainer mod) {
        mods.put(mod.getMetadata().getId(), mod);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return side;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
