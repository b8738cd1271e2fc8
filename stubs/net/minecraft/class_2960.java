package net.minecraft;

/** Stand-in for Minecraft's resource identifier (namespace:path), not the real game. */
public class class_2960 {
    final String namespace;
    final String path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }
}
