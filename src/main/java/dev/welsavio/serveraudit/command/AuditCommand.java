/*
 * Handles /audit. The first argument picks one of three actions: a scan whose report goes to the
 * sender in chat, a player-only GUI of the last report, or a reload followed by the new database's
 * entry count. Anything else prints the usage line, and tab completion offers the subcommands that
 * start with what was typed.
 */
package dev.welsavio.serveraudit.command;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.gui.AuditGui;
import dev.welsavio.serveraudit.report.ChatRenderer;

import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** /audit scan, gui and reload. */
public final class AuditCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("scan", "gui", "reload");

    private final ServerAuditPlugin plugin;

    public AuditCommand(ServerAuditPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument becomes the empty string and falls through to the usage line; Locale.ROOT
        // lets "SCAN" match "scan" under any default locale.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            // The scan completes later, so the report reaches the sender after this method has
            // already returned.
            case "scan" -> plugin.auditService().scan()
                    .thenAccept(report -> ChatRenderer.sendReport(plugin, sender, report));
            case "gui" -> openGui(sender);
            case "reload" -> {
                plugin.reloadAll();
                // The count is read after reloadAll, so it reflects the database just loaded.
                send(sender, Component.text("Reloaded config.yml and the vulnerability database ("
                        + plugin.vulnDatabase().entries().size() + " entries).", NamedTextColor.GREEN));
            }
            default -> send(sender, Component.text("Usage: /" + label + " <scan|gui|reload>", NamedTextColor.GRAY));
        }
        // Every path returns true, which keeps Bukkit from also printing the command's plugin.yml
        // usage.
        return true;
    }

    /** Opens the last report, or scans first when there is none yet. */
    private void openGui(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            send(sender, Component.text("Only players can open the report GUI.", NamedTextColor.RED));
            return;
        }
        AuditReport report = plugin.lastReport();
        if (report != null) {
            AuditGui.open(plugin, player, report);
        } else {
            // The GUI opens only once the fresh scan completes.
            plugin.auditService().scan().thenAccept(scanned -> AuditGui.open(plugin, player, scanned));
        }
    }

    private void send(CommandSender sender, Component message) {
        sender.sendMessage(ChatRenderer.prefix(plugin).append(message));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        // A second or later argument gets no suggestions; an empty first argument matches all
        // three subcommands.
        String typed = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream().filter(subcommand -> subcommand.startsWith(typed)).toList();
    }
}
