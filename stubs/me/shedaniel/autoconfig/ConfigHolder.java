package me.shedaniel.autoconfig;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;
import net.minecraft.class_1269;

/** Stand-in for Cloth Config's config holder, not the real library: the loaded config, its file and save listeners. */
public class ConfigHolder<T extends ConfigData> {
    private final GsonConfigSerializer<T> serializer;
    private final T config;
    private final List<SaveListener<T>> saveListeners = new ArrayList<>();

    ConfigHolder(GsonConfigSerializer<T> serializer) {
        this.serializer = serializer;
        this.config = serializer.load();
    }

    public T getConfig() {
        return config;
    }

    public void registerSaveListener(SaveListener<T> listener) {
        saveListeners.add(listener);
    }

    /** What the config menu does when the player saves: writes the file, then tells each listener. */
    public void save() {
        serializer.save(config);
        for (SaveListener<T> listener : saveListeners) {
            listener.onSave(this, config);
        }
    }

    public interface SaveListener<T extends ConfigData> {
        class_1269 onSave(ConfigHolder<T> holder, T config);
    }
}
