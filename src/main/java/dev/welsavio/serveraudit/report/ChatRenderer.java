/*
 * Writes audit output to a command sender as chat lines, each starting with the configurable
 * prefix. sendReport prints a header, a score bar, the severity counts and a capped number of
 * issue lines, each carrying its description and fix as hover text. sendIssueDetail prints one
 * issue in full and is what the GUI click listener calls. Both wrap their output in blank lines
 * and make a reference clickable only when it starts with http.
 */
package dev.welsavio.serveraudit.report;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

/** Renders the audit report into chat, with hover details and click-to-open references. */
public final class ChatRenderer {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private ChatRenderer() {
    }

    public static Component prefix(ServerAuditPlugin plugin) {
        // The prefix comes from the prefix config entry as MiniMessage markup, with a gray
        // default. One space is appended so message text never touches it.
        return MM.deserialize(plugin.getConfig().getString("prefix", "<gray>ServerAudit »</gray> ")).append(Component.space());
    }

    public static void sendReport(ServerAuditPlugin plugin, CommandSender target, AuditReport report) {
        Component prefix = prefix(plugin);
        // Caps the number of issue lines at 15 unless scan.max-chat-issues is set.
        int max = plugin.getConfig().getInt("scan.max-chat-issues", 15);
        // Durations of one second or more are shown in seconds with one decimal, and shorter ones
        // in milliseconds: 1530 gives 1.5s and 840 gives 840ms.
        String took = report.durationMs() >= 1000
                ? String.format("%.1fs", report.durationMs() / 1000.0)
                : report.durationMs() + "ms";

        target.sendMessage(Component.empty());
        target.sendMessage(prefix.append(Component.text()
                .append(MM.deserialize("<gradient:#ff5555:#ffc44d><bold>Security Report</bold></gradient>"))
                .append(Component.text("  " + report.software() + " " + report.minecraftVersion() + " · " + took,
                        NamedTextColor.DARK_GRAY))
                .build()));

        target.sendMessage(prefix.append(scoreBar(report.score())));
        target.sendMessage(prefix.append(countsLine(report)));

        List<Issue> issues = report.issues();
        // With no issues, the closing hover hint is skipped as well, since there is nothing to
        // hover.
        if (issues.isEmpty()) {
            target.sendMessage(prefix.append(Component.text("✔ No issues found — clean server.", NamedTextColor.GREEN)));
            target.sendMessage(Component.empty());
            return;
        }

        // Issues are printed in report order up to the cap. With the default of 15 and 20 issues,
        // five are left out and the line below reads "… 5 more in /audit gui".
        for (int i = 0; i < issues.size() && i < max; i++) {
            target.sendMessage(prefix.append(issueLine(issues.get(i))));
        }
        if (issues.size() > max) {
            target.sendMessage(prefix.append(Component.text()
                    .append(Component.text("… " + (issues.size() - max) + " more in ", NamedTextColor.DARK_GRAY))
                    .append(Component.text("/audit gui", NamedTextColor.YELLOW))
                    .build()));
        }

        target.sendMessage(prefix.append(Component.text()
                .append(Component.text("hover an issue for the fix · ", NamedTextColor.DARK_GRAY))
                .append(Component.text("/audit gui", NamedTextColor.YELLOW))
                .append(Component.text(" for the full view", NamedTextColor.DARK_GRAY))
                .build()));
        target.sendMessage(Component.empty());
    }

    public static void sendIssueDetail(ServerAuditPlugin plugin, CommandSender target, Issue issue) {
        Component prefix = prefix(plugin);
        target.sendMessage(Component.empty());
        target.sendMessage(prefix.append(Component.text()
                .append(Component.text(issue.severity().symbol() + " ", issue.severity().color()))
                .append(Component.text(issue.severity().label(), issue.severity().color(), TextDecoration.BOLD))
                .append(Component.text(" — " + issue.title(), NamedTextColor.WHITE))
                .build()));
        for (String line : Text.wrap(issue.description(), 60)) {
            target.sendMessage(prefix.append(Component.text(line, NamedTextColor.GRAY)));
        }
        target.sendMessage(prefix.append(Component.text()
                .append(Component.text("✔ Fix  ", NamedTextColor.GREEN))
                .append(Component.text(issue.fix(), NamedTextColor.GRAY))
                .build()));
        // The reference is printed only when present and starting with http, so the open-URL click
        // action always receives such a string.
        if (issue.reference() != null && issue.reference().startsWith("http")) {
            target.sendMessage(prefix.append(Component.text("🔗 " + issue.reference(), NamedTextColor.BLUE)
                    .clickEvent(ClickEvent.openUrl(issue.reference()))));
        }
        target.sendMessage(prefix.append(Component.text(issue.category(), NamedTextColor.DARK_GRAY)));
        target.sendMessage(Component.empty());
    }

    /**
     * Draws a 15-cell bar using the same colour bands as the GUI: a score of 73 fills round(10.95)
     * = 11 cells, leaves 4 dark gray and is shown in yellow.
     */
    private static Component scoreBar(int score) {
        int segments = 15;
        int filled = Math.round(score / 100f * segments);
        NamedTextColor color = score >= 80 ? NamedTextColor.GREEN : score >= 50 ? NamedTextColor.YELLOW : NamedTextColor.RED;
        return Component.text()
                .append(Component.text("Safety  ", NamedTextColor.GRAY))
                .append(Component.text("█".repeat(filled), color))
                .append(Component.text("░".repeat(segments - filled), NamedTextColor.DARK_GRAY))
                .append(Component.text("  " + score + "/100", color, TextDecoration.BOLD))
                .build();
    }

    private static Component countsLine(AuditReport report) {
        // Lists the four counts in fixed order from critical to low, separated by three spaces.
        return Component.text()
                .append(count(Severity.CRITICAL, report.count(Severity.CRITICAL))).append(Component.text("   ", NamedTextColor.DARK_GRAY))
                .append(count(Severity.HIGH, report.count(Severity.HIGH))).append(Component.text("   ", NamedTextColor.DARK_GRAY))
                .append(count(Severity.MEDIUM, report.count(Severity.MEDIUM))).append(Component.text("   ", NamedTextColor.DARK_GRAY))
                .append(count(Severity.LOW, report.count(Severity.LOW)))
                .build();
    }

    private static Component count(Severity severity, long value) {
        // Each count renders as symbol, number and lower-cased label. A zero count is dark gray
        // rather than the severity colour.
        return Component.text(severity.symbol() + " " + value + " " + severity.label().toLowerCase(),
                value > 0 ? severity.color() : NamedTextColor.DARK_GRAY);
    }

    /**
     * Builds a one-line title with a hover tooltip. The tooltip holds the description split by
     * Text.wrap at width 55, then the fix, then the category, separated by blank lines and joined
     * with newlines.
     */
    private static Component issueLine(Issue issue) {
        List<Component> hoverLines = new ArrayList<>();
        for (String line : Text.wrap(issue.description(), 55)) {
            hoverLines.add(Component.text(line, NamedTextColor.GRAY));
        }
        hoverLines.add(Component.empty());
        hoverLines.add(Component.text()
                .append(Component.text("✔ Fix  ", NamedTextColor.GREEN))
                .append(Component.text(issue.fix(), NamedTextColor.GRAY))
                .build());
        hoverLines.add(Component.empty());
        hoverLines.add(Component.text(issue.category(), NamedTextColor.DARK_GRAY));

        TextComponent.Builder line = Component.text()
                .append(Component.text(issue.severity().symbol() + " ", issue.severity().color()))
                .append(Component.text(issue.title(), issue.severity().color()))
                .hoverEvent(HoverEvent.showText(Component.join(JoinConfiguration.newlines(), hoverLines)));
        // The title also opens the reference on click when it is an http link; otherwise it only
        // has the hover.
        if (issue.reference() != null && issue.reference().startsWith("http")) {
            line.clickEvent(ClickEvent.openUrl(issue.reference()));
        }
        return line.build();
    }
}
