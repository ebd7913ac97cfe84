/*
 * Reports risks from the server's Minecraft version and software name. The two version bands give
 * at most one issue between them, since they meet at 1.18.2 from opposite sides. From 1.7 up to
 * but excluding 1.18.2 is CRITICAL for Log4Shell; from 1.18.2 up to but excluding 1.21 is MEDIUM
 * as outdated. A software string naming CraftBukkit or Spigot adds a separate MEDIUM issue.
 */
package dev.welsavio.serveraudit.check;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.util.Versions;

import java.util.ArrayList;
import java.util.List;

public final class SoftwareCheck implements Check {

    @Override
    public String name() {
        return "Software";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        String software = context.software();
        String version = context.minecraftVersion();

        // Versions.compare is read like a comparator here: at least 1.7 and below 1.18.2.
        if (Versions.compare(version, "1.7") >= 0 && Versions.compare(version, "1.18.2") < 0) {
            issues.add(Issue.of(Severity.CRITICAL, "Server software",
                    "Server version " + version + " ships a vulnerable Log4j build (CVE-2021-44228)",
                    "Minecraft " + version + " bundles Log4j 2 vulnerable to Log4Shell. Attackers can trigger "
                            + "remote code execution through logged strings, for example via chat or player names.",
                    "Update to 1.18.2 or newer.",
                    "https://cve.mitre.org/cgi-bin/cvename.cgi?name=CVE-2021-44228"));
        }

        if (Versions.compare(version, "1.21") < 0 && Versions.compare(version, "1.18.2") >= 0) {
            issues.add(Issue.of(Severity.MEDIUM, "Server software",
                    "Server is running an outdated version (" + version + ")",
                    "Older builds miss months of security and crash-exploit fixes that were patched in current releases.",
                    "Update to the latest Paper build of the newest Minecraft version your setup supports."));
        }

        // Matching is a case-sensitive substring search, and a null software string skips the
        // check, so any other name produces nothing.
        if (software != null && (software.contains("CraftBukkit") || software.contains("Spigot"))) {
            issues.add(Issue.of(Severity.MEDIUM, "Server software",
                    "Server runs " + software + " instead of Paper",
                    "Paper receives security and crash fixes much faster than Spigot or CraftBukkit and is "
                            + "required by most modern plugins.",
                    "Switch to Paper (or Folia for large multi-region servers)."));
        }
        return issues;
    }
}
