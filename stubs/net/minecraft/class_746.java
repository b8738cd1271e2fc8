package net.minecraft;

/** Stand-in for Minecraft's client player, not the real game: the spyglass and FOV multiplier that the host sets. */
public class class_746 extends class_1297 {
    public boolean usingSpyglass;
    public float fovMultiplier = 1;

    public boolean method_31550() {
        return usingSpyglass;
    }

    /** E.g. 0.1 when zoomed ten times. */
    public float method_3118() {
        return fovMultiplier;
    }
}
