/*
 * Describes one control from an XML GUI file as an immutable value built through Builder.
 * Builder's public fields carry defaults for anything the parser leaves unset: a 120 by 20 size, a
 * 0 to 1 range, and an empty id and text. The getters return fields as stored, except text(),
 * which maps null to an empty string.
 */
package top.velnolio.pythonmod.api;

/**
 * XML GUI 定义文件中的单个控件描述。
 */
public final class XmlGuiWidget {

    public enum Type {
        BUTTON,
        LABEL,
        DIVIDER,
        CHECKBOX,
        SLIDER,
        TEXT_FIELD
    }

    private final Type type;
    private final String id;
    private final String text;
    private final String styleLight;
    private final String styleDark;
    private final String clickScript;
    private final String followScript;
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final boolean checked;
    private final double value;
    private final double min;
    private final double max;

    private XmlGuiWidget(Builder b) {
        this.type = b.type;
        this.id = b.id;
        this.text = b.text;
        this.styleLight = b.styleLight;
        this.styleDark = b.styleDark;
        this.clickScript = b.clickScript;
        this.followScript = b.followScript;
        this.x = b.x;
        this.y = b.y;
        this.w = b.w;
        this.h = b.h;
        this.checked = b.checked;
        this.value = b.value;
        this.min = b.min;
        this.max = b.max;
    }

    public Type type() { return type; }
    public String id() { return id; }
    public String text() { return text == null ? "" : text; }
    public String styleLight() { return styleLight; }
    public String styleDark() { return styleDark; }
    public String clickScript() { return clickScript; }
    public String followScript() { return followScript; }

    /**
     * This is true when either script is set, so a widget with only a followScript counts as
     * interactive even though clickScript is null.
     */
    public boolean hasInteraction() {
        return clickScript != null || followScript != null;
    }
    public int x() { return x; }
    public int y() { return y; }
    public int w() { return w; }
    public int h() { return h; }
    public boolean checked() { return checked; }
    public double value() { return value; }
    public double min() { return min; }
    public double max() { return max; }

    public static final class Builder {
        /**
         * This has no default and build() does not check it, so a widget built without setting
         * type reports null from type().
         */
        public Type type;
        public String id = "";
        public String text = "";
        public String styleLight;
        public String styleDark;
        public String clickScript;
        public String followScript;
        public int x;
        public int y;
        public int w = 120;
        public int h = 20;
        public boolean checked;
        public double value;
        public double min;
        /**
         * Together with min's default of 0, an unset range is 0 to 1. build() does not check that
         * min is below max or that value lies between them.
         */
        public double max = 1.0;

        public XmlGuiWidget build() {
            return new XmlGuiWidget(this);
        }
    }
}
