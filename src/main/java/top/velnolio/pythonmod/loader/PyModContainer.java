package top.velnolio.pythonmod.loader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import top.velnolio.pythonmod.api.PyBridge;
import top.velnolio.pythonmod.api.XmlGuiDef;

/**
 * Everything the loader knows about one .pymod package: where it came from,
 * what its manifest says, and what happened when it was loaded. Mutated as the
 * module moves through discovery, extraction and script execution.
 */
public final class PyModContainer {

    /** Lifecycle stage. FAILED carries an error and never starts. */
    public enum Status {
        /** Found and manifest parsed, not yet validated. */
        DISCOVERED,
        /** Manifest passed validation, ready to extract and execute. */
        VALIDATED,
        /** Script ran and registered its content. */
        LOADED,
        /** Validation, extraction or execution failed — see {@link #error()}. */
        FAILED,
        /** Skipped because its declared environment does not match this side. */
        DISABLED
    }

    private final Path archive;
    private final PyModMetadata metadata;

    /**
     * Every container starts DISCOVERED and the loader moves it forward from there.
     */
    private Status status = Status.DISCOVERED;
    private String error;

    /** Where the archive's contents were unpacked to run from. */
    private Path extractedRoot;

    private final List<XmlGuiDef> xmlGuis = new ArrayList<>();

    /** Data folder, created during loading. */
    private Path dataDir;

    /** The bridge handed to the script. */
    private PyBridge bridge;

    /** Opaque interpreter context. */
    private Object context;

    /** Supplies the module's recent log lines. */
    private Supplier<List<String>> logTail = List::of;

    /** Load time in milliseconds. */
    private long loadTimeMs;

    /* Registration tally so the manager can show what a module changed. */
    private int registeredBlocks;
    private int registeredItems;
    private int eventHooks;
    private int screens;

    /**
     * metadata must not be null: id() and toString() read from it directly.
     */
    public PyModContainer(Path archive, PyModMetadata metadata) {
        this.archive = archive;
        this.metadata = metadata;
    }

    public Path archive() {
        return archive;
    }

    public PyModMetadata metadata() {
        return metadata;
    }

    public String id() {
        return metadata.id();
    }

    public Status status() {
        return status;
    }

    /**
     * Sets the status without touching error, unlike fail.
     */
    public void status(Status status) {
        this.status = status;
    }

    public String error() {
        return error;
    }

    /** Marks the module failed and records why; it will not be started. */
    public void fail(String message) {
        this.status = Status.FAILED;
        this.error = message;
    }

    public Path extractedRoot() {
        return extractedRoot;
    }

    public void extractedRoot(Path extractedRoot) {
        this.extractedRoot = extractedRoot;
    }

    public Path dataDir() {
        return dataDir;
    }

    public void dataDir(Path dataDir) {
        this.dataDir = dataDir;
    }

    public void addXmlGui(XmlGuiDef def) {
        xmlGuis.add(def);
    }

    /**
     * Returns the container's own list, not a copy, so changes made through it show in xmlGuiCount
     * and summary.
     */
    public List<XmlGuiDef> xmlGuis() {
        return xmlGuis;
    }

    public int xmlGuiCount() {
        return xmlGuis.size();
    }

    public PyBridge bridge() {
        return bridge;
    }

    public void bridge(PyBridge bridge) {
        this.bridge = bridge;
    }

    public Object context() {
        return context;
    }

    public void context(Object context) {
        this.context = context;
    }

    /** Sets the log tail supplier; null resets it to an empty one. */
    public void logTail(Supplier<List<String>> supplier) {
        this.logTail = supplier == null ? List::of : supplier;
    }

    /** The recent log lines of this module, or an empty list if unavailable. */
    public List<String> logTail() {
        // Any Throwable from the supplier, and a null result, both give an empty list, so callers
        // need no guard.
        try {
            List<String> lines = logTail.get();
            return lines == null ? List.of() : lines;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    public long loadTimeMs() {
        return loadTimeMs;
    }

    public void loadTimeMs(long loadTimeMs) {
        this.loadTimeMs = loadTimeMs;
    }

    public int registeredBlocks() {
        return registeredBlocks;
    }

    public int registeredItems() {
        return registeredItems;
    }

    public int eventHooks() {
        return eventHooks;
    }

    public int screens() {
        return screens;
    }

    /**
     * These counters only ever increase; nothing here resets them.
     */
    public void countBlock()     { registeredBlocks++; }
    public void countItem()      { registeredItems++; }
    public void countEventHook() { eventHooks++; }
    public void countScreen()    { screens++; }

    /** True only once the module reached the LOADED status. */
    public boolean isActive() {
        return status == Status.LOADED;
    }

    /** Compact human summary of what the module registered. */
    public String summary() {
        // Example: "2 blocks · 1 items · 0 hooks · 0 screens · 1 xml-gui". The xml-gui part is
        // added only when at least one GUI was registered.
        String base = registeredBlocks + " blocks · "
                + registeredItems + " items · "
                + eventHooks + " hooks · "
                + screens + " screens";
        if (xmlGuis.isEmpty()) return base;
        return base + " · " + xmlGuis.size() + " xml-gui";
    }

    @Override
    public String toString() {
        return "PyMod[" + metadata.id() + " v" + metadata.version() + " " + status + "]";
    }
}
