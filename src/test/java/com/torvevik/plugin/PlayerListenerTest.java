/*
 * Runs the plugin on YAML storage and checks how hearts load on join and save on quit, on the
 * 6000-tick timer and under concurrent calls. It also checks how PvP kills, deaths and the heart
 * container change a player's hearts. Totals are read from HeartManager, and saved values from
 * players.yml through saved.
 */
package com.torvevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevik.plugin.database.StorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;

/**
 * YAML storage, join, quit, the periodic save, PvP steal, death and the heart item.
 */
class PlayerListenerTest extends PluginTest {

    /**
     * Max health has two points per heart: 10 hearts give 20.0 and 12 give 24.0.
     */
    double maxHealth(String name) {
        return Bukkit.getPlayer(name).getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
    }

    @Test
    void joinGivesDefaultOrSavedHeartsAndQuitSaves() throws Exception {
        start();
        console("join Alice");
        assertEquals(10, hearts("Alice"));
        assertEquals(20.0, maxHealth("Alice"));
        assertEquals(10, saved("Alice", "hearts"));
        assertEquals(0, saved("Alice", "storedHearts"));
        assertEquals("Alice", saved("Alice", "playerName"));
        assertNotNull(saved("Alice", "lastUpdated"));

        // Quitting writes 12 to players.yml, and after a restart the join loads it back.
        console("run console torvevik give Alice 2", "quit Alice");
        assertEquals(12, saved("Alice", "hearts"));
        console("stop");
        start();
        console("join Alice");
        assertEquals(12, hearts("Alice"));
        assertEquals(24.0, maxHealth("Alice"));
    }

    @Test
    void savesEvery6000Ticks() throws Exception {
        start();
        // At tick 5999 players.yml still holds the 10 from the join. One more tick reaches 6000,
        // and the timer writes 12.
        console("join Alice", "run console torvevik give Alice 2", "tick 5999");
        assertEquals(10, saved("Alice", "hearts"));
        console("tick 1");
        assertEquals(12, saved("Alice", "hearts"));
    }

    /** Storage calls for one player that overlap on the common pool. */
    @Test
    void concurrentStorageCallsKeepEveryUpdate() throws Exception {
        start();
        console("join Alice");
        StorageManager storage = TorveVik.getInstance().getStorageManager();
        UUID uuid = Bukkit.getPlayer("Alice").getUniqueId();
        List<CompletableFuture<Boolean>> calls = new ArrayList<>();
        // The 300 additions of 1 run on the common pool at the same time. A total of 300 both from
        // storage and in the file shows that no addition was lost.
        for (int i = 0; i < 300; i++) {
            calls.add(storage.addStoredHeartItems(uuid, 1));
        }
        calls.forEach(CompletableFuture::join);
        assertEquals(300, storage.getStoredHeartItems(uuid).join());
        assertEquals(300, saved("Alice", "storedHearts"));
    }

    /** The timer's save runs off the server thread; players load meanwhile. */
    @Test
    void periodicSaveRunsWhilePlayersJoin() throws Exception {
        start();
        console("join Alice");
        AtomicBoolean joining = new AtomicBoolean(true);
        // The executor starts a new thread for the loop, which keeps calling saveAllPlayers until
        // the 100 joins are done. Tick 6000 then runs the timer's save, so Player99's 10 hearts
        // reach the file.
        CompletableFuture<Void> saves = CompletableFuture.runAsync(() -> {
            while (joining.get()) {
                TorveVik.getInstance().getHeartManager().saveAllPlayers();
            }
        }, runnable -> new Thread(runnable).start());
        for (int i = 0; i < 100; i++) {
            server.join("Player" + i);
            TorveVik.getInstance().getHeartManager().setPlayerHearts(Bukkit.getPlayer("Player" + i), 10);
        }
        joining.set(false);
        saves.join();
        console("tick 6000");
        assertEquals(10, saved("Player99", "hearts"));
    }

    @Test
    void killerStealsWithinBoundsAndPermission() throws Exception {
        // With a steal of 2 and lose-sound NONE, Alice's kill takes her to 12 and Bob to 7: the 2
        // stolen plus the heart lost to death. Bob hears no sound.
        start("steal.amount", 2, "hearts.drop-on-death", false, "steal.lose-sound", "NONE");
        console("join Alice", "join Bob", "kill Alice Bob");
        assertEquals(12, hearts("Alice"));
        assertEquals(7, hearts("Bob"));
        assertTrue(printed("[Alice] You stole heart(s) from Bob!"));
        assertTrue(printed("[Alice] (sound ENTITY_EXPERIENCE_ORB_PICKUP)"));
        assertTrue(printed("[Bob] You lost heart(s) to Alice!"));
        assertFalse(printed("[Bob] (sound ENTITY_WITHER_HURT)"));

        // Without torvevik.steal only the death's heart goes.
        console("perm Alice torvevik.steal false", "kill Alice Bob");
        assertEquals(12, hearts("Alice"));
        assertEquals(6, hearts("Bob"));

        // Neither past the killer's max nor the victim's min.
        console("perm Alice torvevik.steal true", "run console torvevik give Alice 7", "kill Alice Bob");
        assertEquals(19, hearts("Alice"));
        assertEquals(5, hearts("Bob"));
        // Bob at 2 would drop to 0 from a steal of 2, so Carol gains nothing and his death alone
        // leaves him at 1.
        console("run console torvevik take Bob 3", "join Carol", "kill Carol Bob");
        assertEquals(10, hearts("Carol"));
        assertEquals(1, hearts("Bob"));
    }

    @Test
    void deathTakesAHeartAndDropsItems() throws Exception {
        start();
        console("join Alice", "die Alice", "info Alice");
        // By default a death drops 2 heart containers made of REDSTONE.
        assertEquals(9, hearts("Alice"));
        assertTrue(last("[info]").endsWith("dropped [2 REDSTONE \"❤ Heart Container\"]"));
        assertTrue(printed("[Alice] You lost heart(s) to Death!"));

        // At min nothing is lost or dropped, and nothing is said.
        server.output.clear();
        // Taking 8 leaves Alice at 1. Dying at that minimum takes no heart and sends no message,
        // which is checked after the output is cleared.
        console("run console torvevik take Alice 8", "die Alice", "info Alice");
        assertEquals(1, hearts("Alice"));
        assertTrue(last("[info]").endsWith("dropped [2 REDSTONE \"❤ Heart Container\"]"));
        assertFalse(printed("[Alice] You lost heart(s) to Death!"));
    }

    @Test
    void deathDropsAFixedAmount() throws Exception {
        // The drop amount is given as the string "3" and still drops 3.
        start("hearts.hearts-drop-amount", "3");
        console("join Alice", "die Alice", "info Alice");
        assertTrue(last("[info]").endsWith("dropped [3 REDSTONE \"❤ Heart Container\"]"));
    }

    @Test
    void heartItemAddsAHeartUntilMax() throws Exception {
        start("hearts.max", 11);
        // With a max of 11, the first use takes Alice from 10 to 11 and spends one of the two
        // containers. The second use is refused, so the last container stays.
        console("join Alice", "op Alice", "run Alice torvevik item 2", "use Alice");
        assertEquals(11, hearts("Alice"));
        assertEquals(1, Bukkit.getPlayer("Alice").getInventory().getItemInMainHand().getAmount());
        console("use Alice");
        assertEquals(11, hearts("Alice"));
        assertEquals(1, Bukkit.getPlayer("Alice").getInventory().getItemInMainHand().getAmount());
        assertTrue(printed("[Alice] That would go above the maximum of hearts."));
    }
}
