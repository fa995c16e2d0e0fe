/*
 * Reads a JSON resource bundled in the mod into an immutable manifest holding a runtime version
 * label, a base repository address and a list of artifacts, each with coordinates, a
 * repository-relative path and a checksum. loadBundled opens the resource and hands the stream to
 * parse, which fills every missing or null field with a default through optString. Any failure
 * while reading or parsing reaches callers as one IllegalStateException that wraps the cause.
 */
package top.velnolio.pythonmod.runtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses {@code runtime-manifest.json} — the list of GraalPy runtime artifacts and their
 * SHA-1 checksums that {@link RuntimeProvisioner} downloads, plus the default Maven repository.
 */
public final class RuntimeManifest {

    public record Artifact(String group, String artifact, String version, String path, String sha1) {

        /** Full Maven coordinate, for logs and error messages. */
        public String coordinate() {
            return group + ":" + artifact + ":" + version;
        }

        /** The file name this artifact is stored under. */
        public String fileName() {
            // Takes the text after the last slash, so a path of "a/b/lib-1.0.jar" gives
            // "lib-1.0.jar", a path with no slash is returned whole, and a path ending in a slash
            // gives an empty name.
            int slash = path.lastIndexOf('/');
            return slash >= 0 ? path.substring(slash + 1) : path;
        }
    }

    private final String runtimeVersion;
    private final String repository;
    private final List<Artifact> artifacts;

    private RuntimeManifest(String runtimeVersion, String repository, List<Artifact> artifacts) {
        this.runtimeVersion = runtimeVersion;
        this.repository = repository;
        // Wraps the list built in parse, which keeps no other reference to it, so callers cannot
        // change the artifact list.
        this.artifacts = Collections.unmodifiableList(artifacts);
    }

    public String runtimeVersion() {
        return runtimeVersion;
    }

    public String repository() {
        return repository;
    }

    public List<Artifact> artifacts() {
        return artifacts;
    }

    /** Loads the manifest bundled into the mod jar. */
    public static RuntimeManifest loadBundled() {
        try (InputStream in = RuntimeManifest.class.getClassLoader()
            .getResourceAsStream("pythonmod/runtime-manifest.json")) {
            if (in == null) {
                throw new IllegalStateException("runtime-manifest.json missing from the mod jar");
            }
            // Malformed JSON thrown from parse is caught below together with the missing-resource
            // case, and try-with-resources closes the stream either way.
            return parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the GraalPy runtime manifest", e);
        }
    }

    static RuntimeManifest parse(InputStream in) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
            .getAsJsonObject();

        String version = optString(root, "runtimeVersion", "unknown");
        String repo = optString(root, "repository", "https://repo1.maven.org/maven2");
        // Only one trailing slash is removed, so "repo/" becomes "repo" and the provisioner can
        // join it with "/" plus the artifact path; "repo//" still keeps one slash.
        if (repo.endsWith("/")) {
            repo = repo.substring(0, repo.length() - 1);
        }

        List<Artifact> list = new ArrayList<>();
        JsonArray array = root.getAsJsonArray("artifacts");
        // A manifest without an "artifacts" key yields an empty list rather than an error.
        if (array != null) {
            for (JsonElement element : array) {
                JsonObject o = element.getAsJsonObject();
                list.add(new Artifact(
                    optString(o, "group", ""),
                    optString(o, "artifact", ""),
                    optString(o, "version", ""),
                    optString(o, "path", ""),
                    optString(o, "sha1", "")));
            }
        }
        return new RuntimeManifest(version, repo, list);
    }

    private static String optString(JsonObject object, String key, String fallback) {
        // An absent key and an explicit JSON null both give the fallback, while a value that is
        // not a primitive makes getAsString throw.
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsString();
    }
}
