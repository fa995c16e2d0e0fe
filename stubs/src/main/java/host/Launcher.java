// Stand-in for Fabric Loader's game launcher: finds the mods, runs their entry points and starts the game.
package host;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;

/**
 * Starts the stand-in game: {@code java -jar minecraft-stubs-1.21.1.jar <gameDir> [client|server]}.
 * Every {@code <gameDir>/mods/*.jar} goes on a class loader of its own; the mods' entry points
 * run in Fabric's order (preLaunch, game built, main, client), then the game plays until the end
 * of standard input.
 */
public final class Launcher {

    /** The entry points one mod's fabric.mod.json names, by kind. */
    private record Mod(String id, String name, String version, List<String> preLaunch, List<String> main, List<String> client) {}

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        // Before any logger exists: the log goes to stdout, in line with what the game prints.
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) {
            System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        }
        if (args.length < 1) {
            System.err.println("Usage: java -jar minecraft-stubs-1.21.1.jar <gameDir> [client|server]");
            System.exit(2);
        }
        final Path gameDir = Path.of(args[0]).toAbsolutePath().normalize();
        final EnvType side = args.length > 1 && args[1].equalsIgnoreCase("server") ? EnvType.SERVER : EnvType.CLIENT;
        FabricLoader.getInstance().setup(gameDir, side);

        // ---- the mods' class loader ----
        final List<Path> jars = new ArrayList<>();
        final Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> files = Files.list(modsDir)) {
                files.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".jar"))
                    .sorted()
                    .forEach(jars::add);
            }
        }
        final ClassLoader loader = FabricLauncherBase.create(Launcher.class.getClassLoader(), jars)
            .getTargetClassLoader();
        Thread.currentThread().setContextClassLoader(loader);

        // ---- the mods' metadata ----
        final List<Mod> mods = new ArrayList<>();
        for (final Path jar : jars) {
            final Path root = FileSystems.newFileSystem(jar).getPath("/");
            final Path json = root.resolve("fabric.mod.json");
            if (!Files.exists(json)) {
                continue;
            }
            final Mod mod = readMod(json);
            FabricLoader.getInstance().addMod(new ModContainer(mod.id(), mod.name(), mod.version(), root));
            mods.add(mod);
            System.out.println("[host] Loaded mod " + mod.id() + " " + mod.version());
        }

        // ---- Fabric's order ----
        for (final Mod mod : mods) {
            for (final String type : mod.preLaunch()) {
                create(loader, type, PreLaunchEntrypoint.class).onPreLaunch();
            }
        }
        Game.create(side, gameDir);
        for (final Mod mod : mods) {
            for (final String type : mod.main()) {
                create(loader, type, ModInitializer.class).onInitialize();
            }
        }
        if (side == EnvType.CLIENT) {
            for (final Mod mod : mods) {
                for (final String type : mod.client()) {
                    create(loader, type, ClientModInitializer.class).onInitializeClient();
                }
            }
        }
        Game.play(System.in, System.out);
        // exit() rather than return, so the shutdown hooks run even with threads left over.
        System.exit(0);
    }

    private static Mod readMod(Path json) throws IOException {
        final JsonObject root;
        try (Reader reader = Files.newBufferedReader(json, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final String id = root.get("id").getAsString();
        final JsonObject entrypoints = root.has("entrypoints") ? root.getAsJsonObject("entrypoints") : new JsonObject();
        return new Mod(id, root.has("name") ? root.get("name").getAsString() : id,
            root.has("version") ? root.get("version").getAsString() : "0.0.0",
            entries(entrypoints, "preLaunch"), entries(entrypoints, "main"), entries(entrypoints, "client"));
    }

    /** The class names listed under one kind; an entry is a string or an object with "value". */
    private static List<String> entries(JsonObject entrypoints, String kind) {
        final List<String> result = new ArrayList<>();
        if (entrypoints.has(kind)) {
            for (final JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                result.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return result;
    }

    private static <T> T create(ClassLoader loader, String type, Class<T> kind) throws ReflectiveOperationException {
        return kind.cast(Class.forName(type, true, loader).getDeclaredConstructor().newInstance());
    }
}
