package org.bukkit.command;

/**
 * Stand-in for Bukkit's PluginCommand, not the real API: a command of plugin.yml and the
 * executor that the plugin sets for it, which also completes it when it is a TabCompleter.
 */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
