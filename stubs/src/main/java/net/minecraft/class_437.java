// Stand-in for Minecraft 1.21.1's Screen (intermediary class_437): a titled GUI page whose widgets answer the mouse and keyboard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {

    private final class_2561 title;
    /** Size in GUI pixels, set as the screen is opened. */
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;

    private final List<ClickableWidget> children = new ArrayList<>();
    /** The widget last clicked, which takes typing and drags. */
    private ClickableWidget focused;

    protected class_437(final class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** Lays the screen out anew for {@code client} at the given GUI size. */
    public final void init(final class_310 client, final int width, final int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    /** Adds the widgets; called each time the screen is opened. */
    protected void method_25426() {
    }

    /** Adds a widget that is drawn and clicked with the screen. */
    protected <T extends ClickableWidget> T method_37063(final T widget) {
        children.add(widget);
        return widget;
    }

    /** Draws the background, then the widgets. */
    public void method_25394(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (final ClickableWidget child : children) {
            child.render(context, mouseX, mouseY, delta);
        }
    }

    /** Dims whatever lies behind the screen. */
    public void method_25420(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x80101010);
    }

    /** Clicks the first widget under the mouse and focuses it; true when one was hit. */
    public boolean method_25402(final double mouseX, final double mouseY, final int button) {
        focused = null;
        for (final ClickableWidget child : children) {
            if (child.isMouseOver(mouseX, mouseY)) {
                focused = child;
                child.onClick(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        return focused != null;
    }

    /** Drags the focused widget. */
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button) {
        if (focused != null) {
            focused.onDrag(mouseX, mouseY);
        }
        return focused != null;
    }

    /** The mouse wheel; a plain screen has nothing to scroll. */
    public boolean method_25401(final double mouseX, final double mouseY, final double horizontal, final double vertical) {
        return false;
    }

    /** Types {@code chr} into the focused widget. */
    public boolean charTyped(final char chr) {
        return focused != null && focused.charTyped(chr);
    }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() {
        return true;
    }

    /** Closes the screen, back to the game. */
    public void method_25419() {
        field_22787.method_1507(null);
    }
}
