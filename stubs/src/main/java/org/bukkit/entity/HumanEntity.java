package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for Bukkit's HumanEntity: the one who clicks in an inventory. */
public interface HumanEntity {

    EntityScheduler getScheduler();

    InventoryView openInventory(Inventory inventory);
}
