/*
 * Plugin entry point that builds the shared services on enable and hands them to the command and
 * listener classes through getters. onEnable runs in a fixed order. Config is loaded first because
 * setupStorage reads the MySQL switch from it. Storage is chosen before HeartManager is
 * constructed, and the commands and listener are registered only after every manager exists, so
 * their handlers find each getter set. onDisable saves players through HeartManager and closes the
 * database connection when MySQL storage is in use.
 */
package com.torvevik.plugin;

import com.torvevik.plugin.commands.HeartsCommand;
import com.torvevik.plugin.commands.TorveVikCommand;
import com.torvevik.plugin.config.ConfigManager;
import com.torvevik.plugin.database.DatabaseManager;
import com.torvevik.plugin.database.StorageManager;
import com.torvevik.plugin.database.YamlStorageManager;
import com.torvevik.plugin.listeners.PlayerListener;
import com.torvevik.plugin.manager.HeartManager;
import com.torvevik.plugin.utils.MessageUtils;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class TorveVik extends JavaPlugin {
    
    /**
     * Set at the start of onEnable; getInstance returns null until then.
     */
    private static TorveVik instance;
    private ConfigManager configManager;
    private MessageUtils messageUtils;
    private HeartManager heartManager;
    private StorageManager storageManager;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Initialize configuration
        this.configManager = new ConfigManager(this);
        // Must run before setupStorage, which reads isMySQLEnabled from the loaded values.
        this.configManager.loadConfig();
        
        // Initialize utilities
        this.messageUtils = new MessageUtils(this);
        
        // Initialize storage (MySQL or YAML)
        setupStorage();
        
        // Initialize managers
        this.heartManager = new HeartManager(this);
        
        // Register commands and listeners
        registerCommands();
        // Registered after the managers are built, so events and commands never reach a handler
        // while getHeartManager is still null.
        registerListeners();
        
        // Setup Metrics
        setupMetrics();
        
        getLogger().info("TorveVik plugin has been enabled!");
        getLogger().info("Hearts Min: " + configManager.getMinHearts());
        getLogger().info("Hearts Max: " + configManager.getMaxHearts());
    }
    
    @Override
    public void onDisable() {
        // Save player data
        if (heartManager != null) {
            // The null check covers an enable that stopped before HeartManager was built, so
            // shutdown does not fail on top of it.
            heartManager.saveAllPlayers();
        }
        
        // Disconnect from database if MySQL storage is in use
        if (storageManager instanceof DatabaseManager) {
            ((DatabaseManager) storageManager).disconnect();
        }
        
        getLogger().info("TorveVik plugin has been disabled!");
    }
    
    private void setupStorage() {
        // Any exception from the DatabaseManager constructor, not only a connection error, sends
        // storage to YAML, so a MySQL failure does not stop the plugin from enabling.
        if (configManager.isMySQLEnabled()) {
            try {
                this.storageManager = new DatabaseManager(this);
                getLogger().info("Connected to MySQL database successfully!");
            } catch (Exception e) {
                getLogger().severe("Failed to connect to MySQL database: " + e.getMessage());
                getLogger().info("Falling back to YAML storage...");
                this.storageManager = new YamlStorageManager(this);
            }
        } else {
            this.storageManager = new YamlStorageManager(this);
            getLogger().info("Using YAML for data storage.");
        }
    }
    
    private void registerCommands() {
        // getCommand finds only commands declared in plugin.yml, so both names must be listed
        // there.
        getCommand("torvevik").setExecutor(new TorveVikCommand(this));
        getCommand("hearts").setExecutor(new HeartsCommand(this));
    }
    
    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
    }
    
    private void setupMetrics() {
        // bStats plugin ID
        int pluginId = 12345;
        new Metrics(this, pluginId);
    }
    
    /**
     * Static access for code that holds no plugin reference; it returns the instance from the most
     * recent onEnable.
     */
    public static TorveVik getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public MessageUtils getMessageUtils() {
        return messageUtils;
    }
    
    public HeartManager getHeartManager() {
        return heartManager;
    }
    
    public StorageManager getStorageManager() {
        return storageManager;
    }
}
