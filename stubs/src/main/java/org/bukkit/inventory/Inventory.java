package org.bukkit.inventory;

/** Stand-in for Bukkit's Inventory: slots that hold items, and the holder it was made for. */
public interface Inventory {

    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    InventoryHolder getHolder();
}
