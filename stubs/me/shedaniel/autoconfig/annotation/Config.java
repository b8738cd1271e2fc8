package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Cloth Config's config annotation, not the real library: the name is the file's. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Config {
    String name();
}
