// Stand-in for Fabric API's FabricItemGroupEntries: the items a creative tab collects.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;

public class FabricItemGroupEntries {

    private final List<class_1792> items = new ArrayList<>();

    /** Appends {@code item} to the tab. */
    public void method_45421(final class_1792 item) {
        items.add(item);
    }

    public List<class_1792> items() {
        return items;
    }
}
