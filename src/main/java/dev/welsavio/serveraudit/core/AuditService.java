package dev.welsavio.serveraudit.core;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.check.LuckPermsCheck;
import dev.welsavio.serveraudit.check.OpsCheck;
import dev.welsavio.serveraudit.check.PlayerPermissionCheck;
import dev.welsavio.serveraudit.check.PluginVersionCheck;
import dev.welsavio.serveraudit.check.ServerPropertiesCheck;
import dev.welsavio.serveraudit.check.SoftwareCheck;
import dev.welsavio.serveraudit.check.SpigotConfigCheck;
import dev.welsavio.serveraudit.db.VulnDatabase;
import dev.welsavio.serveraudit.webhook.WebhookDispatcher;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;

/** Runs the seven checks and builds the report. */
public final class AuditService {

    private final ServerAuditPlugin plugin;
    private final List<Check> checks;

    public AuditService(ServerAuditPlugin plugin, VulnDatabase database) {
        this.plugin = plugin;
        this.checks = List.of(new SoftwareCheck(), new ServerPropertiesCheck(), new SpigotConfigCheck(), new OpsCheck(),
                new PluginVersionCheck(database), new PlayerPermissionCheck(), new LuckPermsCheck());
    }

    /**
     * Captures the context on the calling thread, then runs the checks off the server thread. The report is
     * stored as the last report before the returned future completes; the Discord webhook then gets it, also
     * off the server thread.
     */
    public CompletableFuture<AuditReport> scan() {
        AuditContext context = AuditContext.capture();
        CompletableFuture<AuditReport> scan = CompletableFuture.supplyAsync(() -> run(context), this::async);
        scan.thenAcceptAsync(report -> WebhookDispatcher.send(plugin, report), this::async);
        return scan;
    }

    private AuditReport run(AuditContext context) {
        Instant started = Instant.now();
        List<Issue> issues = new ArrayList<>();
        for (Check check : checks) {
            // A check that throws is logged and left out; the others still make the report.
            try {
                issues.addAll(check.run(context));
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Check " + check.name() + " failed", e);
            }
        }
        issues.sort(Comparator.comparing(Issue::severity));
        AuditReport report = new AuditReport(List.copyOf(issues), context.software(), context.minecraftVersion(),
                started, Duration.between(started, Instant.now()).toMillis());
        plugin.lastReport(report);
        return report;
    }

    private void async(Runnable task) {
        Bukkit.getAsyncScheduler().runNow(plugin, scheduled -> task.run());
    }
}
