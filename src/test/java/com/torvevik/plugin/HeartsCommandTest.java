/*
 * Drives /hearts through console lines run as players or as the console, and checks the printed
 * replies and the resulting heart totals. Players join with 10 hearts, and the traces show a range
 * of 1 to 20 in the bundled config. A give, store or retrieve that would leave that range is
 * refused whole.
 */
package com.torvevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * /hearts, its refusals and its completion.
 */
class HeartsCommandTest extends PluginTest {

    @Test
    void checkOwnAndOthers() throws Exception {
        start();
        console("join Alice", "join Bob", "run Alice hearts check", "run Alice hearts check Bob", "run console hearts check");
        assertTrue(printed("[Alice] You have 10 hearts."));
        assertTrue(printed("[Alice] You don't have permission to check other players' hearts."));
        assertTrue(printed("[console] Usage: /hearts check <player>"));
        // Once Alice is op, her check finds Bob from the lowercase prefix "bo", while "Zed"
        // matches no online player.
        console("op Alice", "run Alice hearts check bo", "run Alice hearts check Zed");
        assertTrue(printed("[Alice] Bob has 10 hearts."));
        assertTrue(printed("[Alice] Player not found."));
    }

    @Test
    void giveMovesHeartsBetweenPlayers() throws Exception {
        start();
        console("join Alice", "join Bob", "run Alice hearts give Bob 3");
        assertEquals(7, hearts("Alice"));
        assertEquals(13, hearts("Bob"));
        assertTrue(printed("[Alice] You gave 3 heart(s) to Bob."));
        assertTrue(printed("[Bob] You received 3 heart(s) from Alice."));

        // Alice starts at 7 and Bob at 13. Giving 7 would leave Alice at 0, under the minimum. The
        // console then raises Bob to 20, so giving 1 more would pass the maximum. The refused
        // lines change nothing, as the totals of 7 and 20 confirm.
        console("run console hearts give Bob 1", "run Alice hearts give Bob", "run Alice hearts give Zed 1",
                "run Alice hearts give Alice 1", "run Alice hearts give Bob x", "run Alice hearts give Bob 0",
                "run Alice hearts give Bob 7", "run console torvevik give Bob 7", "run Alice hearts give Bob 1",
                "perm Alice torvevik.give false", "run Alice hearts give Bob 1");
        assertTrue(printed("[console] Only players can give hearts."));
        assertTrue(printed("[Alice] Usage: /hearts give <player> <amount>"));
        assertTrue(printed("[Alice] Player not found."));
        assertTrue(printed("[Alice] You can't give hearts to yourself."));
        assertTrue(printed("[Alice] Invalid amount. Use a number."));
        assertTrue(printed("[Alice] Amount must be greater than 0."));
        assertTrue(printed("[Alice] That would take you below the minimum of hearts."));
        assertTrue(printed("[Alice] That would go above the maximum of hearts."));
        assertTrue(printed("[Alice] You don't have permission to give hearts."));
        assertEquals(7, hearts("Alice"));
        assertEquals(20, hearts("Bob"));
    }

    @Test
    void adminTakesHearts() throws Exception {
        start();
        // Alice goes from 10 to 8, and her own take lacks permission. The console's take of 9 is
        // expected to leave her at the minimum of 1 rather than be refused, so the next take of 1
        // fails.
        console("join Alice", "run console hearts take Alice 2", "run Alice hearts take Alice 1",
                "run console hearts take Alice 9");
        assertEquals(1, hearts("Alice"));
        assertTrue(printed("[console] Took 2 heart(s) from Alice."));
        assertTrue(printed("[Alice] CONSOLE took 2 heart(s) from you."));
        assertTrue(printed("[Alice] You don't have permission to take hearts."));
        console("run console hearts take Alice 1");
        assertTrue(printed("[console] Could not take hearts. Player may be at minimum hearts."));
    }

    @Test
    void storeAndRetrieve() throws Exception {
        start();
        console("join Alice", "run Alice hearts store 3");
        assertEquals(7, hearts("Alice"));
        // saved reads players.yml, so storing writes the stored count through at once.
        assertEquals(3, saved("Alice", "storedHearts"));
        assertTrue(printed("[Alice] You gave 3 heart(s) to storage."));
        console("run Alice hearts retrieve 2");
        assertEquals(9, hearts("Alice"));
        assertEquals(1, saved("Alice", "storedHearts"));
        assertTrue(printed("[Alice] You received 2 heart(s) from storage."));

        // Alice starts at 9 with 1 stored. Retrieving 2 exceeds what is stored, storing 9 would
        // leave her at 0, and the console may not store. After the console raises her to 20,
        // retrieving 1 would pass the maximum.
        console("run Alice hearts retrieve 2", "run Alice hearts store 9", "run console hearts store 1",
                "run Alice hearts store", "run Alice hearts retrieve -1", "run console torvevik give Alice 11",
                "run Alice hearts retrieve 1");
        assertTrue(printed("[Alice] You only have 1 heart(s) stored."));
        assertTrue(printed("[Alice] That would take you below the minimum of hearts."));
        assertTrue(printed("[console] Only players can store hearts."));
        assertTrue(printed("[Alice] Usage: /hearts store <amount>"));
        assertTrue(printed("[Alice] Amount must be greater than 0."));
        assertTrue(printed("[Alice] That would go above the maximum of hearts."));
        assertEquals(1, saved("Alice", "storedHearts"));
    }

    @Test
    void completesByPermission() throws Exception {
        start();
        console("join Alice", "join Bob");
        // Completion lists only the subcommands the sender may use: players get store and retrieve
        // but not take, and the console gets take but neither store nor retrieve.
        assertEquals(List.of("check", "give", "store", "retrieve"), server.tab("Alice", "hearts "));
        assertEquals(List.of("check", "give", "take"), server.tab("console", "hearts "));
        assertEquals(List.of("Bob"), server.tab("Alice", "hearts give b"));
        // Removing torvevik.give empties the name completion, and making Alice op adds take.
        console("perm Alice torvevik.give false");
        assertEquals(List.of(), server.tab("Alice", "hearts give b"));
        console("op Alice");
        assertEquals(List.of("take"), server.tab("Alice", "hearts t"));
    }
}
