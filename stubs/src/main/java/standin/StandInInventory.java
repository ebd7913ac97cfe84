package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Stand-in for a server inventory: keeps its holder, title and items. */
final class StandInInventory implements Inventory {

    final Component title;
    private final InventoryHolder holder;
    private final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        // Takes any non-negative size, while Bukkit's createInventory accepts only multiples of 9
        // from 9 to 54.
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
