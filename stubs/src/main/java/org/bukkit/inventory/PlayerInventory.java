package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Bukkit's PlayerInventory, not the real API: the player's stacks in order, the
 * first one held in the main hand. A stack used up to 0 counts as gone.
 */
public class PlayerInventory {

    private final List<ItemStack> contents = new ArrayList<>();

    /** The stacks that did not fit, by argument index: none, as the stand-in has no slot limit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        contents.addAll(Arrays.asList(items));
        return new HashMap<>();
    }

    /** The first stack left, or null when the hand is empty. */
    public ItemStack getItemInMainHand() {
        return contents.stream().filter(item -> item.getAmount() > 0).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return contents.stream().filter(item -> item.getAmount() > 0).toList().toString();
    }
}
