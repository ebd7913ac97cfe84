/*
 * Runs every plugin from the audit context through the vulnerability database and collects
 * whatever issues it returns. When the database holds no entries, it also adds an INFO issue
 * saying the database is empty and how many plugins were scanned.
 */
package dev.welsavio.serveraudit.check;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.db.VulnDatabase;

import java.util.ArrayList;
import java.util.List;

public final class PluginVersionCheck implements Check {

    private final VulnDatabase database;

    public PluginVersionCheck(VulnDatabase database) {
        this.database = database;
    }

    @Override
    public String name() {
        return "Plugins";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        for (AuditContext.PluginInfo plugin : context.plugins()) {
            issues.addAll(database.match(plugin));
        }

        // Checked after matching and added alongside any matches; the plural comes from the count,
        // so 1 gives plugin and 7 gives plugins.
        if (database.entries().isEmpty()) {
            int count = context.plugins().size();
            issues.add(Issue.of(Severity.INFO, "Plugins",
                    "Plugin vulnerability database is empty ("
                            + count + " plugin" + (count == 1 ? "" : "s") + " scanned)",
                    "The bundled database ships empty by default. Add verified entries in "
                            + "plugins/ServerAudit/vulndb-extra.yml to flag known vulnerable or backdoored "
                            + "plugin versions.",
                    "Watch plugin release notes and the ServerAudit resource page for database updates."));
        }
        return issues;
    }
}
