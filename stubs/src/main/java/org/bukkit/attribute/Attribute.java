package org.bukkit.attribute;

/**
 * Stand-in for Bukkit's Attribute, not the real API: only the maximum health that TorveVik sets.
 */
public enum Attribute {
    GENERIC_MAX_HEALTH
}
