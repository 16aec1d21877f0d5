package org.bukkit.configuration.file;

/**
 * Stand-in for Bukkit's YamlConfigurationOptions, not the real API: the header written on save.
 * Defaults are always copied (see ConfigurationSection.addDefault).
 */
public class YamlConfigurationOptions {

    String header;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        return this;
    }
}
