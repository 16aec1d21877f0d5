package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for Bukkit's Player, not the real API: a player of the stand-in server, whose messages
 * and sounds it prints as [name] text. Permissions set on the player come first, then
 * plugin.yml's defaults.
 */
public class Player implements CommandSender, OfflinePlayer {

    private final String name;
    private final UUID uniqueId;
    private final World world;
    private final Location location = new Location();
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private double health = 20.0;
    private Player killer;

    public Player(String name, UUID uniqueId, World world) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.world = world;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean value = permissions.get(node);
        return value != null ? value : Bukkit.getServer().hasDefaultPermission(node, op);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + "] (sound " + sound + ")");
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // This stub stores any value, while Bukkit throws IllegalArgumentException for health
        // below zero or above the player's maximum health.
        this.health = health;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
