package top.velnolio.pythonmod.api;

import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.graalvm.polyglot.HostAccess;

import top.velnolio.pythonmod.loader.Permission;
import top.velnolio.pythonmod.loader.PyModContainer;

/**
 * Per-module object handed to Python scripts: the logging, registry, event and GUI bridges plus
 * the module's and the project's identity.
 */
public final class PyBridge {

    private final PyModContainer module;

    /**
     * Scripts can reach only members marked with the Export annotation. The module field stays
     * hidden from them.
     */
    @HostAccess.Export public final PyLogger log;
    @HostAccess.Export public final PyRegistryBridge registry;
    @HostAccess.Export public final PyEventBridge events;
    @HostAccess.Export public final PyGuiBridge gui;
    @HostAccess.Export public final XmlGuiBridge xmlgui;

    /**
     * These snake_case names are the attribute names scripts see.
     */
    @HostAccess.Export public final String module_id;
    @HostAccess.Export public final String module_name;
    @HostAccess.Export public final String module_version;
    @HostAccess.Export public final int api_version;

    @HostAccess.Export public final String project_name;
    @HostAccess.Export public final String project_version;
    @HostAccess.Export public final String project_owner;
    @HostAccess.Export public final String attribution;

    /** Absolute path of this module's data directory, or {@code ""} when it has none. */
    @HostAccess.Export public final String data_dir;

    public PyBridge(final PyModContainer module) {
        this.module = module;
        this.log = new PyLogger(module);
        this.registry = new PyRegistryBridge(module);
        this.events = new PyEventBridge(module);
        this.gui = new PyGuiBridge(module);
        this.xmlgui = new XmlGuiBridge(module);
        this.module_id = module.metadata().id();
        this.module_name = module.metadata().name();
        this.module_version = module.metadata().version();
        this.api_version = module.metadata().apiVersion();
        this.project_name = ApiVersion.PROJECT_NAME;
        this.project_version = ApiVersion.projectVersion();
        this.project_owner = ApiVersion.PROJECT_OWNER;
        this.attribution = ApiVersion.attributionFor(module.metadata().name(),
                module.metadata().version(), module.metadata().apiVersion());
        // Scripts get an empty string rather than null when the module has no data directory.
        this.data_dir = module.dataDir() == null ? "" : module.dataDir().toAbsolutePath().toString();

        // Give the container access to this module's recent log lines.
        module.logTail(log::recentLines);
    }

    /** Whether this module was granted {@code permission}; unknown ids count as not granted. */
    @HostAccess.Export
    public boolean has_permission(final String permission) {
        // fromId returns null for unknown ids, so a typo gives false instead of an exception in
        // the script.
        final Permission p = Permission.fromId(permission);
        return p != null && module.metadata().has(p);
    }

    /** The granted permission ids, comma-separated, for diagnostics. */
    @HostAccess.Export
    public String granted_permissions() {
        // Returns "" when there are no permissions. Otherwise ids are joined in permissions()
        // order, e.g. "a, b".
        if (module.metadata().permissions().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (final Permission p : module.metadata().permissions()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(p.id());
        }
        return sb.toString();
    }

    /** Which side this script is executing on, in lower case: {@code "client"} or {@code "server"}. */
    @HostAccess.Export
    public String side() {
        // Uses the ROOT locale so the lowercased environment name does not change with the system
        // language.
        return FabricLoader.getInstance()
                .getEnvironmentType().name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return "PyBridge[" + module_id + "]";
    }
}
