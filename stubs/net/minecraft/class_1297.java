package net.minecraft;

/** Stand-in for a Minecraft entity, not the real game: yaw, pitch and Z that the host sets. */
public class class_1297 {
    public float yaw;
    public float pitch;
    public double z;

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public double method_23321() {
        return z;
    }
}
