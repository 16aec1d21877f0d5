package org.bukkit;

/**
 * Stand-in for Bukkit's Sound, not the real API: only the sounds that TorveVik's config.yml names.
 */
public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_WITHER_HURT
}
