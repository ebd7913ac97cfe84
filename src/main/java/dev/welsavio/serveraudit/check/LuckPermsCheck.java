/*
 * Flags LuckPerms groups that grant a wildcard node such as * or bukkit.* and reports all of them
 * in one HIGH issue. The check returns nothing when LuckPerms is not installed. Any reflective
 * failure while walking the API is swallowed, so the rest of the scan continues.
 */
package dev.welsavio.serveraudit.check;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;

/**
 * Reads LuckPerms group nodes through reflection, without a hard dependency on the LuckPerms API.
 */
public final class LuckPermsCheck implements Check {

    /**
     * Exact node keys treated as dangerous; matching is by equality, so a node like essentials.*
     * is not flagged.
     */
    private static final Set<String> DANGEROUS = Set.of("*", "*.*", "bukkit.*", "minecraft.*", "bukkit.command.op.*");

    @Override
    public String name() {
        return "LuckPerms";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") == null) {
            return issues;
        }

        try {
            // Each entry reads like admin (*): the group name followed by the first dangerous key
            // it holds.
            List<String> flagged = findWildcardGroups();
            if (!flagged.isEmpty()) {
                issues.add(Issue.of(Severity.HIGH, "LuckPerms",
                        "Groups with wildcard permissions: " + String.join(", ", flagged),
                        "A group holding *, bukkit.* or minecraft.* gives its members console-level power, "
                                + "which defeats the point of a permission system.",
                        "Replace wildcard nodes with explicit permissions in every group that showed up here."));
            }
        } catch (Throwable ignored) {
            // API missing or shape changed; skip this check instead of breaking the scan
        }
        return issues;
    }

    /**
     * Walks from LuckPermsProvider.get() to the group manager and over its loaded groups, using
     * reflection so the plugin needs no compile-time dependency on the API. Only groups currently
     * loaded are seen.
     */
    private List<String> findWildcardGroups() throws Exception {
        List<String> flagged = new ArrayList<>();
        Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
        Object luckPerms = provider.getMethod("get").invoke(null);
        Object groupManager = luckPerms.getClass().getMethod("getGroupManager").invoke(luckPerms);
        Collection<?> groups = (Collection<?>) groupManager.getClass().getMethod("getLoadedGroups").invoke(groupManager);

        Method getName = null;
        Method getDistinctNodes = null;
        Method getKey = null;
        Method getValue = null;

        // Method handles are looked up once, from the first group and the first node, then reused
        // for every later one.
        for (Object group : groups) {
            if (getName == null) {
                getName = group.getClass().getMethod("getName");
                getDistinctNodes = group.getClass().getMethod("getDistinctNodes");
            }
            String name = (String) getName.invoke(group);
            Collection<?> nodes = (Collection<?>) getDistinctNodes.invoke(group);
            for (Object node : nodes) {
                if (getKey == null) {
                    getKey = node.getClass().getMethod("getKey");
                    getValue = node.getClass().getMethod("getValue");
                }
                String key = (String) getKey.invoke(node);
                // invoke returns a boxed Boolean; a node whose value is false is a negated
                // permission and is not flagged.
                boolean value = (boolean) getValue.invoke(node);
                if (value && DANGEROUS.contains(key)) {
                    flagged.add(name + " (" + key + ")");
                    // Stop at the first dangerous key so each group appears at most once in the
                    // list.
                    break;
                }
            }
        }
        return flagged;
    }
}
