/*
 * Serves PlaceholderAPI placeholders under the serveraudit identifier: score, total issues,
 * per-severity counts and the age of the last scan. Names are matched case-insensitively. Before
 * any report exists, counts read 0, the score reads - and lastscan reads never.
 */
package dev.welsavio.serveraudit.papi;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Severity;

import java.time.Duration;
import java.time.Instant;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion. Placeholders read the last cached report instead of
 * triggering a scan.
 */
public final class ServerAuditExpansion extends PlaceholderExpansion {

    private final ServerAuditPlugin plugin;

    public ServerAuditExpansion(ServerAuditPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "serveraudit";
    }

    @Override
    public @NotNull String getAuthor() {
        return "auditdev";
    }

    @Override
    public @NotNull String getVersion() {
        // The reported version is whatever the plugin's own metadata declares.
        return plugin.getPluginMeta().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        AuditReport report = plugin.lastReport();
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "score" -> report == null ? "-" : String.valueOf(report.score());
            case "issues" -> report == null ? "0" : String.valueOf(report.issues().size());
            case "critical" -> report == null ? "0" : String.valueOf(report.count(Severity.CRITICAL));
            case "high" -> report == null ? "0" : String.valueOf(report.count(Severity.HIGH));
            case "medium" -> report == null ? "0" : String.valueOf(report.count(Severity.MEDIUM));
            case "low" -> report == null ? "0" : String.valueOf(report.count(Severity.LOW));
            case "lastscan" -> report == null ? "never" : ago(report.scannedAt());
            // Null marks the name as one this expansion does not handle.
            default -> null;
        };
    }

    /**
     * Formats the age in the largest whole unit and truncates the rest: 45 s gives "45s ago", 125
     * s gives "2m ago", 7,300 s gives "2h ago" and 200,000 s gives "2d ago".
     */
    private String ago(Instant then) {
        long seconds = Duration.between(then, Instant.now()).getSeconds();
        if (seconds < 60) {
            return seconds + "s ago";
        }
        if (seconds < 3_600) {
            return seconds / 60 + "m ago";
        }
        if (seconds < 86_400) {
            return seconds / 3_600 + "h ago";
        }
        return seconds / 86_400 + "d ago";
    }
}
