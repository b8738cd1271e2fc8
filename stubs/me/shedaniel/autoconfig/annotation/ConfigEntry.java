package me.shedaniel.autoconfig.annotation;

/** Stand-in for Cloth Config's entry annotations, not the real library: menu hints, unused here as there is no menu. */
public @interface ConfigEntry {
    @interface Category {
        String value();
    }

    @interface BoundedDiscrete {
        long min() default 0;

        long max();
    }

    @interface Gui {
        @interface Tooltip {
        }

        @interface Excluded {
        }

        @interface TransitiveObject {
        }
    }
}
