package com.torvevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Enable and disable, and the debug log.
 */
class TorveVikTest extends PluginTest {

    @Test
    void enablesWithDefaultsAndSavesOnStop() throws Exception {
        start();
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(printed("[TorveVik] Using YAML for data storage."));
        assertTrue(printed("[TorveVik] TorveVik plugin has been enabled!"));
        assertTrue(printed("[TorveVik] Hearts Min: 1"));
        assertTrue(printed("[TorveVik] Hearts Max: 20"));
        // The server seeds this file with enabled: false only, so a serverUuid here shows that the
        // plugin's Metrics wrote its own config.
        assertNotNull(YamlConfiguration.loadConfiguration(new File(folder, "plugins/bStats/config.yml")).getString("serverUuid"));

        console("join Alice", "run Alice hearts", "run Alice torvevik check", "run console torvevik give Alice 3");
        // Both hearts and torvevik check run before the give of 3, so each of them prints 10 once.
        assertEquals(2, server.output.stream().filter("[Alice] You have 10 hearts."::equals).count());
        // The file still holds 10 after the give, and 10 + 3 = 13 is only written when stop
        // disables the plugin.
        assertEquals(10, saved("Alice", "hearts"));
        console("stop");
        assertEquals(13, saved("Alice", "hearts"));
        assertTrue(printed("[TorveVik] TorveVik plugin has been disabled!"));
        // With debug left at its default, nothing is logged with the [Debug] tag.
        assertFalse(server.output.stream().anyMatch(line -> line.contains("[Debug]")));
    }

    @Test
    void debugLogsLoadsAndSaves() throws Exception {
        start("debug", true);
        // Quitting saves Alice and rejoining loads her again; 6000 ticks give the plugin's
        // repeating task time to save every online player.
        console("join Alice", "quit Alice", "join Alice", "tick 6000");
        assertTrue(printed("[TorveVik] [Debug] Created default data with 10 hearts for Alice"));
        assertTrue(printed("[TorveVik] [Debug] Saved 10 hearts for Alice"));
        assertTrue(printed("[TorveVik] [Debug] Loaded 10 hearts for Alice"));
        assertTrue(printed("[TorveVik] [Debug] Saved heart data for 1 players"));
    }
}
