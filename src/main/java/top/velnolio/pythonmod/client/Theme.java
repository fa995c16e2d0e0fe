package top.velnolio.pythonmod.client;

import java.util.Locale;

import net.minecraft.class_310;

import top.velnolio.pythonmod.PythonModConfig;

/**
 * Colour palette for the in-game UI. Every value is an ARGB int.
 * The Auto setting uses the light palette by default and the dark palette
 * while a world is open.
 */
public enum Theme {

    LIGHT(
          0xF2F6F7F9,   // background
          0xFFFFFFFF,   // panel
          0xFFF1F3F6,   // panelAlt
          0xFFE4E8EE,   // rowHover
          0xFFD7DDE5,   // border
          0xFF1B1F24,   // textPrimary
          0xFF5B6572,   // textSecondary
          0xFF8A94A2,   // textMuted
          0xFF2E7D32,   // success
          0xFFB26A00,   // warning
          0xFFC62828,   // danger
          0xFF1565C0),  // accent

    DARK(
          0xE0101318,   // background
          0xFF1A1F26,   // panel
          0xFF20262F,   // panelAlt
          0xFF2A323D,   // rowHover
          0xFF333C48,   // border
          0xFFECEFF3,   // textPrimary
          0xFFA7B0BC,   // textSecondary
          0xFF6E7885,   // textMuted
          0xFF6ECF7B,   // success
          0xFFE0A030,   // warning
          0xFFEF6B6B,   // danger
          0xFF5FA8FF);  // accent

    public final int background;
    public final int panel;
    public final int panelAlt;
    public final int rowHover;
    public final int border;
    public final int textPrimary;
    public final int textSecondary;
    public final int textMuted;
    public final int success;
    public final int warning;
    public final int danger;
    public final int accent;

    /**
     * Arguments are positional, so each constant's values must follow this parameter order.
     */
    Theme(int background, int panel, int panelAlt, int rowHover, int border,
          int textPrimary, int textSecondary, int textMuted,
          int success, int warning, int danger, int accent) {
        this.background = background;
        this.panel = panel;
        this.panelAlt = panelAlt;
        this.rowHover = rowHover;
        this.border = border;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.textMuted = textMuted;
        this.success = success;
        this.warning = warning;
        this.danger = danger;
        this.accent = accent;
    }

    public boolean isDark() {
        return this == DARK;
    }

    /** Resolves the user's setting to a concrete palette. */
    public static Theme current() {
        // A null setting and any value other than light or dark both resolve to the automatic
        // palette.
        String mode = PythonModConfig.get().theme;
        if (mode == null) {
            return autoTheme();
        }
        // Trimming and lowercasing mean that " Dark " also selects DARK.
        return switch (mode.trim().toLowerCase(Locale.ROOT)) {
            case "light" -> LIGHT;
            case "dark" -> DARK;
            default -> autoTheme();
        };
    }

    private static Theme autoTheme() {
        class_310 client = class_310.method_1551();
        // DARK only when both the client and its field_1687 are non-null. Otherwise LIGHT.
        return client != null && client.field_1687 != null ? DARK : LIGHT;
    }

    /** The configured display mode: {@code auto}, {@code light}, or {@code dark}. */
    public static String mode() {
        // Normalises with the same rules as current(), so the button label always matches the
        // palette in use.
        String mode = PythonModConfig.get().theme;
        if (mode == null || mode.isBlank()) {
            return "auto";
        }
        return switch (mode.trim().toLowerCase(Locale.ROOT)) {
            case "light", "dark" -> mode.trim().toLowerCase(Locale.ROOT);
            default -> "auto";
        };
    }

    /** Cycles auto → light → dark, persists it, and returns the new mode. */
    public static String cycleMode() {
        // The cycle starts from the normalised mode, so an unrecognised stored value moves on to
        // "light".
        String next = switch (mode()) {
            case "auto" -> "light";
            case "light" -> "dark";
            default -> "auto";
        };
        PythonModConfig cfg = PythonModConfig.get();
        cfg.theme = next;
        // Every click writes the setting to disk.
        cfg.save();
        return next;
    }
}
