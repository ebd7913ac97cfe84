package dev.welsavio.serveraudit.gui;

import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Issue;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Identifies our inventories via the holder and maps slots to issues
 * so a click can be translated into a chat detail view.
 */
public final class AuditGuiHolder implements InventoryHolder {

    private final AuditReport report;
    /**
     * Only issue slots are registered, so lookups for header, separator or filler slots return
     * null.
     */
    private final Map<Integer, Issue> issuesBySlot = new HashMap<>();
    private Inventory inventory;

    public AuditGuiHolder(AuditReport report) {
        this.report = report;
    }

    public AuditReport report() {
        return report;
    }

    /**
     * Must be called right after createInventory. Until then getInventory returns null.
     */
    public void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void slot(int slot, Issue issue) {
        issuesBySlot.put(slot, issue);
    }

    public Issue issue(int slot) {
        return issuesBySlot.get(slot);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
