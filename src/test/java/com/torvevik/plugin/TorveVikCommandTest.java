/*
 * Drives /torvevik as the console and as players, covering admin give and take, check and help,
 * reload, the shop's permission and switch, and heart containers. It also checks tab completion,
 * which shows admin subcommands only to ops. Each test checks the printed replies and, where
 * hearts change, the totals from HeartManager.
 */
package com.torvevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * /torvevik, its refusals and its completion.
 */
class TorveVikCommandTest extends PluginTest {

    @Test
    void adminGivesAndTakes() throws Exception {
        start();
        // Alice goes from 10 to 15 to 13, and the messages to her name CONSOLE as the sender.
        console("join Alice", "run console torvevik give Alice 5", "run console torvevik take Alice 2");
        assertEquals(13, hearts("Alice"));
        assertTrue(printed("[console] Gave 5 heart(s) to Alice."));
        assertTrue(printed("[Alice] You received 5 heart(s) from CONSOLE."));
        assertTrue(printed("[console] Took 2 heart(s) from Alice."));
        assertTrue(printed("[Alice] CONSOLE took 2 heart(s) from you."));

        // Alice starts at 13. The non-op Alice is refused, and the lines with a missing, unknown,
        // non-numeric or zero argument change nothing. Giving 9 would reach 22, over the max of
        // 20, and is refused, while giving 1 makes 14. Taking 30 is expected to stop at the
        // minimum of 1, so the last take of 1 fails.
        console("run Alice torvevik give Alice 1", "run console torvevik give Alice", "run console torvevik give Zed 1",
                "run console torvevik take Alice x", "run console torvevik give Alice 0", "run console torvevik give Alice 9",
                "run console torvevik give Alice 1", "run console torvevik take Alice 30", "run console torvevik take Alice 1");
        assertTrue(printed("[Alice] You don't have permission to use this command."));
        assertTrue(printed("[console] Usage: /torvevik give <player> <amount>"));
        assertTrue(printed("[console] Player not found."));
        assertTrue(printed("[console] Invalid amount. Use a number."));
        assertTrue(printed("[console] Amount must be greater than 0."));
        assertTrue(printed("[console] Could not give hearts. Player may be at maximum hearts."));
        assertTrue(printed("[console] Could not take hearts. Player may be at minimum hearts."));
        assertEquals(1, hearts("Alice"));
    }

    @Test
    void checkAndHelp() throws Exception {
        start();
        // Bob may not check other players, while the console may. A bare /torvevik prints help,
        // which leaves out reload for a non-op until Alice is made op.
        console("join Alice", "join Bob", "run Alice torvevik check", "run Bob torvevik check Alice",
                "run console torvevik check Alice", "run Alice torvevik");
        assertTrue(printed("[Alice] You have 10 hearts."));
        assertTrue(printed("[Bob] You don't have permission to check other players' hearts."));
        assertTrue(printed("[console] Alice has 10 hearts."));
        assertTrue(printed("[Alice] /torvevik check [player] - Check hearts"));
        assertFalse(printed("[Alice] /torvevik reload - Reload the configuration"));
        console("op Alice", "run Alice torvevik help");
        assertTrue(printed("[Alice] /torvevik reload - Reload the configuration"));
    }

    @Test
    void reloadReadsConfigAgain() throws Exception {
        start();
        var config = dataFile("config.yml").toPath();
        // Raising max from 20 to 30 in the server folder's config.yml only counts once the console
        // reloads. Giving 15 to Alice's 10 then reaches 25, which the old max would refuse.
        Files.writeString(config, Files.readString(config).replace("max: 20", "max: 30"));
        console("join Alice", "run Alice torvevik reload", "run console torvevik reload", "run console torvevik give Alice 15");
        assertTrue(printed("[Alice] You don't have permission to use this command."));
        assertTrue(printed("[console] TorveVik configuration reloaded!"));
        assertEquals(25, hearts("Alice"));
    }

    @Test
    void shopChecksPlayerPermissionAndSwitch() throws Exception {
        start();
        // The console is refused because it is not a player, Alice may use the shop by default,
        // and removing torvevik.shop refuses her.
        console("join Alice", "run console torvevik shop", "run Alice torvevik shop", "perm Alice torvevik.shop false",
                "run Alice torvevik shop");
        assertTrue(printed("[console] Only players can use the shop."));
        assertTrue(printed("[Alice] Shop coming soon! For now, use /torvevik buy to purchase hearts."));
        assertTrue(printed("[Alice] You don't have permission to use the shop."));
        console("stop");
        // A restart with shop.enabled false gives the disabled message instead of the coming-soon
        // reply.
        start("shop.enabled", false);
        console("join Alice", "run Alice torvevik shop");
        assertTrue(printed("[Alice] The heart shop is currently disabled."));
    }

    @Test
    void itemGivesHeartContainers() throws Exception {
        // shop.material sets what heart containers are made of, so the three given are
        // NETHER_STAR.
        start("shop.material", "NETHER_STAR");
        console("join Alice", "op Alice", "run Alice torvevik item 3", "run console torvevik item 1", "info Alice");
        assertTrue(printed("[Alice] You received 3 heart container(s)."));
        assertTrue(printed("[console] Only players can receive items."));
        assertTrue(last("[info]").contains("inventory [3 NETHER_STAR \"❤ Heart Container\"]"));
    }

    @Test
    void completesAdminLinesOnlyForAdmins() throws Exception {
        start();
        console("join Alice", "join Bob");
        // Non-ops complete only help, check and shop, and get no player names after give. Ops get
        // all seven subcommands and the online names.
        assertEquals(List.of("help", "check", "shop"), server.tab("Alice", "torvevik "));
        assertEquals(List.of(), server.tab("Alice", "torvevik give "));
        console("op Alice");
        assertEquals(List.of("help", "check", "shop", "reload", "give", "take", "item"), server.tab("Alice", "torvevik "));
        assertEquals(List.of("Alice", "Bob"), server.tab("Alice", "torvevik give "));
    }
}
