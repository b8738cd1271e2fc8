package net.minecraft;

/** Stand-in for Minecraft's client, not the real game: the one instance, its world, player and options. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public class_746 field_1724;
    public class_315 field_1690 = new class_315();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** The camera entity, which is the player. */
    public class_1297 method_1560() {
        return field_1724;
    }
}
