package com.torvevik.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin as the stand-in server's console does, each test in a server folder of its own.
 */
abstract class PluginTest {

    @TempDir
    File folder;
    Server server;

    /** Starts a server with the plugin; settings are path, value pairs set in the bundled config.yml. */
    void start(Object... settings) throws Exception {
        if (settings.length > 0) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
            for (int i = 0; i < settings.length; i += 2) {
                config.set((String) settings[i], settings[i + 1]);
            }
            config.save(dataFile("config.yml"));
        }
        server = new Server(folder);
        server.load(getClass().getClassLoader());
    }

    /** Console lines, each settled before the next. */
    void console(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    boolean printed(String line) {
        return server.output.contains(line);
    }

    /** The last line printed that starts so. */
    String last(String start) {
        return server.output.stream().filter(line -> line.startsWith(start)).reduce((a, b) -> b).orElse("");
    }

    int hearts(String name) {
        return TorveVik.getInstance().getHeartManager().getPlayerHearts(Bukkit.getPlayer(name));
    }

    File dataFile(String name) {
        return new File(folder, "plugins/TorveVik/" + name);
    }

    /** A field of the player's entry in players.yml. */
    Object saved(String name, String field) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return YamlConfiguration.loadConfiguration(dataFile("data/players.yml")).get(uuid + "." + field);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
