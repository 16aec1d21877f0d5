package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Bukkit's World, not the real API: it keeps the items dropped in it, which the
 * stand-in console's info verb prints.
 */
public class World {

    private final List<ItemStack> dropped = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
    }

    @Override
    public String toString() {
        return dropped.toString();
    }
}
