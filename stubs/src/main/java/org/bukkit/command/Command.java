package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command, not the real API: a command that a plugin runs.
 */
public class Command {
}
