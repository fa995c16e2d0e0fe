/*
 * Lists the capabilities a manifest can ask for, each with its manifest id, a risk level and a
 * user-facing description. fromId maps manifest text back to a constant.
 */
package top.velnolio.pythonmod.loader;

import java.util.Locale;

/**
 * The capabilities a module may request in its pymod.json manifest.
 */
public enum Permission {

    FILE_READ("file_read",
            Risk.LOW,
            "Read files from its own data folder"),

    FILE_WRITE("file_write",
            Risk.MEDIUM,
            "Write files into its own data folder"),

    NETWORK("network",
            Risk.HIGH,
            "Connect to the internet"),

    /**
     * NATIVE and PROCESS are the only CRITICAL entries.
     */
    NATIVE("native",
            Risk.CRITICAL,
            "Load native code — this bypasses most sandboxing"),

    THREAD("thread",
            Risk.HIGH,
            "Create background threads"),

    PROCESS("process",
            Risk.CRITICAL,
            "Launch programs on your computer");

    /** How dangerous a grant is. */
    public enum Risk { LOW, MEDIUM, HIGH, CRITICAL }

    /**
     * Stored lower-case so it can be compared directly with fromId's normalised input.
     */
    private final String id;
    private final Risk risk;
    private final String description;

    Permission(String id, Risk risk, String description) {
        this.id = id;
        this.risk = risk;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public Risk risk() {
        return risk;
    }

    public String description() {
        return description;
    }

    /** Resolves a manifest string to a known permission, or null for unknown values. */
    public static Permission fromId(String value) {
        if (value == null) return null;
        // Trimming and lower-casing with Locale.ROOT let " Network " resolve to NETWORK.
        String normalised = value.trim().toLowerCase(Locale.ROOT);
        for (Permission permission : values()) {
            if (permission.id.equals(normalised)) return permission;
        }
        return null;
    }
}
