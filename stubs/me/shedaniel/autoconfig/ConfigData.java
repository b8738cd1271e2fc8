package me.shedaniel.autoconfig;

/** Stand-in for Cloth Config's config marker type, not the real library. */
public interface ConfigData {
}
