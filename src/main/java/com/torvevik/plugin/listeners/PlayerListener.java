package com.torvevik.plugin.listeners;

import com.torvevik.plugin.TorveVik;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Hands the server's player events to HeartManager: hearts are loaded on join and saved on quit,
 * PvP kills and deaths apply its rules, and right-clicking a heart container uses it up.
 */
public class PlayerListener implements Listener {
    
    private final TorveVik plugin;
    
    public PlayerListener(TorveVik plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getHeartManager().loadPlayer(event.getPlayer());
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getHeartManager().savePlayer(event.getPlayer());
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        if (killer != null) {
            plugin.getHeartManager().processPlayerKill(killer, victim);
        }
        // A heart is lost on death whether or not a player killed.
        plugin.getHeartManager().processPlayerDeath(victim);
    }
    
    /**
     * A heart container is any amount of the item that createHeartItem makes. It is used up only
     * when a heart was added, so a player at max keeps it.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        ItemStack item = event.getItem();
        if ((action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) || item == null
                || !item.isSimilar(plugin.getHeartManager().createHeartItem(1))) {
            return;
        }
        
        Player player = event.getPlayer();
        if (plugin.getHeartManager().addPlayerHearts(player, 1)) {
            item.setAmount(item.getAmount() - 1);
        } else {
            plugin.getMessageUtils().sendMessage(player, "max-hearts");
        }
    }
}
