/*
 * Builds a 54-slot chest view of an audit report for one player and opens it. The top row holds
 * the score item in the centre with per-severity counts beside it, the second row is a gray
 * separator, and the remaining four rows list issues in report order. Each issue slot is recorded
 * in the AuditGuiHolder, which also lets the click listener recognise these inventories and map a
 * clicked slot back to its Issue.
 */
package dev.welsavio.serveraudit.gui;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class AuditGui {

    private AuditGui() {
    }

    /** Inventories are created and opened on the viewer's own scheduler. */
    public static void open(ServerAuditPlugin plugin, Player player, AuditReport report) {
        // The trailing null is the retired callback, so if the player entity is removed before the
        // task runs, nothing happens and no inventory is opened.
        player.getScheduler().run(plugin, task -> {
            AuditGuiHolder holder = new AuditGuiHolder(report);
            Inventory inventory = Bukkit.createInventory(
                    holder,
                    54,
                    Component.text("Security Report — " + report.score() + "/100", NamedTextColor.WHITE)
            );
            // The holder must hold the inventory before anything calls its getInventory, which is
            // declared non-null.
            holder.inventory(inventory);

            ItemStack filler = named(Material.BLACK_STAINED_GLASS_PANE, Component.space(), List.of());
            ItemStack separator = named(Material.GRAY_STAINED_GLASS_PANE, Component.space(), List.of());
            // Every slot gets the black pane first, and later setItem calls overwrite only the
            // slots they use, so unused slots keep the filler.
            for (int slot = 0; slot < 54; slot++) {
                inventory.setItem(slot, filler);
            }
            for (int slot = 9; slot < 18; slot++) {
                inventory.setItem(slot, separator);
            }

            // Top row layout: critical and high counts sit left of the score at slot 4, with
            // medium and low to its right.
            inventory.setItem(4, scoreItem(report));
            inventory.setItem(2, countItem(Severity.CRITICAL, report.count(Severity.CRITICAL)));
            inventory.setItem(3, countItem(Severity.HIGH, report.count(Severity.HIGH)));
            inventory.setItem(5, countItem(Severity.MEDIUM, report.count(Severity.MEDIUM)));
            inventory.setItem(6, countItem(Severity.LOW, report.count(Severity.LOW)));

            List<Issue> issues = report.issues();
            if (issues.isEmpty()) {
                // Slot 31 is the middle of the lower four rows. Returning here opens the view with
                // no slot mappings, so no click shows details.
                inventory.setItem(31, named(Material.LIME_DYE,
                        Component.text("✔ No issues found", NamedTextColor.GREEN),
                        List.of(Component.text("Your server passed every check.", NamedTextColor.GRAY))));
                player.openInventory(inventory);
                return;
            }

            // Issue slots run from 18 to 53, so at most 36 issues are shown. Any beyond that are
            // left out of both the view and the holder's slot map.
            int slot = 18;
            for (Issue issue : issues) {
                if (slot >= 54) {
                    break;
                }
                inventory.setItem(slot, issueItem(issue));
                // Only slots registered here lead to a chat detail view when clicked.
                holder.slot(slot, issue);
                slot++;
            }
            player.openInventory(inventory);
        }, null);
    }

    private static ItemStack scoreItem(AuditReport report) {
        int score = report.score();
        // Colour bands: 80 and up is green, 50 to 79 is yellow, and below 50 is red.
        NamedTextColor color = score >= 80 ? NamedTextColor.GREEN : score >= 50 ? NamedTextColor.YELLOW : NamedTextColor.RED;

        int segments = 20;
        // The score is scaled to a 20-cell bar. For example, 73 gives round(14.6) = 15 filled
        // cells and 5 empty ones, coloured yellow.
        int filled = Math.round(score / 100f * segments);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text()
                .append(Component.text("█".repeat(filled), color))
                .append(Component.text("░".repeat(segments - filled), NamedTextColor.DARK_GRAY))
                .append(Component.text("  " + score + "/100", color))
                .build());
        lore.add(Component.empty());
        lore.add(Component.text(report.software() + " " + report.minecraftVersion(), NamedTextColor.DARK_GRAY));
        lore.add(Component.empty());
        for (Severity severity : new Severity[]{Severity.CRITICAL, Severity.HIGH, Severity.MEDIUM, Severity.LOW}) {
            long count = report.count(severity);
            lore.add(Component.text(severity.symbol() + " " + severity.label() + ": " + count,
                    count > 0 ? severity.color() : NamedTextColor.DARK_GRAY));
        }
        lore.add(Component.empty());
        lore.add(Component.text("Click an issue for details in chat.", NamedTextColor.DARK_GRAY));

        return named(Material.NETHER_STAR, Component.text("Safety Score", color, TextDecoration.BOLD), lore);
    }

    private static ItemStack countItem(Severity severity, long count) {
        List<Component> lore = new ArrayList<>();
        // Pluralised text: 0 gives "Nothing found.", 1 gives "1 finding." and 3 gives "3
        // findings.". Zero counts are dark gray instead of the severity colour.
        lore.add(Component.text(count == 0 ? "Nothing found." : count + " finding" + (count == 1 ? "" : "s") + ".",
                count > 0 ? severity.color() : NamedTextColor.DARK_GRAY));
        return named(severity.guiMaterial(),
                Component.text(String.valueOf(count), count > 0 ? severity.color() : NamedTextColor.DARK_GRAY, TextDecoration.BOLD),
                lore);
    }

    private static ItemStack issueItem(Issue issue) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text()
                .append(Component.text(issue.severity().label(), issue.severity().color()))
                .append(Component.text(" · " + issue.category(), NamedTextColor.DARK_GRAY))
                .build());
        lore.add(Component.empty());
        // The description is split by Text.wrap at width 45, with one gray lore line per piece.
        for (String line : Text.wrap(issue.description(), 45)) {
            lore.add(Component.text(line, NamedTextColor.GRAY));
        }
        lore.add(Component.empty());
        lore.add(Component.text("▶ Click for details in chat.", NamedTextColor.YELLOW));
        return named(issue.severity().guiMaterial(),
                Component.text(issue.severity().symbol() + " " + issue.title(), issue.severity().color()),
                lore);
    }

    private static ItemStack named(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        item.editMeta(meta -> {
            // Item names and lore render in italics unless italic is explicitly set to false, so
            // every component gets that decoration here.
            meta.displayName(name.decoration(TextDecoration.ITALIC, false));
            List<Component> plainLore = new ArrayList<>(lore.size());
            for (Component line : lore) {
                plainLore.add(line.decoration(TextDecoration.ITALIC, false));
            }
            meta.lore(plainLore);
        });
        return item;
    }
}
