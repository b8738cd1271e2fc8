package net.minecraft;

/** Stand-in for Minecraft's client world, not the real game: a time of day and level properties that the host sets. */
public class class_638 {
    public long timeOfDay;
    public final class_5271 properties = new class_5271();

    public long method_8532() {
        return timeOfDay;
    }

    /** The sky angle as a fraction of a turn, linear in the time of day, 0 at noon (tick 6000). */
    public float method_30274(float tickDelta) {
        double turns = (timeOfDay + tickDelta - 6000) / 24000.0;
        return (float)(turns - Math.floor(turns));
    }

    public long method_30271() {
        return timeOfDay;
    }

    public class_5271 method_28104() {
        return properties;
    }

    /** The level properties: each field holds what its method of the same name gives. */
    public static class class_5271 {
        public boolean method_197;
        public boolean method_152;
        public double method_28106;

        public boolean method_197() {
            return method_197;
        }

        public boolean method_152() {
            return method_152;
        }

        public double method_28106() {
            return method_28106;
        }
    }
}
