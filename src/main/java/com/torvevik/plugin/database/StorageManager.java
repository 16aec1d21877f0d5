package com.torvevik.plugin.database;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Storage interface for player heart data
 */
public interface StorageManager {

    /**
     * Load a player's heart amount
     * 
     * @param uuid The player's UUID
     * @return The player's heart amount
     */
    CompletableFuture<Integer> loadPlayerHearts(UUID uuid);
    
    /**
     * Save a player's heart amount
     * 
     * @param uuid The player's UUID
     * @param hearts The heart amount to save
     * @return True if successful
     */
    CompletableFuture<Boolean> savePlayerHearts(UUID uuid, int hearts);
    
    /**
     * Check if a player has data in the storage
     * 
     * @param uuid The player's UUID
     * @return True if the player has data
     */
    CompletableFuture<Boolean> hasPlayerData(UUID uuid);
    
    /**
     * Create initial player data
     * 
     * @param uuid The player's UUID
     * @param defaultHearts The default heart amount
     * @return True if successful
     */
    CompletableFuture<Boolean> createPlayerData(UUID uuid, int defaultHearts);
    
    /**
     * Delete a player's data
     * 
     * @param uuid The player's UUID
     * @return True if successful
     */
    CompletableFuture<Boolean> deletePlayerData(UUID uuid);
    
    /**
     * Get a player's stored heart items
     * 
     * @param uuid The player's UUID
     * @return The number of stored heart items
     */
    CompletableFuture<Integer> getStoredHeartItems(UUID uuid);
    
    /**
     * Add a stored heart item
     * 
     * @param uuid The player's UUID
     * @param amount The amount to add
     * @return True if successful
     */
    CompletableFuture<Boolean> addStoredHeartItems(UUID uuid, int amount);
    
    /**
     * Remove a stored heart item
     * 
     * @param uuid The player's UUID
     * @param amount The amount to remove
     * @return True if successful
     */
    CompletableFuture<Boolean> removeStoredHeartItems(UUID uuid, int amount);
    
    /**
     * Initialize the storage system (create tables, files, etc.)
     */
    void initialize();
}
