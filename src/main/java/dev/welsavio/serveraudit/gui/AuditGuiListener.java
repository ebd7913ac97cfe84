/*
 * Handles clicks while an audit view is the top inventory. Every such click is cancelled, and a
 * click on an issue slot sends that issue to the player in chat.
 */
package dev.welsavio.serveraudit.gui;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.report.ChatRenderer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class AuditGuiListener implements Listener {

    private final ServerAuditPlugin plugin;

    public AuditGuiListener(ServerAuditPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof AuditGuiHolder holder)) {
            return;
        }
        // Cancelling before the slot check also blocks clicks in the player's own inventory, such
        // as shift-clicks that would move items into the view.
        event.setCancelled(true);
        if (event.getClickedInventory() != top) {
            return;
        }
        // Raw slots of the top inventory equal its slot indices. Filler, separator and count slots
        // have no mapping and yield null.
        Issue issue = holder.issue(event.getRawSlot());
        if (issue != null && event.getWhoClicked() instanceof Player player) {
            ChatRenderer.sendIssueDetail(plugin, player, issue);
        }
    }
}
