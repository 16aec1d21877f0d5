package org.bukkit.event.block;

/**
 * Stand-in for Bukkit's Action, not the real API: the right clicks that a player makes.
 */
public enum Action {
    RIGHT_CLICK_AIR,
    RIGHT_CLICK_BLOCK
}
