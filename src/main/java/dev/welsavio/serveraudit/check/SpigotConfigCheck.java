/*
 * Reads spigot.yml from the server root and raises one HIGH issue when settings.bungeecord is
 * true. A missing file, or a file where that key is not set, yields no issues.
 */
package dev.welsavio.serveraudit.check;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public final class SpigotConfigCheck implements Check {

    @Override
    public String name() {
        return "spigot.yml";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        File file = resolve(context);
        if (file == null) {
            return issues;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // An absent key returns here; getBoolean alone would also give false for it, so both paths
        // leave the list empty.
        if (!config.isSet("settings.bungeecord")) {
            return issues;
        }

        if (config.getBoolean("settings.bungeecord")) {
            issues.add(Issue.of(Severity.HIGH, "spigot.yml",
                    "Legacy BungeeCord mode is enabled (settings.bungeecord: true)",
                    "This mode trusts whatever user data the proxy forwards. Combined with online-mode=false "
                            + "and an unprotected port it allows anyone to spoof any account.",
                    "Switch to Velocity with modern forwarding, keep ip-forwarding consistent, and firewall "
                            + "the backend so only the proxy can connect.",
                    "https://docs.papermc.io/paper/velocity/player-info-forwarding"));
        }
        return issues;
    }

    /**
     * Resolves against the server root only, returning null when the root is unknown or spigot.yml
     * is not a regular file.
     */
    private File resolve(AuditContext context) {
        if (context.serverRoot() == null) {
            return null;
        }
        File file = new File(context.serverRoot(), "spigot.yml");
        return file.isFile() ? file : null;
    }
}
