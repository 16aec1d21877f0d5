package org.bukkit;

/**
 * Stand-in for Bukkit's Location, not the real API: the stand-in world has no coordinates, so a
 * location only marks where a sound plays or an item drops.
 */
public class Location {
}
