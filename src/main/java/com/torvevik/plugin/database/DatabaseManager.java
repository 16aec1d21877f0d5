package com.torvevik.plugin.database;

import com.torvevik.plugin.TorveVik;
import com.torvevik.plugin.config.ConfigManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Keeps every player in one MySQL table, {@code <table-prefix>players}, with the fields that
 * players.yml keeps: hearts, stored hearts, last updated (epoch milliseconds) and the player's
 * name. Each method answers as YamlStorageManager's does, off the server thread the same way.
 */
public class DatabaseManager implements StorageManager {
    
    private final TorveVik plugin;
    private final String table;
    private final Connection connection;
    // Queries not yet answered, so that disconnect lets onDisable's saves finish first.
    private final Set<CompletableFuture<?>> pending = ConcurrentHashMap.newKeySet();
    
    /**
     * Connects and creates the table. A failure is thrown, and TorveVik falls back to YAML.
     */
    public DatabaseManager(TorveVik plugin) throws SQLException {
        this.plugin = plugin;
        ConfigManager config = plugin.getConfigManager();
        this.table = config.getDbTablePrefix() + "players";
        this.connection = DriverManager.getConnection(
                "jdbc:mysql://" + config.getDbHost() + ":" + config.getDbPort() + "/" + config.getDbName(),
                config.getDbUsername(), config.getDbPassword());
        initialize();
    }
    
    @Override
    public void initialize() {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (uuid VARCHAR(36) PRIMARY KEY, "
                    + "hearts INT NOT NULL, stored_hearts INT NOT NULL DEFAULT 0, last_updated BIGINT NOT NULL, "
                    + "player_name VARCHAR(16))");
        } catch (SQLException e) {
            throw new IllegalStateException("Could not create table " + table + ": " + e.getMessage(), e);
        }
    }
    
    public void disconnect() {
        CompletableFuture.allOf(pending.toArray(new CompletableFuture<?>[0])).join();
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not close the MySQL connection: " + e.getMessage());
        }
    }
    
    /** A query that may fail with an SQLException. */
    private interface Query<T> {
        T run() throws SQLException;
    }
    
    /**
     * Runs the query on the common ForkJoinPool, one query at a time, so that a read and the write
     * after it stand as one step. A failure is logged and answers onError.
     */
    private <T> CompletableFuture<T> async(Query<T> query, T onError) {
        CompletableFuture<T> future = CompletableFuture.supplyAsync(() -> {
            try {
                synchronized (connection) {
                    return query.run();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("MySQL query failed: " + e.getMessage());
                return onError;
            }
        });
        pending.add(future);
        future.whenComplete((result, error) -> pending.remove(future));
        return future;
    }
    
    /** One column of the player's row, or null when there is no row. */
    private Integer select(String column, UUID uuid) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT " + column + " FROM " + table + " WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getInt(1) : null;
            }
        }
    }
    
    /** Runs an insert, update or delete with its values as parameters; answers the rows changed. */
    private int update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql.replace("{table}", table))) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }
    
    @Override
    public CompletableFuture<Integer> loadPlayerHearts(UUID uuid) {
        int defaultHearts = plugin.getConfigManager().getDefaultHearts();
        return async(() -> {
            Integer hearts = select("hearts", uuid);
            return hearts != null ? hearts : defaultHearts;
        }, defaultHearts);
    }
    
    @Override
    public CompletableFuture<Boolean> savePlayerHearts(UUID uuid, int hearts) {
        long now = System.currentTimeMillis();
        return async(() -> update("INSERT INTO {table} (uuid, hearts, last_updated) VALUES (?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE hearts = ?, last_updated = ?", uuid.toString(), hearts, now, hearts, now) > 0,
                false);
    }
    
    @Override
    public CompletableFuture<Boolean> hasPlayerData(UUID uuid) {
        return async(() -> select("hearts", uuid) != null, false);
    }
    
    @Override
    public CompletableFuture<Boolean> createPlayerData(UUID uuid, int defaultHearts) {
        return async(() -> {
            Player player = Bukkit.getPlayer(uuid);
            // INSERT IGNORE leaves a known UUID's row as it is and changes no row.
            return update("INSERT IGNORE INTO {table} (uuid, hearts, stored_hearts, last_updated, player_name) "
                    + "VALUES (?, ?, 0, ?, ?)", uuid.toString(), defaultHearts, System.currentTimeMillis(),
                    player != null ? player.getName() : null) == 1;
        }, false);
    }
    
    @Override
    public CompletableFuture<Boolean> deletePlayerData(UUID uuid) {
        return async(() -> update("DELETE FROM {table} WHERE uuid = ?", uuid.toString()) > 0, false);
    }
    
    @Override
    public CompletableFuture<Integer> getStoredHeartItems(UUID uuid) {
        return async(() -> {
            Integer stored = select("stored_hearts", uuid);
            return stored != null ? stored : 0;
        }, 0);
    }
    
    @Override
    public CompletableFuture<Boolean> addStoredHeartItems(UUID uuid, int amount) {
        long now = System.currentTimeMillis();
        int defaultHearts = plugin.getConfigManager().getDefaultHearts();
        // An unknown UUID gets a row with the default hearts, which is what loading it gives.
        return async(() -> update("INSERT INTO {table} (uuid, hearts, stored_hearts, last_updated) VALUES (?, ?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE stored_hearts = stored_hearts + ?, last_updated = ?",
                uuid.toString(), defaultHearts, amount, now, amount, now) > 0, false);
    }
    
    @Override
    public CompletableFuture<Boolean> removeStoredHeartItems(UUID uuid, int amount) {
        return async(() -> {
            Integer stored = select("stored_hearts", uuid);
            int current = stored != null ? stored : 0;
            // Never below zero; true only when at least amount was stored.
            update("UPDATE {table} SET stored_hearts = ?, last_updated = ? WHERE uuid = ?",
                    Math.max(0, current - amount), System.currentTimeMillis(), uuid.toString());
            return current >= amount;
        }, false);
    }
}
