/*
 * Runs the plugin with MySQL storage against a local MariaDB or MySQL server. It checks the rows
 * the plugin writes, that overlapping retrievals cannot take more stored hearts than exist, and
 * that a refused connection falls back to YAML storage. Each test has its own table, named from a
 * per-instance prefix, which dropTable removes afterwards. Rows are read back over a separate JDBC
 * connection.
 */
package com.torvevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevik.plugin.database.StorageManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * MySQL storage, against the MariaDB or MySQL at 127.0.0.1:3306 (root, no password,
 * database test), and the fallback to YAML.
 */
class DatabaseManagerTest extends PluginTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh nanoTime prefix and its
     * own players table.
     */
    final String prefix = "t" + System.nanoTime() + "_";

    void startWithMySQL(int port) throws Exception {
        start("database.enabled", true, "database.host", "127.0.0.1", "database.port", port,
                "database.database", "test", "database.password", "", "database.table-prefix", prefix);
    }

    @Test
    void keepsHeartsAndStoredHeartsInTheTable() throws Exception {
        startWithMySQL(3306);
        assertTrue(printed("[TorveVik] Connected to MySQL database successfully!"));
        // Alice and Bob start at 10. Giving 4 leaves Alice 6 and Bob 14, storing 3 leaves Alice 3
        // with 3 stored, and retrieving 1 gives Alice 4 with 2 stored. Stop lets pending queries
        // finish before the rows are read.
        console("join Alice", "join Bob", "run Alice hearts give Bob 4", "run Alice hearts store 3",
                "run Alice hearts retrieve 1", "stop");
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
                Statement statement = connection.createStatement();
                ResultSet row = statement.executeQuery("SELECT player_name, hearts, stored_hearts FROM " + prefix
                        + "players ORDER BY player_name")) {
            assertTrue(row.next());
            assertEquals("Alice 4 2", row.getString(1) + " " + row.getInt(2) + " " + row.getInt(3));
            assertTrue(row.next());
            assertEquals("Bob 14 0", row.getString(1) + " " + row.getInt(2) + " " + row.getInt(3));
        }

        // The same prefix reopens the same table, so Alice loads 4 hearts and 2 stored: retrieving
        // 3 is refused and retrieving 2 brings her to 6.
        startWithMySQL(3306);
        console("join Alice", "run Alice hearts retrieve 3", "run Alice hearts retrieve 2");
        assertEquals(6, hearts("Alice"));
        assertTrue(printed("[Alice] You only have 2 heart(s) stored."));
    }

    @Test
    void concurrentRetrievalsTakeNoMoreThanIsStored() throws Exception {
        startWithMySQL(3306);
        console("join Alice");
        StorageManager storage = TorveVik.getInstance().getStorageManager();
        UUID uuid = Bukkit.getPlayer("Alice").getUniqueId();
        storage.addStoredHeartItems(uuid, 50).join();
        List<CompletableFuture<Boolean>> calls = new ArrayList<>();
        // Each removal reads and then writes while holding the connection lock, so exactly 50 see
        // a stored heart and succeed, and the other 50 find 0 and fail.
        for (int i = 0; i < 100; i++) {
            calls.add(storage.removeStoredHeartItems(uuid, 1));
        }
        assertEquals(50, calls.stream().filter(CompletableFuture::join).count());
        assertEquals(0, storage.getStoredHeartItems(uuid).join());
    }

    @Test
    void fallsBackToYamlWhenRefused() throws Exception {
        // Port 1 is expected to refuse the connection, so Alice's default 10 hearts are written to
        // players.yml instead.
        startWithMySQL(1);
        assertTrue(last("[TorveVik] Failed to connect to MySQL database: ").length() > 0);
        assertTrue(printed("[TorveVik] Falling back to YAML storage..."));
        console("join Alice");
        assertEquals(10, saved("Alice", "hearts"));
    }

    @AfterEach
    void dropTable() throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP TABLE IF EXISTS " + prefix + "players");
        }
    }
}
