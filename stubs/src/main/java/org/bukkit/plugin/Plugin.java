package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Stand-in for Bukkit's Plugin, not the real API: what bStats' Metrics asks of a plugin.
 */
public interface Plugin {

    File getDataFolder();

    boolean isEnabled();

    Logger getLogger();
}
