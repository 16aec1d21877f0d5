/*
 * Tracks each player's heart count in memory, keeps it within the configured minimum and maximum,
 * and copies it to the player's max-health attribute at two health points per heart. Counts are
 * read from storage in loadPlayer and written back by savePlayer and by a repeating async task,
 * started in the constructor, that saves every cached entry. Every change goes through
 * setPlayerHearts, which clamps the value and then updates the attribute. The add, remove,
 * transfer, kill and death methods build on it, using canAddHearts and canRemoveHearts as checks
 * first. Stored heart items are a separate count in storage that storeHearts and retrieveHearts
 * move to and from the live count. A player not in the cache is treated as having the default
 * count.
 */
package com.torvevik.plugin.manager;

import com.torvevik.plugin.TorveVik;
import com.torvevik.plugin.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HeartManager {
    
    private final TorveVik plugin;
    // Concurrent, since the periodic save iterates it off the server thread while players load.
    private final Map<UUID, Integer> playerHearts = new ConcurrentHashMap<>();
    
    public HeartManager(TorveVik plugin) {
        this.plugin = plugin;
        
        // Set up scheduler for periodic data saving
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::saveAllPlayers, 6000L, 6000L); // Every 5 minutes
    }
    
    /**
     * Works in two storage steps, an existence check and then either a load or a create. The cache
     * is filled only in their callbacks, so until those finish getPlayerHearts returns the
     * default.
     */
    public void loadPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        
        // Load player data from storage
        plugin.getStorageManager().hasPlayerData(uuid).thenAccept(hasData -> {
            if (hasData) {
                plugin.getStorageManager().loadPlayerHearts(uuid).thenAccept(hearts -> {
                    // A stored value outside the current bounds is clamped here. For example, 25
                    // with a max of 20 caches 20, and storage keeps 25 until the next save.
                    setPlayerHearts(player, hearts);
                    plugin.getMessageUtils().debug("Loaded " + hearts + " hearts for " + player.getName());
                });
            } else {
                // Create default data for new players
                int defaultHearts = plugin.getConfigManager().getDefaultHearts();
                plugin.getStorageManager().createPlayerData(uuid, defaultHearts).thenAccept(success -> {
                    if (success) {
                        // If create gave false, meaning an entry already existed, nothing is
                        // cached and the default stays in effect.
                        setPlayerHearts(player, defaultHearts);
                        plugin.getMessageUtils().debug("Created default data with " + defaultHearts + " hearts for " + player.getName());
                    }
                });
            }
        });
    }
    
    public void saveAllPlayers() {
        // Each save is started without waiting, so the debug line below logs the count before the
        // writes finish.
        for (Map.Entry<UUID, Integer> entry : playerHearts.entrySet()) {
            UUID uuid = entry.getKey();
            int hearts = entry.getValue();
            plugin.getStorageManager().savePlayerHearts(uuid, hearts);
        }
        plugin.getMessageUtils().debug("Saved heart data for " + playerHearts.size() + " players");
    }
    
    public void savePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        // Does nothing for a player who was never loaded into the cache.
        if (playerHearts.containsKey(uuid)) {
            int hearts = playerHearts.get(uuid);
            plugin.getStorageManager().savePlayerHearts(uuid, hearts);
            plugin.getMessageUtils().debug("Saved " + hearts + " hearts for " + player.getName());
        }
    }
    
    public void setPlayerHearts(Player player, int hearts) {
        int minHearts = plugin.getConfigManager().getMinHearts();
        int maxHearts = plugin.getConfigManager().getMaxHearts();
        
        // Ensure hearts are within bounds
        hearts = Math.max(minHearts, Math.min(maxHearts, hearts));
        
        playerHearts.put(player.getUniqueId(), hearts);
        updatePlayerMaxHealth(player);
    }
    
    public void updatePlayerMaxHealth(Player player) {
        UUID uuid = player.getUniqueId();
        if (!playerHearts.containsKey(uuid)) {
            return;
        }
        
        int hearts = playerHearts.get(uuid);
        // For example, 10 hearts gives a base value of 20.0.
        double maxHealth = hearts * 2.0; // Each heart is 2 health points
        
        // Use AttributeInstance to set max health
        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Without the attribute, the cache is still updated but the player's health is left alone.
        if (attribute != null) {
            attribute.setBaseValue(maxHealth);
            
            // Prevent health from exceeding the new max
            if (player.getHealth() > maxHealth) {
                player.setHealth(maxHealth);
            }
        }
    }
    
    public int getPlayerHearts(Player player) {
        UUID uuid = player.getUniqueId();
        return playerHearts.getOrDefault(uuid, plugin.getConfigManager().getDefaultHearts());
    }
    
    public boolean addPlayerHearts(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int currentHearts = playerHearts.getOrDefault(uuid, plugin.getConfigManager().getDefaultHearts());
        int maxHearts = plugin.getConfigManager().getMaxHearts();
        
        // Already at max gives false with no change.
        if (currentHearts >= maxHearts) {
            return false;
        }
        
        // Adds only up to the cap. With 19 of 20 and amount 3, the result is 20 and the method
        // returns true, though just 1 heart was added.
        int newHearts = Math.min(maxHearts, currentHearts + amount);
        int actualAdded = newHearts - currentHearts;
        
        setPlayerHearts(player, newHearts);
        return actualAdded > 0;
    }
    
    public boolean removePlayerHearts(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int currentHearts = playerHearts.getOrDefault(uuid, plugin.getConfigManager().getDefaultHearts());
        int minHearts = plugin.getConfigManager().getMinHearts();
        
        // At or below the minimum gives false with no change.
        if (currentHearts <= minHearts) {
            return false;
        }
        
        // With 3 hearts, min 1 and amount 5, the result is 1 and the method returns true, though
        // just 2 hearts were removed.
        int newHearts = Math.max(minHearts, currentHearts - amount);
        int actualRemoved = currentHearts - newHearts;
        
        setPlayerHearts(player, newHearts);
        return actualRemoved > 0;
    }
    
    public boolean transferHearts(Player fromPlayer, Player toPlayer, int amount) {
        // First, check if either player would go below min or above max
        if (!canRemoveHearts(fromPlayer, amount)) {
            return false;
        }
        
        if (!canAddHearts(toPlayer, amount)) {
            return false;
        }
        
        // Remove hearts from the sender
        removePlayerHearts(fromPlayer, amount);
        
        // Add hearts to the receiver
        addPlayerHearts(toPlayer, amount);
        
        return true;
    }
    
    public boolean canRemoveHearts(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int currentHearts = playerHearts.getOrDefault(uuid, plugin.getConfigManager().getDefaultHearts());
        int minHearts = plugin.getConfigManager().getMinHearts();
        
        // With 5 hearts and min 1, amount 4 passes (5 - 4 = 1) and amount 5 fails.
        return currentHearts - amount >= minHearts;
    }
    
    public boolean canAddHearts(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int currentHearts = playerHearts.getOrDefault(uuid, plugin.getConfigManager().getDefaultHearts());
        int maxHearts = plugin.getConfigManager().getMaxHearts();
        
        return currentHearts + amount <= maxHearts;
    }
    
    public ItemStack createHeartItem(int amount) {
        // An unknown shop.material name makes Material.valueOf throw IllegalArgumentException.
        Material material = Material.valueOf(plugin.getConfigManager().getShopMaterial());
        // The heart count becomes the stack size.
        ItemStack heartItem = new ItemStack(material, amount);
        ItemMeta meta = heartItem.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(MessageUtils.colorize("&c❤ Heart Container"));
            List<String> lore = new ArrayList<>();
            lore.add(MessageUtils.colorize("&7Right-click to permanently add"));
            lore.add(MessageUtils.colorize("&7a heart to your maximum health."));
            lore.add("");
            lore.add(MessageUtils.colorize("&8Use /hearts store to store hearts."));
            meta.setLore(lore);
            heartItem.setItemMeta(meta);
        }
        
        return heartItem;
    }
    
    public CompletableFuture<Boolean> storeHearts(Player player, int amount) {
        // Checked now, but hearts are removed only after storage confirms the write, inside the
        // callback. If the count changed in the meantime, removePlayerHearts clamps the result.
        if (!canRemoveHearts(player, amount)) {
            return CompletableFuture.completedFuture(false);
        }
        
        UUID uuid = player.getUniqueId();
        
        return plugin.getStorageManager().addStoredHeartItems(uuid, amount).thenApply(success -> {
            if (success) {
                removePlayerHearts(player, amount);
                return true;
            }
            return false;
        });
    }
    
    public CompletableFuture<Boolean> retrieveHearts(Player player, int amount) {
        if (!canAddHearts(player, amount)) {
            return CompletableFuture.completedFuture(false);
        }
        
        UUID uuid = player.getUniqueId();
        
        // Storage returns false when fewer items are stored than requested, and then no hearts are
        // added.
        return plugin.getStorageManager().removeStoredHeartItems(uuid, amount).thenApply(success -> {
            if (success) {
                addPlayerHearts(player, amount);
                return true;
            }
            return false;
        });
    }
    
    public void processPlayerKill(Player killer, Player victim) {
        // Each gate returns with nothing changed. Both bound checks come before any change, so the
        // victim loses hearts only when the killer can take them all.
        if (!plugin.getConfigManager().isStealEnabled()) {
            return;
        }
        
        // Check if the killer has permission to steal hearts
        if (!killer.hasPermission("torvevik.steal")) {
            return;
        }
        
        int stealAmount = plugin.getConfigManager().getStealAmount();
        
        // Check if victim can lose hearts
        if (!canRemoveHearts(victim, stealAmount)) {
            return;
        }
        
        // Check if killer can gain hearts
        if (!canAddHearts(killer, stealAmount)) {
            return;
        }
        
        // Steal the hearts
        removePlayerHearts(victim, stealAmount);
        addPlayerHearts(killer, stealAmount);
        
        // Notifications
        if (plugin.getConfigManager().isNotifyStealer()) {
            plugin.getMessageUtils().sendMessage(killer, "heart-stolen", "victim", victim.getName());
            // The configured sound is null when set to "NONE".
            plugin.getMessageUtils().playSound(killer, plugin.getConfigManager().getStealSound(), 1.0f, 1.0f);
        }
        
        if (plugin.getConfigManager().isNotifyVictim()) {
            plugin.getMessageUtils().sendMessage(victim, "heart-lost", "killer", killer.getName());
            // Same volume as the stealer's sound, but pitch 0.5.
            plugin.getMessageUtils().playSound(victim, plugin.getConfigManager().getLoseSound(), 1.0f, 0.5f);
        }
    }
    
    public void processPlayerDeath(Player player) {
        // The player will lose a heart on death regardless of killer
        int minHearts = plugin.getConfigManager().getMinHearts();
        // The count before the heart is removed, which the drop size below is based on.
        int currentHearts = getPlayerHearts(player);
        
        if (currentHearts <= minHearts) {
            // At or below the minimum, the player gets no loss, no drop and no message.
            return;
        }
        
        // Remove a heart from the player
        removePlayerHearts(player, 1);
        
        // Drop hearts if configured
        if (plugin.getConfigManager().isDropOnDeath()) {
            String dropAmount = plugin.getConfigManager().getHeartsDropAmount();
            int heartsToDrop;
            
            if (dropAmount.endsWith("%")) {
                // Percentage-based drop
                int percentage = Integer.parseInt(dropAmount.substring(0, dropAmount.length() - 1));
                // "25%" with 10 hearts gives 250 / 100 = 2. With 3 hearts it gives 75 / 100 = 0,
                // which is raised to 1. Text that is not a number makes parseInt throw
                // NumberFormatException.
                heartsToDrop = Math.max(1, (currentHearts * percentage) / 100);
            } else {
                // Fixed amount
                heartsToDrop = Integer.parseInt(dropAmount);
            }
            
            // Make sure we don't drop more hearts than the player has
            heartsToDrop = Math.min(heartsToDrop, currentHearts - minHearts);
            
            if (heartsToDrop > 0) {
                // The dropped items are new and separate from the single heart taken from the
                // player.
                ItemStack heartItem = createHeartItem(heartsToDrop);
                player.getWorld().dropItemNaturally(player.getLocation(), heartItem);
            }
        }
        
        // Send message
        plugin.getMessageUtils().sendMessage(player, "heart-lost", "killer", "Death");
        plugin.getMessageUtils().playSound(player, plugin.getConfigManager().getLoseSound(), 1.0f, 0.5f);
    }
}
