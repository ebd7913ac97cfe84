/*
 * Bootstraps the audit plugin. On enable it writes the default config and the bundled vulndb.yml
 * if they are missing, loads the vulnerability database, and builds the audit service from it. It
 * then wires up the audit command, the GUI listener and, when PlaceholderAPI is installed, the
 * placeholder expansion. Other components reach shared state through the accessors, so reloadAll
 * can swap the database and service while the most recent report is held separately.
 */
package dev.welsavio.serveraudit;

import dev.welsavio.serveraudit.command.AuditCommand;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.AuditService;
import dev.welsavio.serveraudit.db.VulnDatabase;
import dev.welsavio.serveraudit.gui.AuditGuiListener;
import dev.welsavio.serveraudit.papi.ServerAuditExpansion;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ServerAuditPlugin extends JavaPlugin {

    /**
     * Holds the report from the latest scan, or null before any has been stored; reloadAll leaves
     * it untouched.
     */
    private final AtomicReference<AuditReport> lastReport = new AtomicReference<>();
    /**
     * Volatile because reloadAll replaces the database and service; readers going through the
     * accessors then see the new pair.
     */
    private volatile VulnDatabase vulnDatabase;
    private volatile AuditService auditService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        saveResourceIfAbsent("vulndb.yml");
        // The database must load before the service, which receives it in its constructor.
        vulnDatabase = VulnDatabase.load(this);
        auditService = new AuditService(this, vulnDatabase);

        // getCommand returns null when audit is not declared in the plugin descriptor; the null
        // check then skips registration instead of failing enable.
        PluginCommand command = getCommand("audit");
        if (command != null) {
            AuditCommand executor = new AuditCommand(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        getServer().getPluginManager().registerEvents(new AuditGuiListener(this), this);

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ServerAuditExpansion(this).register();
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        getLogger().info("ServerAudit enabled. Run /audit scan to check your server.");
    }

    @Override
    public void onDisable() {
    }

    public void reloadAll() {
        reloadConfig();
        saveResourceIfAbsent("vulndb.yml");
        vulnDatabase = VulnDatabase.load(this);
        auditService = new AuditService(this, vulnDatabase);
    }

    /**
     * Checks for an existing file first so an edited copy in the data folder is kept; saveResource
     * is only reached when the file is missing.
     */
    private void saveResourceIfAbsent(String resource) {
        File target = new File(getDataFolder(), resource);
        if (!target.exists()) {
            saveResource(resource, false);
        }
    }

    public AuditService auditService() {
        return auditService;
    }

    public VulnDatabase vulnDatabase() {
        return vulnDatabase;
    }

    public AuditReport lastReport() {
        return lastReport.get();
    }

    public void lastReport(AuditReport report) {
        lastReport.set(report);
    }

}
