package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Stand-in for Bukkit's InventoryView: the inventory a player has open. */
public interface InventoryView {

    Inventory getTopInventory();

    HumanEntity getPlayer();
}
