package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Minecraft's resource manager, not the real game: opens assets/<namespace>/<path> from a class loader, as the game finds a mod's assets in its jar. */
public class class_3300 {
    private final ClassLoader loader;

    public class_3300(ClassLoader loader) {
        this.loader = loader;
    }

    public InputStream open(class_2960 id) throws IOException {
        InputStream stream = loader.getResourceAsStream("assets/" + id.namespace + "/" + id.path);
        if (stream == null) {
            throw new FileNotFoundException(id.namespace + ":" + id.path);
        }
        return stream;
    }
}
