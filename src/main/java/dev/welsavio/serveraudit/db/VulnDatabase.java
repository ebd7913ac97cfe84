/*
 * Loads entries for vulnerable plugin versions from two YAML files, skipping and logging malformed
 * ones. For each entry that fits an installed plugin's name and version, match builds an issue
 * under the Plugins category.
 */
package dev.welsavio.serveraudit.db;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.util.Versions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Known vulnerable plugin versions, read from vulndb.yml and, when present, vulndb-extra.yml in the data
 * folder.
 */
public final class VulnDatabase {

    /** Versions of the plugin lower than below are affected; a null below affects every version. */
    public record Entry(String plugin, String below, Severity severity, String title, String description, String fix,
                        String reference) {
    }

    private final List<Entry> entries;

    private VulnDatabase(List<Entry> entries) {
        this.entries = entries;
    }

    public static VulnDatabase load(ServerAuditPlugin plugin) {
        List<Entry> entries = new ArrayList<>();
        // Entries from both files are appended in this order with no merging, so an entry repeated
        // in both files yields its issue twice. Bukkit's loadConfiguration gives an empty
        // configuration for a missing file, which adds nothing.
        for (String name : List.of("vulndb.yml", "vulndb-extra.yml")) {
            File file = new File(plugin.getDataFolder(), name);
            for (Map<?, ?> raw : YamlConfiguration.loadConfiguration(file).getMapList("entries")) {
                Entry entry = parse(raw);
                if (entry == null) {
                    plugin.getLogger().warning("Skipping an entry of " + name
                            + " without plugin, title or a known severity: " + raw);
                } else {
                    entries.add(entry);
                }
            }
        }
        return new VulnDatabase(List.copyOf(entries));
    }

    private static Entry parse(Map<?, ?> raw) {
        String plugin = text(raw, "plugin");
        String title = text(raw, "title");
        String severity = text(raw, "severity");
        // text turns blank values into null, so a blank plugin, title or severity also rejects the
        // entry.
        if (plugin == null || title == null || severity == null) {
            return null;
        }
        try {
            // Severity is matched ignoring case, so "medium" becomes MEDIUM, while an unknown word
            // such as "urgent" makes valueOf throw and the entry is skipped. A missing description
            // or fix becomes an empty string, but a missing below or reference stays null.
            return new Entry(plugin, text(raw, "below"), Severity.valueOf(severity.toUpperCase(Locale.ROOT)), title,
                    Objects.toString(raw.get("description"), ""), Objects.toString(raw.get("fix"), ""),
                    text(raw, "reference"));
        } catch (IllegalArgumentException unknownSeverity) {
            return null;
        }
    }

    private static String text(Map<?, ?> raw, String key) {
        Object value = raw.get(key);
        return value == null || value.toString().isBlank() ? null : value.toString();
    }

    public List<Entry> entries() {
        return entries;
    }

    public List<Issue> match(AuditContext.PluginInfo plugin) {
        List<Issue> issues = new ArrayList<>();
        for (Entry entry : entries) {
            // Names match ignoring case and the bound is exclusive: version 1.0.0 compares to −1
            // against below "1.0.1" and matches, but compares to 0 against "1.0.0" and does not.
            if (entry.plugin().equalsIgnoreCase(plugin.name())
                    && (entry.below() == null || Versions.compare(plugin.version(), entry.below()) < 0)) {
                issues.add(Issue.of(entry.severity(), "Plugins",
                        plugin.name() + " " + plugin.version() + ": " + entry.title(),
                        entry.description(), entry.fix(), entry.reference()));
            }
        }
        return issues;
    }
}
