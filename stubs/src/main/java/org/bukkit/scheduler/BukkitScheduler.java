package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitScheduler, not the real API: runs tasks as the stand-in server's
 * ticks pass.
 */
public interface BukkitScheduler {

    /** Runs the task first after delay ticks, then every period ticks. */
    void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
