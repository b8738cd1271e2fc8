package net.minecraft;

/** Stand-in for Minecraft's game options, not the real game: the perspective that the host sets. */
public class class_315 {
    public class_5498 perspective = class_5498.FIRST_PERSON;

    public class_5498 method_31044() {
        return perspective;
    }
}
