/*
 * Stores per-player heart data in one players.yml file under the plugin's data folder, keeping the
 * whole file in memory as a YamlConfiguration and rewriting it after each change. Each player is a
 * section keyed by the UUID string, holding hearts, storedHearts, lastUpdated and, if the player
 * was online when the section was created, playerName. Every StorageManager method passes its work
 * to supplyLocked, which runs it on the common ForkJoinPool under the instance lock. As a result,
 * reads and read-change-save steps never interleave, and the returned futures complete off the
 * calling thread. The constructor calls initialize, so the file is loaded before any data method
 * is used.
 */
package com.torvevik.plugin.database;

import com.torvevik.plugin.TorveVik;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlStorageManager implements StorageManager {

    private final TorveVik plugin;
    private final File dataFolder;
    private File playerDataFile;
    private FileConfiguration playerData;

    /**
     * Constructor
     * 
     * @param plugin The main plugin instance
     */
    public YamlStorageManager(TorveVik plugin) {
        this.plugin = plugin;
        // Player data lives in a "data" subfolder, apart from the plugin's config file.
        this.dataFolder = new File(plugin.getDataFolder(), "data");
        initialize();
    }

    /**
     * A later call rereads players.yml and replaces the in-memory copy.
     */
    @Override
    public void initialize() {
        // Create data folder if it doesn't exist
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // Create players.yml if it doesn't exist
        playerDataFile = new File(dataFolder, "players.yml");
        if (!playerDataFile.exists()) {
            try {
                // A failure is only logged, and loading below still goes ahead.
                playerDataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create players.yml file: " + e.getMessage());
            }
        }

        // Load the configuration
        playerData = YamlConfiguration.loadConfiguration(playerDataFile);
    }

    /**
     * Save the player data file
     */
    private void savePlayerData() {
        try {
            // Rewrites the entire file on every change. An IOException is logged and swallowed, so
            // the change stays only in memory until the next successful save.
            playerData.save(playerDataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save player data: " + e.getMessage());
        }
    }

    /**
     * Runs a body on the common ForkJoinPool while holding this manager's lock, since playerData is
     * not thread-safe and a body reads, changes and saves it as one step.
     */
    private <T> CompletableFuture<T> supplyLocked(Supplier<T> body) {
        // supplyAsync with no executor runs on the common ForkJoinPool, and the lock is this
        // manager instance.
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                return body.get();
            }
        });
    }

    @Override
    public CompletableFuture<Integer> loadPlayerHearts(UUID uuid) {
        // Every method here runs its body through supplyLocked, so it runs on the common
        // ForkJoinPool, not the server thread, and one body at a time.
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            // Checks the hearts key itself, not the section, so a section without hearts also
            // gives the configured default. Nothing is written in that case.
            if (playerData.contains(uuidString + ".hearts")) {
                return playerData.getInt(uuidString + ".hearts");
            }
            return plugin.getConfigManager().getDefaultHearts();
        });
    }

    @Override
    public CompletableFuture<Boolean> savePlayerHearts(UUID uuid, int hearts) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            playerData.set(uuidString + ".hearts", hearts);
            // Epoch milliseconds from the system clock.
            playerData.set(uuidString + ".lastUpdated", System.currentTimeMillis());
            savePlayerData();
            return true;
        });
    }

    @Override
    public CompletableFuture<Boolean> hasPlayerData(UUID uuid) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            // True if any section exists under the UUID, even when it has no hearts key.
            return playerData.contains(uuidString);
        });
    }

    @Override
    public CompletableFuture<Boolean> createPlayerData(UUID uuid, int defaultHearts) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            // Only an absent player gets an entry. An existing one is left untouched and gives
            // false, which HeartManager.loadPlayer takes to mean that no hearts should be set.
            if (!playerData.contains(uuidString)) {
                playerData.set(uuidString + ".hearts", defaultHearts);
                playerData.set(uuidString + ".storedHearts", 0);
                playerData.set(uuidString + ".lastUpdated", System.currentTimeMillis());
                
                // Try to get the player's name if they're online
                if (Bukkit.getPlayer(uuid) != null) {
                    playerData.set(uuidString + ".playerName", Bukkit.getPlayer(uuid).getName());
                }
                
                savePlayerData();
                return true;
            }
            return false;
        });
    }

    @Override
    public CompletableFuture<Boolean> deletePlayerData(UUID uuid) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            if (playerData.contains(uuidString)) {
                // Setting the UUID path to null removes the whole section with all its keys.
                playerData.set(uuidString, null);
                savePlayerData();
                return true;
            }
            return false;
        });
    }

    @Override
    public CompletableFuture<Integer> getStoredHeartItems(UUID uuid) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            if (playerData.contains(uuidString + ".storedHearts")) {
                return playerData.getInt(uuidString + ".storedHearts");
            }
            return 0;
        });
    }

    @Override
    public CompletableFuture<Boolean> addStoredHeartItems(UUID uuid, int amount) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            // A missing entry counts as 0, so adding also creates the key. No upper limit is
            // applied.
            int current = playerData.getInt(uuidString + ".storedHearts", 0);
            playerData.set(uuidString + ".storedHearts", current + amount);
            playerData.set(uuidString + ".lastUpdated", System.currentTimeMillis());
            savePlayerData();
            return true;
        });
    }

    @Override
    public CompletableFuture<Boolean> removeStoredHeartItems(UUID uuid, int amount) {
        return supplyLocked(() -> {
            String uuidString = uuid.toString();
            int current = playerData.getInt(uuidString + ".storedHearts", 0);
            // The count is clamped at 0, and the result tells whether the full amount was there.
            // For example, 2 stored and 3 requested stores 0 and returns false.
            int newAmount = Math.max(0, current - amount);
            playerData.set(uuidString + ".storedHearts", newAmount);
            playerData.set(uuidString + ".lastUpdated", System.currentTimeMillis());
            savePlayerData();
            return current >= amount;
        });
    }
}
