/*
 * Loads server.properties from the server root with java.util.Properties and flags three settings:
 * online-mode off (HIGH), RCON on with a blank password (CRITICAL) or with a set password
 * (MEDIUM), and whitelist off (LOW). Missing or unreadable files produce no issues. Each setting
 * is judged on its own, so one file can yield several issues.
 */
package dev.welsavio.serveraudit.check;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ServerPropertiesCheck implements Check {

    @Override
    public String name() {
        return "server.properties";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        File file = resolve(context);
        if (file == null) {
            return issues;
        }

        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception ignored) {
            return issues;
        }

        // A missing online-mode key defaults to true and is not flagged; only false, in any letter
        // case, triggers the issue.
        if ("false".equalsIgnoreCase(properties.getProperty("online-mode", "true"))) {
            issues.add(Issue.of(Severity.HIGH, "server.properties",
                    "online-mode is disabled",
                    "Any player can join with an arbitrary nickname, including the owner or staff names. "
                            + "Accounts are not verified against Mojang/Microsoft sessions.",
                    "Enable online-mode, or put the server behind a verified proxy (Velocity modern "
                            + "forwarding) and firewall the backend port.",
                    "https://docs.papermc.io/paper/velocity/player-info-forwarding"));
        }

        // RCON is considered only when enable-rcon is true in any letter case; a missing key
        // counts as disabled.
        if ("true".equalsIgnoreCase(properties.getProperty("enable-rcon", "false"))) {
            // The empty default means an absent rcon.password is treated the same as a blank one
            // and gives the CRITICAL issue.
            String password = properties.getProperty("rcon.password", "");
            if (password == null || password.isBlank()) {
                issues.add(Issue.of(Severity.CRITICAL, "server.properties",
                        "RCON enabled with an empty password",
                        "The remote console is listening with no password. Anyone who can reach the port "
                                + "gets full console access.",
                        "Set a strong rcon.password or disable enable-rcon, and make sure rcon.port is "
                                + "never exposed publicly."));
            } else {
                issues.add(Issue.of(Severity.MEDIUM, "server.properties",
                        "RCON is enabled",
                        "RCON is a brute-force target and sends everything unencrypted.",
                        "Disable RCON if unused, otherwise keep the port firewalled to trusted IPs only."));
            }
        }

        // The default here is false, so a file without a white-list key is reported as having the
        // whitelist disabled.
        if ("false".equalsIgnoreCase(properties.getProperty("white-list", "false"))) {
            issues.add(Issue.of(Severity.LOW, "server.properties",
                    "Whitelist is disabled",
                    "Without a whitelist anyone can connect, which matters most after an IP leak or during "
                            + "an attack.",
                    "Enable white-list and add trusted players."));
        }
        return issues;
    }

    /**
     * Null for no server root or for a path that is not a regular file, such as a directory named
     * server.properties.
     */
    private File resolve(AuditContext context) {
        if (context.serverRoot() == null) {
            return null;
        }
        File file = new File(context.serverRoot(), "server.properties");
        return file.isFile() ? file : null;
    }
}
