package top.velnolio.pythonmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A game folder that the packaged mod runs in, started the way players start it: the mod jar in
 * {@code mods/}, packages in {@code mods/pythonmods/}, the stand-in host on that folder with
 * console commands on its standard input. The runtime comes from the local Maven repository.
 */
final class GameRun {

    static final Path MOD_JAR = Path.of(System.getProperty("mod.jar", "target/pythonmod-1.0.0.jar"));
    static final Path HOST_JAR = Path.of(System.getProperty("host.jar",
            "stubs/target/minecraft-stubs-1.21.1.jar"));
    static final Path MAVEN_REPO = Path.of(System.getProperty("maven.repo",
            System.getProperty("user.home") + "/.m2/repository"));

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    final Path game;

    /** JVM options the game starts with, e.g. {@code -Dorg.slf4j.simpleLogger.log.PythonMOD=debug}. */
    final List<String> jvmOptions = new ArrayList<>();

    /** Lays out a game folder: the mod jar, and a config that fetches the runtime from the local repository. */
    GameRun(final Path game) throws IOException {
        this.game = game;
        Files.createDirectories(game.resolve("mods/pythonmods"));
        Files.copy(MOD_JAR, game.resolve("mods").resolve(MOD_JAR.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        config("mavenRepository", MAVEN_REPO.toUri().toString());
    }

    /** Sets one key of {@code config/pythonmod.json}, keeping the others. */
    GameRun config(final String key, final Object value) throws IOException {
        final Path file = game.resolve("config/pythonmod.json");
        final JsonObject json = Files.exists(file)
                ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        json.add(key, GSON.toJsonTree(value));
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(json));
        return this;
    }

    JsonObject config() throws IOException {
        return JsonParser.parseString(Files.readString(game.resolve("config/pythonmod.json"))).getAsJsonObject();
    }

    /** The artifacts of the bundled runtime manifest, each with its repository path and SHA-1. */
    static List<JsonObject> artifacts() throws IOException {
        final List<JsonObject> list = new ArrayList<>();
        JsonParser.parseString(Files.readString(Path.of("src/main/resources/pythonmod/runtime-manifest.json")))
                .getAsJsonObject().getAsJsonArray("artifacts").forEach(a -> list.add(a.getAsJsonObject()));
        return list;
    }

    /** Links the runtime artifacts from the local repository into {@code pythonmod/runtime}, all but the file {@code except}. */
    GameRun runtime(final String except) throws IOException {
        final Path dir = Files.createDirectories(game.resolve("pythonmod/runtime"));
        for (final JsonObject artifact : artifacts()) {
            final Path jar = MAVEN_REPO.resolve(artifact.get("path").getAsString());
            if (!jar.getFileName().toString().equals(except)) {
                Files.createSymbolicLink(dir.resolve(jar.getFileName()), jar.toAbsolutePath());
            }
        }
        return this;
    }

    /** A pymod.json for {@code id} with api_version 1; {@code extra} adds keys, e.g. {@code "permissions": ["thread"]}. */
    static String manifest(final String id, final String extra) {
        return "{\"id\": \"" + id + "\", \"name\": \"" + id + " mod\", \"version\": \"1.0.0\", \"api_version\": 1"
                + (extra.isEmpty() ? "" : ", " + extra) + "}";
    }

    /** A package whose entry script is {@code main}, with {@code extra} manifest keys. */
    GameRun module(final String id, final String extra, final String main) throws IOException {
        return pymod(id + ".pymod", "pymod.json", manifest(id, extra), "src/main.py", main);
    }

    /** Packs {@code mods/pythonmods/<fileName>} from path/content pairs. */
    GameRun pymod(final String fileName, final String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(
                Files.newOutputStream(game.resolve("mods/pythonmods").resolve(fileName)))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return this;
    }

    /** Starts the game on {@code side} ("client" or "server"), plays {@code commands} and returns all it printed. */
    String play(final String side, final String... commands) throws Exception {
        final List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", HOST_JAR.toAbsolutePath().toString(), game.toString(), side));
        command.addAll(1, jvmOptions);
        final Path log = game.resolve("console.log");
        final Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        final boolean exited = process.waitFor(5, TimeUnit.MINUTES);
        process.destroyForcibly();
        final String text = Files.readString(log);
        System.out.println(text);
        assertTrue(exited, "the game did not exit");
        return text;
    }
}
