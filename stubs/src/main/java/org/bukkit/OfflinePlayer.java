package org.bukkit;

/**
 * Stand-in for Bukkit's OfflinePlayer, not the real API: a player known by name.
 */
public interface OfflinePlayer {

    String getName();
}
