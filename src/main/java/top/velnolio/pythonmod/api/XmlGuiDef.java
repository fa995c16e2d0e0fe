/*
 * Holds one GUI definition loaded from XML as an immutable value. Callers fill the public fields
 * of Builder, then build() normalises showPage and takes a read-only snapshot of the widget list.
 * findWidget looks a control up by id in that snapshot.
 */
package top.velnolio.pythonmod.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从 XML GUI 定义文件加载的完整界面描述。
 * <p>
 * {@code showPage} 属性为空时默认为 {@code hud}（常驻 HUD 覆盖层），其余取值会被去空白并转为小写。
 */
public final class XmlGuiDef {

    private final String id;
    private final String showPage;
    private final int x;
    private final int y;
    private final List<XmlGuiWidget> widgets;
    private final String sourceFile;

    private XmlGuiDef(Builder b) {
        this.id = b.id;
        this.showPage = b.showPage == null || b.showPage.isBlank()
                ? "hud" : b.showPage.trim().toLowerCase();
        this.x = b.x;
        this.y = b.y;
        // Copying before wrapping detaches the result from Builder.widgets, which stays mutable
        // after build(), so later additions to the builder do not show up here.
        this.widgets = Collections.unmodifiableList(new ArrayList<>(b.widgets));
        this.sourceFile = b.sourceFile;
    }

    public String id() { return id; }
    public String showPage() { return showPage; }
    public boolean isHud() { return "hud".equals(showPage); }
    public int x() { return x; }
    public int y() { return y; }
    public List<XmlGuiWidget> widgets() { return widgets; }
    public String sourceFile() { return sourceFile; }

    /**
     * Scans in list order and returns the first widget whose id matches. It returns null for a
     * null id or when nothing matches, and a duplicate id resolves to the earliest entry.
     */
    public XmlGuiWidget findWidget(String widgetId) {
        if (widgetId == null) return null;
        for (XmlGuiWidget w : widgets) {
            if (widgetId.equals(w.id())) return w;
        }
        return null;
    }

    public static final class Builder {
        public String id = "";
        public String showPage = "hud";
        public int x = 0;
        public int y = 0;
        public String sourceFile;
        public final List<XmlGuiWidget> widgets = new ArrayList<>();

        public XmlGuiDef build() {
            return new XmlGuiDef(this);
        }
    }
}
