/*
 * Reads the plugin's config file into typed fields on each loadConfig call and serves them through
 * plain getters, so callers see the values from the last load rather than the live file.
 * loadConfig first makes sure the file exists and rereads it from disk, then runs the database,
 * heart, steal, shop and message loaders, which all read the config object set just before them. A
 * missing key falls back to the default written in that loader's call. Sound names become Sound
 * constants, with "NONE" giving null. Only the debug flag is read from the config on each call.
 */
package com.torvevik.plugin.config;

import com.torvevik.plugin.TorveVik;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Getters return zero, false or null until loadConfig has run once.
 */
public class ConfigManager {
    
    private final TorveVik plugin;
    /**
     * Null until loadConfig runs; each reload replaces it with the freshly loaded object.
     */
    private FileConfiguration config;
    
    // Storage options
    private boolean mysqlEnabled;
    private String dbHost;
    private int dbPort;
    private String dbName;
    private String dbUsername;
    private String dbPassword;
    private String dbTablePrefix;
    
    // Heart options
    private int defaultHearts;
    private int minHearts;
    private int maxHearts;
    private boolean dropOnDeath;
    /**
     * Kept as text, either a percentage such as "25%" or a plain whole number;
     * HeartManager.processPlayerDeath parses it.
     */
    private String heartsDropAmount;
    
    // Steal options
    private boolean stealEnabled;
    private int stealAmount;
    private boolean notifyStealer;
    private boolean notifyVictim;
    /**
     * Null means the sound is turned off, from the value "NONE".
     */
    private Sound stealSound;
    private Sound loseSound;
    
    // Shop options
    private boolean shopEnabled;
    private double heartCost;
    /**
     * A Material constant name, resolved with Material.valueOf only when a heart item is built.
     */
    private String shopMaterial;
    
    // Messages
    private final Map<String, String> messages = new HashMap<>();
    
    public ConfigManager(TorveVik plugin) {
        this.plugin = plugin;
    }
    
    /**
     * saveDefaultConfig writes the bundled defaults only when no file exists, and reloadConfig
     * then rereads the file so edits made since startup apply. The field must be set before the
     * loaders below run, since they all read it.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        
        // Load database settings
        loadDatabaseConfig();
        
        // Load heart settings
        loadHeartConfig();
        
        // Load steal settings
        loadStealConfig();
        
        // Load shop settings
        loadShopConfig();
        
        // Load messages
        loadMessages();
    }
    
    private void loadDatabaseConfig() {
        mysqlEnabled = config.getBoolean("database.enabled", false);
        dbHost = config.getString("database.host", "localhost");
        dbPort = config.getInt("database.port", 3306);
        dbName = config.getString("database.database", "minecraft");
        dbUsername = config.getString("database.username", "root");
        dbPassword = config.getString("database.password", "password");
        dbTablePrefix = config.getString("database.table-prefix", "torvevik_");
    }
    
    private void loadHeartConfig() {
        defaultHearts = config.getInt("hearts.default", 10);
        minHearts = config.getInt("hearts.min", 1);
        maxHearts = config.getInt("hearts.max", 20);
        dropOnDeath = config.getBoolean("hearts.drop-on-death", true);
        // With the default "25%" and 10 hearts, processPlayerDeath drops 10 * 25 / 100 = 2 hearts'
        // worth of items, using integer division.
        heartsDropAmount = config.getString("hearts.hearts-drop-amount", "25%");
    }
    
    private void loadStealConfig() {
        stealEnabled = config.getBoolean("steal.enabled", true);
        stealAmount = config.getInt("steal.amount", 1);
        notifyStealer = config.getBoolean("steal.notify-stealer", true);
        notifyVictim = config.getBoolean("steal.notify-victim", true);
        
        String stealSoundName = config.getString("steal.steal-sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        String loseSoundName = config.getString("steal.lose-sound", "ENTITY_WITHER_HURT");
        
        // Sound.valueOf throws IllegalArgumentException for an unknown name, and the catch falls
        // back to the same constant as the key default. The "NONE" check is case-sensitive, so
        // "none" reaches valueOf, is logged as invalid and gives the default sound.
        try {
            // "NONE" disables the sound
            stealSound = stealSoundName.equals("NONE") ? null : Sound.valueOf(stealSoundName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid steal sound: " + stealSoundName + ". Using default sound.");
            stealSound = Sound.ENTITY_EXPERIENCE_ORB_PICKUP;
        }
        
        try {
            // Same handling as the steal sound, with ENTITY_WITHER_HURT as the fallback.
            loseSound = loseSoundName.equals("NONE") ? null : Sound.valueOf(loseSoundName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid lose sound: " + loseSoundName + ". Using default sound.");
            loseSound = Sound.ENTITY_WITHER_HURT;
        }
    }
    
    private void loadShopConfig() {
        shopEnabled = config.getBoolean("shop.enabled", true);
        // Read as a double, so a whole number such as 500 in the file gives 500.0.
        heartCost = config.getDouble("shop.cost", 1000.0);
        shopMaterial = config.getString("shop.material", "REDSTONE");
    }
    
    private void loadMessages() {
        // Only direct children of messages are read. Nested sections are not flattened into dotted
        // keys. Cleared first, so a key removed before a reload is gone as at startup.
        messages.clear();
        for (String key : config.getConfigurationSection("messages").getKeys(false)) {
            messages.put(key, config.getString("messages." + key));
        }
    }
    
    // Getters
    public boolean isMySQLEnabled() {
        return mysqlEnabled;
    }
    
    public String getDbHost() {
        return dbHost;
    }
    
    public int getDbPort() {
        return dbPort;
    }
    
    public String getDbName() {
        return dbName;
    }
    
    public String getDbUsername() {
        return dbUsername;
    }
    
    public String getDbPassword() {
        return dbPassword;
    }
    
    public String getDbTablePrefix() {
        return dbTablePrefix;
    }
    
    public int getDefaultHearts() {
        return defaultHearts;
    }
    
    public int getMinHearts() {
        return minHearts;
    }
    
    public int getMaxHearts() {
        return maxHearts;
    }
    
    public boolean isDropOnDeath() {
        return dropOnDeath;
    }
    
    public String getHeartsDropAmount() {
        return heartsDropAmount;
    }
    
    public boolean isStealEnabled() {
        return stealEnabled;
    }
    
    public int getStealAmount() {
        return stealAmount;
    }
    
    public boolean isNotifyStealer() {
        return notifyStealer;
    }
    
    public boolean isNotifyVictim() {
        return notifyVictim;
    }
    
    public Sound getStealSound() {
        return stealSound;
    }
    
    public Sound getLoseSound() {
        return loseSound;
    }
    
    public boolean isShopEnabled() {
        return shopEnabled;
    }
    
    public double getHeartCost() {
        return heartCost;
    }
    
    public String getShopMaterial() {
        return shopMaterial;
    }
    
    public String getMessage(String key) {
        // An unknown key gives placeholder text instead of null, so callers always get a string.
        // For example, "heart-lost" with no entry gives "Message not found: heart-lost".
        return messages.getOrDefault(key, "Message not found: " + key);
    }
    
    public boolean isDebugEnabled() {
        // Reads the loaded config each time instead of a cached field, so it needs loadConfig to
        // have run first and reflects the last reload.
        return config.getBoolean("debug", false);
    }
}
