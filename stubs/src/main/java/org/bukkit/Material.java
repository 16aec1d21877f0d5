package org.bukkit;

/**
 * Stand-in for Bukkit's Material, not the real API: only the materials that shop.material names in
 * TorveVik's config.yml and its tests.
 */
public enum Material {
    REDSTONE,
    NETHER_STAR
}
