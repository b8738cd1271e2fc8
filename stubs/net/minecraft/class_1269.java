package net.minecraft;

/** Stand-in for Minecraft's action result, not the real game. */
public enum class_1269 {
    field_5812
}
