package org.bukkit.plugin;

import org.bukkit.event.Listener;

/**
 * Stand-in for Bukkit's PluginManager, not the real API: takes the listeners that the stand-in
 * server hands its events to.
 */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
