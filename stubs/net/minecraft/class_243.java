package net.minecraft;

/** Stand-in for Minecraft's vector, not the real game. */
public class class_243 {
    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
