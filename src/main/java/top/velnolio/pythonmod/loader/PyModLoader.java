/*
 * Loading runs in two passes over the mods/pythonmods folder. Discovery lists the .pymod files in
 * case-insensitive name order and reads each manifest. Each readable manifest is wrapped in a
 * container that ends up FAILED for a duplicate id, DISABLED for the wrong side, or VALIDATED;
 * archives whose manifest cannot be read are dropped. Every container is registered. Then each
 * validated one is unpacked afresh, given a persistent data folder and its XML GUIs, and handed to
 * the Python engine. MODULES is guarded by its own lock, and readers get copies.
 */
package top.velnolio.pythonmod.loader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.api.ApiVersion;
import top.velnolio.pythonmod.api.PyBridge;
import top.velnolio.pythonmod.api.PyEventBridge;
import top.velnolio.pythonmod.api.XmlGuiDef;
import top.velnolio.pythonmod.runtime.PythonEngine;
import top.velnolio.pythonmod.util.PathGuard;

/**
 * Discovers {@code .pymod} packages in the mods folder, validates their
 * manifests, unpacks them into the runtime directory and hands them to the
 * Python engine.
 */
public final class PyModLoader {

    /**
     * Looked up by exact entry name, so only a manifest at the archive root counts.
     */
    private static final String MANIFEST = "pymod.json";

    /** Refuse single entries above this size rather than unpacking a zip bomb. */
    private static final long MAX_ENTRY_BYTES = 64L * 1024 * 1024;

    /** Refuse archives with an absurd number of entries. */
    private static final int MAX_ENTRIES = 4096;

    /**
     * Guarded by synchronizing on itself; code outside this class only sees copies made by
     * modules().
     */
    private static final List<PyModContainer> MODULES = new ArrayList<>();

    private PyModLoader() {}

    /** Where module archives are read from: {@code <game>/mods/pythonmods/}. */
    public static Path modulesDir() {
        return FabricLoader.getInstance().getGameDir().resolve("mods").resolve("pythonmods");
    }

    /** Where archives are unpacked to run: {@code <game>/pythonmod/modules/<id>/}. */
    private static Path extractDir() {
        return FabricLoader.getInstance().getGameDir().resolve("pythonmod").resolve("modules");
    }

    /** Where module data is persisted: {@code <game>/pythonmod/data/<id>/}. */
    private static Path dataDir() {
        return FabricLoader.getInstance().getGameDir().resolve("pythonmod").resolve("data");
    }

    /** Every discovered module, in load order. */
    public static List<PyModContainer> modules() {
        synchronized (MODULES) {
            // A snapshot copy, so later loading does not change a list already returned, and
            // callers cannot modify it.
            return Collections.unmodifiableList(new ArrayList<>(MODULES));
        }
    }

    /** Discovers and loads every module, replacing any previously known ones. */
    public static void loadAll() {
        synchronized (MODULES) {
            // Between this clear and the addAll below, modules() returns an empty list.
            MODULES.clear();
        }

        try {
            Path dir = modulesDir();
            // Creates the folder on first run and leaves an existing one as is.
            Files.createDirectories(dir);

            writeReadme(dir);

            List<PyModContainer> discovered = discover(dir);
            if (discovered.isEmpty()) {
                // With no archives, the registry simply stays empty.
                return;
            }

            synchronized (MODULES) {
                // FAILED and DISABLED containers are registered too, so they appear in modules()
                // alongside loaded ones.
                MODULES.addAll(discovered);
            }

            for (PyModContainer module : discovered) {
                // Only VALIDATED containers are loaded. load catches every Throwable itself, so
                // one module failing does not stop the next.
                if (module.status() == PyModContainer.Status.VALIDATED) {
                    load(module);
                }
            }
        } catch (Throwable t) {
            // Reached only if setup or discovery throws, since load catches its own errors;
            // modules registered so far stay registered.
            PythonMod.LOGGER.error("[Python MOD] Module loading aborted", t);
        }
    }

    /* ─── Discovery & validation ────────────────────────────────── */

    private static List<PyModContainer> discover(Path dir) {
        List<Path> archives = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.pymod")) {
            for (Path path : stream) {
                // The glob matches names only, so a directory called x.pymod is skipped here.
                if (Files.isRegularFile(path)) {
                    archives.add(path);
                }
            }
        } catch (IOException e) {
            PythonMod.LOGGER.error("[Python MOD] Could not read {}", dir, e);
            // An unreadable folder yields no modules rather than a partial list.
            return List.of();
        }

        // Deterministic load order regardless of filesystem listing order.
        archives.sort(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)));

        List<PyModContainer> result = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();
        EnvType env = FabricLoader.getInstance().getEnvironmentType();

        // Archives are handled in sorted order. When two files share an id, the one whose name
        // sorts first keeps it (e.g. alpha.pymod before Beta.pymod), and the later one is failed.
        for (Path archive : archives) {
            PyModMetadata metadata;
            try {
                metadata = readManifest(archive);
            } catch (PyModMetadata.InvalidManifestException e) {
                PythonMod.LOGGER.error("[Python MOD] {} rejected — {}", archive.getFileName(), e.getMessage());
                // An archive with a bad or missing manifest gets no container, so unlike the cases
                // below it never shows up in modules().
                continue;
            } catch (Exception e) {
                PythonMod.LOGGER.error("[Python MOD] {} could not be opened — {}",
                        archive.getFileName(), e.toString());
                continue;
            }

            PyModContainer container = new PyModContainer(archive, metadata);

            // The duplicate check comes before the side check, so a DISABLED module still claims
            // its id.
            if (!seenIds.add(metadata.id())) {
                container.fail("Duplicate module id '" + metadata.id()
                        + "' — another .pymod in the folder already claims it");
                PythonMod.LOGGER.error("[Python MOD] {}", container.error());
                result.add(container);
                continue;
            }

            if (!wantedOn(metadata, env)) {
                container.status(PyModContainer.Status.DISABLED);
                PythonMod.LOGGER.info("[Python MOD] {} skipped — declared environment '{}', current side is '{}'",
                        metadata.id(), metadata.environment().name().toLowerCase(Locale.ROOT),
                        env.name().toLowerCase(Locale.ROOT));
                result.add(container);
                continue;
            }

            // Unknown permissions only produce a warning; the module is still validated.
            if (!metadata.unknownPermissions().isEmpty()) {
                // Unknown permissions are ignored, and the user is told why a
                // capability they expected does not exist.
                PythonMod.LOGGER.warn("[Python MOD] {} asks for unknown permission(s) {} — they were ignored."
                        + " Supported: file_read, file_write, network, native, thread, process.",
                        metadata.id(), metadata.unknownPermissions());
            }

            logGranted(metadata);
            // Reaching here means the id is unique and the module is wanted on this side.
            container.status(PyModContainer.Status.VALIDATED);
            result.add(container);
        }

        return result;
    }

    private static boolean wantedOn(PyModMetadata metadata, EnvType env) {
        return switch (metadata.environment()) {
            // BOTH loads on either side; CLIENT and SERVER load only where they match the running
            // environment.
            case BOTH -> true;
            case CLIENT -> env == EnvType.CLIENT;
            case SERVER -> env == EnvType.SERVER;
        };
    }

    private static PyModMetadata readManifest(Path archive)
            throws IOException, PyModMetadata.InvalidManifestException {
        try (ZipFile zip = new ZipFile(archive.toFile())) {
            ZipEntry entry = zip.getEntry(MANIFEST);
            if (entry == null) {
                throw new PyModMetadata.InvalidManifestException("no " + MANIFEST
                        + " at the archive root. A .pymod is a zip containing "
                        + MANIFEST + " and a src/ folder.");
            }
            try (InputStream in = zip.getInputStream(entry)) {
                // The whole manifest entry is read into memory and parsed from bytes.
                return PyModMetadata.parse(in.readAllBytes());
            }
        }
    }

    private static void logGranted(PyModMetadata metadata) {
        for (Permission permission : metadata.permissions()) {
            // Only CRITICAL grants are announced, which among the declared permissions means
            // NATIVE and PROCESS.
            if (permission.risk() == Permission.Risk.CRITICAL) {
                PythonMod.LOGGER.warn("[Python MOD] {} was granted '{}' — {}. "
                        + "Only keep this package installed if you trust its author.",
                        metadata.id(), permission.id(), permission.description());
            }
        }
    }

    /* ─── Extraction & execution ────────────────────────────────── */

    private static void load(PyModContainer module) {
        try {
            Path root = extractDir().resolve(module.id());
            // Clearing the old extraction is required because Files.copy in unpack refuses to
            // overwrite an existing file. It also removes files that are no longer in the archive.
            deleteRecursively(root);
            Files.createDirectories(root);
            unpack(module.archive(), root);
            // Set only after unpacking finished, so a failed unpack leaves extractedRoot unset on
            // this fresh container.
            module.extractedRoot(root);

            // Unlike the extract folder, the data folder is kept across loads.
            Path data = dataDir().resolve(module.id());
            // createDirectories leaves an existing data folder and its contents untouched.
            Files.createDirectories(data);
            module.dataDir(data);

            // XML GUIs are read before the script runs.
            for (XmlGuiDef def : XmlGuiLoader.loadFrom(root)) {
                // Each definition found under the extracted root is attached in the order
                // XmlGuiLoader returns it, and the HUD renderer later walks them in that order.
                module.addXmlGui(def);
            }
            if (module.xmlGuiCount() > 0) {
                PythonMod.LOGGER.info("[Python MOD] Registered {} XML GUI(s) from {}",
                        module.xmlGuiCount(), module.id());
            }

            PyBridge bridge = new PyBridge(module);
            // The bridge is stored on the container before the engine starts, so module.bridge()
            // already returns it while the script runs.
            module.bridge(bridge);

            if (PythonEngine.loadModule(module, bridge)) {
                PythonMod.LOGGER.info("[Python MOD] {} v{} — {}",
                        module.metadata().name(),
                        module.metadata().version(),
                        ApiVersion.attributionFor(module.metadata().name(),
                                module.metadata().version(),
                                module.metadata().apiVersion()));
            } else {
                // A failed entry script keeps no context open and no event hooks stored.
                PythonEngine.closeModule(module);
                PyEventBridge.removeModule(module.id());
            }
        } catch (Throwable t) {
            // Any failure, including the size and path checks in unpack, marks the module FAILED
            // with a short message such as "IOException: archive holds more than 4096 entries".
            module.fail(t.getClass().getSimpleName() + ": " + t.getMessage());
            PythonMod.LOGGER.error("[Python MOD] {} could not be unpacked", module.id(), t);
        }
    }

    /** Unpacks an archive into {@code root}, rejecting any entry that escapes it. */
    private static void unpack(Path archive, Path root) throws IOException {
        // Any RuntimeException from resolve is treated as the entry escaping root, and the whole
        // archive is refused.
        PathGuard guard = new PathGuard(root);

        try (ZipFile zip = new ZipFile(archive.toFile())) {
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The pre-increment makes entry 4097 the first one refused. Files written before
                // the refusal stay on disk until the next load clears the folder.
                if (++count > MAX_ENTRIES) {
                    throw new IOException("archive holds more than " + MAX_ENTRIES + " entries");
                }
                if (entry.getSize() > MAX_ENTRY_BYTES) {
                    // The limit is 64 × 1024 × 1024 = 67,108,864 bytes, as declared in the entry
                    // header.
                    throw new IOException("entry '" + entry.getName() + "' is larger than 64 MB");
                }

                Path destination;
                try {
                    destination = guard.resolve(entry.getName());
                } catch (RuntimeException e) {
                    throw new IOException("entry '" + entry.getName()
                            + "' escapes the module folder — refusing to unpack this archive");
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(destination);
                    continue;
                }

                Path parent = destination.getParent();
                // Parents are created here because an archive may list a file without a separate
                // entry for its directory.
                if (parent != null) Files.createDirectories(parent);
                try (InputStream in = zip.getInputStream(entry)) {
                    // With no replace option, a name repeated inside the archive makes the second
                    // copy throw FileAlreadyExistsException, which fails the module.
                    Files.copy(in, destination);
                }
            }
        }
    }

    private static void deleteRecursively(Path root) {
        // A missing folder is the first-load case and needs no work.
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts each path before its parent (root/a/b, then root/a, then root),
            // so directories are already empty when deleted. Individual failures are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try { Files.deleteIfExists(path); } catch (IOException ignored) { }
            });
        } catch (IOException ignored) { }
    }

    private static void writeReadme(Path dir) {
        Path readme = dir.resolve("PUT YOUR .pymod FILES HERE.txt");
        // An existing readme is never overwritten.
        if (Files.exists(readme)) return;

        // The two placeholders take ApiVersion.CURRENT and ApiVersion.PROJECT_NAME.
        String text = """
                Python MOD — module folder
                ==========================
                
                Drop .pymod packages in this folder and restart the game.
                
                A .pymod is a zip archive that looks like this:
                
                    my_module.pymod
                    ├── pymod.json     (required manifest)
                    └── src/
                        └── main.py    (entry point)
                
                Minimal pymod.json:
                
                    {
                      "id": "my_module",
                      "name": "My Module",
                      "version": "1.0.0",
                      "api_version": %d,
                      "authors": ["you"],
                      "entrypoint": "src/main.py",
                      "permissions": []
                    }
                
                "api_version" is mandatory. It is what lets %s record the API
                attribution required by section 6 of the Available License.

                Press the manager key (P by default) in game to see what loaded,
                what failed, and why.
                """.formatted(ApiVersion.CURRENT, ApiVersion.PROJECT_NAME);

        try {
            // A write failure is ignored, and loading continues without the readme.
            Files.writeString(readme, text, StandardCharsets.UTF_8);
        } catch (IOException ignored) { }
    }
}
