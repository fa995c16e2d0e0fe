package top.velnolio.pythonmod.loader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import top.velnolio.pythonmod.api.ApiVersion;

/**
 * The parsed {@code pymod.json} manifest of one module.
 */
public final class PyModMetadata {

    /** Which side a module runs on. */
    public enum Environment { CLIENT, SERVER, BOTH }

    /** Thrown when a manifest cannot be used; the message says why. */
    public static final class InvalidManifestException extends Exception {
        public InvalidManifestException(String message) {
            super(message);
        }
    }

    /** The id becomes the registry namespace, so it may only use Minecraft's namespace characters. */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+");

    private final String id;
    private final String name;
    private final String version;
    private final int apiVersion;
    private final List<String> authors;
    private final String description;
    private final String entrypoint;
    private final Environment environment;
    private final Set<Permission> permissions;
    private final List<String> unknownPermissions;

    private PyModMetadata(String id, String name, String version, int apiVersion, List<String> authors,
                          String description, String entrypoint, Environment environment,
                          Set<Permission> permissions, List<String> unknownPermissions) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.apiVersion = apiVersion;
        this.authors = Collections.unmodifiableList(authors);
        this.description = description;
        this.entrypoint = entrypoint;
        this.environment = environment;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.unknownPermissions = Collections.unmodifiableList(unknownPermissions);
    }

    /**
     * Parses and validates a manifest. The id and api_version are required; every other key has
     * a default (name: the id, version "1.0.0", no authors, no description, entrypoint
     * "src/main.py", environment both, no permissions).
     */
    public static PyModMetadata parse(byte[] json) throws InvalidManifestException {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(new String(json, StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            throw new InvalidManifestException("pymod.json is not valid JSON: " + e.getMessage());
        }
        if (!parsed.isJsonObject()) {
            throw new InvalidManifestException("pymod.json must hold a JSON object");
        }
        JsonObject root = parsed.getAsJsonObject();

        String id = string(root, "id", "");
        if (id.isEmpty()) {
            throw new InvalidManifestException("pymod.json has no \"id\"");
        }
        if (!ID.matcher(id).matches()) {
            throw new InvalidManifestException("id '" + id + "' is not a valid namespace"
                    + " — use only a-z, 0-9, '_', '.' and '-'");
        }

        int apiVersion = apiVersion(root);

        String environmentName = string(root, "environment", "both");
        Environment environment;
        try {
            environment = Environment.valueOf(environmentName.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new InvalidManifestException("environment '" + environmentName
                    + "' is not one of client, server, both");
        }

        // Known permissions keep their manifest order; unknown ones are kept for the warning.
        Set<Permission> permissions = new LinkedHashSet<>();
        List<String> unknown = new ArrayList<>();
        for (String value : strings(root, "permissions")) {
            Permission permission = Permission.fromId(value);
            if (permission != null) {
                permissions.add(permission);
            } else {
                unknown.add(value);
            }
        }

        return new PyModMetadata(id,
                string(root, "name", id),
                string(root, "version", "1.0.0"),
                apiVersion,
                strings(root, "authors"),
                string(root, "description", ""),
                string(root, "entrypoint", "src/main.py"),
                environment,
                permissions,
                unknown);
    }

    private static int apiVersion(JsonObject root) throws InvalidManifestException {
        JsonElement element = root.get("api_version");
        if (element == null || element.isJsonNull()) {
            throw new InvalidManifestException("pymod.json has no \"api_version\" (this build supports "
                    + ApiVersion.supportedRange() + ")");
        }
        int requested;
        try {
            requested = Integer.parseInt(element.getAsString().trim());
        } catch (RuntimeException e) {
            throw new InvalidManifestException("api_version must be a whole number, not " + element);
        }
        if (!ApiVersion.isSupported(requested)) {
            throw new InvalidManifestException("api_version " + requested
                    + " is not supported (this build supports " + ApiVersion.supportedRange() + ")");
        }
        return requested;
    }

    /** A string value; a missing key or JSON null gives {@code fallback}. */
    private static String string(JsonObject root, String key, String fallback) throws InvalidManifestException {
        JsonElement element = root.get(key);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        if (!element.isJsonPrimitive()) {
            throw new InvalidManifestException("\"" + key + "\" must be a string");
        }
        return element.getAsString();
    }

    /** A list of strings; a missing key gives an empty list. */
    private static List<String> strings(JsonObject root, String key) throws InvalidManifestException {
        JsonElement element = root.get(key);
        List<String> values = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return values;
        }
        if (!element.isJsonArray()) {
            throw new InvalidManifestException("\"" + key + "\" must be a list of strings");
        }
        JsonArray array = element.getAsJsonArray();
        for (JsonElement item : array) {
            if (!item.isJsonPrimitive()) {
                throw new InvalidManifestException("\"" + key + "\" must be a list of strings");
            }
            values.add(item.getAsString());
        }
        return values;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String version() {
        return version;
    }

    public int apiVersion() {
        return apiVersion;
    }

    public List<String> authors() {
        return authors;
    }

    public String description() {
        return description;
    }

    /** Path of the entry script, relative to the package root. */
    public String entrypoint() {
        return entrypoint;
    }

    public Environment environment() {
        return environment;
    }

    /** The known permissions the manifest asks for, in manifest order. */
    public Set<Permission> permissions() {
        return permissions;
    }

    /** Permission strings the manifest asks for that no {@link Permission} matches. */
    public List<String> unknownPermissions() {
        return unknownPermissions;
    }

    public boolean has(Permission permission) {
        return permissions.contains(permission);
    }

    /** The attribution line stamped on this module, see {@link ApiVersion#attributionFor}. */
    public String attribution() {
        return ApiVersion.attributionFor(name, version, apiVersion);
    }
}
