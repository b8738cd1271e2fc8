package net.minecraft;

/** Stand-in for Minecraft's resource type, not the real game: only client resources. */
public enum class_3264 {
    field_14188
}
