package com.torvevik.plugin.utils;

import com.torvevik.plugin.TorveVik;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends the messages of config.yml with their placeholders filled in, plays the configured sounds
 * and writes debug lines while debug is on.
 */
public class MessageUtils {
    
    private final TorveVik plugin;
    
    public MessageUtils(TorveVik plugin) {
        this.plugin = plugin;
    }
    
    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
    
    /**
     * Placeholders come in pairs, a name and then its value: "amount", "3" fills {amount}.
     */
    public void sendMessage(CommandSender sender, String key, String... placeholders) {
        String message = plugin.getConfigManager().getMessage(key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        sender.sendMessage(colorize(message));
    }
    
    public void playSound(Player player, Sound sound, float volume, float pitch) {
        // ConfigManager gives null for a sound set to NONE, which stays silent.
        if (sound != null) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
    
    public void debug(String message) {
        if (plugin.getConfigManager().isDebugEnabled()) {
            plugin.getLogger().info("[Debug] " + message);
        }
    }
}
