/*
 * Implements the GUI bridge host by fetching the client instance through class_310.method_1551 and
 * posting each action to client.execute, so the work runs through that executor instead of inline
 * in the caller. Each method does nothing when no client instance is available.
 */
package top.velnolio.pythonmod.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import top.velnolio.pythonmod.api.PyGuiBridge;
import top.velnolio.pythonmod.api.PyScreenDef;

/**
 * Client-side implementation of {@link PyGuiBridge.Host}: opens and closes
 * mod-defined screens and shows toasts.
 */
public final class ClientGuiHost implements PyGuiBridge.Host {

    @Override
    public void open(PyScreenDef definition) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // The current field_1755 is passed as the parent, so PyScreen can hand control back to it
        // when it closes.
        client.execute(() -> client.method_1507(new PyScreen(definition, client.field_1755)));
    }

    @Override
    public void close() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> client.method_1507(null));
    }

    @Override
    public void toast(String title, String description) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> class_370.method_1990(client.method_1566(),
                class_370.class_9037.field_47588,
                class_2561.method_43470(title), class_2561.method_43470(description)));
    }
}
