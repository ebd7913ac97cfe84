/*
 * Scans online players for effective wildcard permissions and lists every match in a single HIGH
 * issue; offline players are never examined.
 */
package dev.welsavio.serveraudit.check;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class PlayerPermissionCheck implements Check {

    /**
     * Same exact-key set as the LuckPerms group check; keys are compared by equality, not as
     * patterns.
     */
    private static final Set<String> DANGEROUS = Set.of("*", "*.*", "bukkit.*", "minecraft.*", "bukkit.command.op.*");

    @Override
    public String name() {
        return "Permissions";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        List<String> flagged = new ArrayList<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // OPs are skipped. The remaining players are searched for the keys in DANGEROUS.
            if (player.isOp()) {
                continue;
            }
            // A permission whose getValue is false is explicitly denied and is not flagged.
            for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
                String permission = info.getPermission();
                if (info.getValue() && DANGEROUS.contains(permission)) {
                    flagged.add(player.getName() + " (" + permission + ")");
                    // One entry per player: the first dangerous key found ends that player's loop,
                    // giving entries like name (bukkit.*).
                    break;
                }
            }
        }

        // With no matching player the result is empty, including on a server with nobody online.
        if (!flagged.isEmpty()) {
            issues.add(Issue.of(Severity.HIGH, "Permissions",
                    "Non-OP players hold wildcard permissions: " + String.join(", ", flagged),
                    "Wildcard permissions like * or bukkit.* effectively grant full console-level access, "
                            + "including permission changes and plugin management.",
                    "Replace wildcards with the exact permissions each rank needs. "
                            + "Only online players were checked in this scan."));
        }
        return issues;
    }
}
