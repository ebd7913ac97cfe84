/*
 * Reads ops.json from the server root and reports operator problems. Any entry with a blank or
 * missing name gives a HIGH issue. More than three level-4 operators gives MEDIUM; otherwise a
 * list longer than eight entries gives LOW. A missing file, an unreadable file or a top level that
 * is not an array yields no issues.
 */
package dev.welsavio.serveraudit.check;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public final class OpsCheck implements Check {

    @Override
    public String name() {
        return "ops.json";
    }

    @Override
    public List<Issue> run(AuditContext context) {
        List<Issue> issues = new ArrayList<>();
        File file = resolve(context);
        if (file == null) {
            return issues;
        }

        JsonArray ops;
        try (FileReader reader = new FileReader(file)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // Anything other than a JSON array, for instance an object or a primitive, is not
            // treated as an operator list.
            if (!parsed.isJsonArray()) {
                return issues;
            }
            ops = parsed.getAsJsonArray();
        } catch (Exception ignored) {
            return issues;
        }

        int levelFour = 0;
        List<String> emptyNames = new ArrayList<>();
        // Non-object elements are skipped for the counts, though they still count toward
        // ops.size() below.
        for (JsonElement element : ops) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject op = element.getAsJsonObject();
            // A missing level is read as 0, so it never counts as level 4.
            int level = op.has("level") ? op.get("level").getAsInt() : 0;
            if (level >= 4) {
                levelFour++;
            }
            // A missing name becomes an empty string and is counted with the blank names.
            String name = op.has("name") ? op.get("name").getAsString() : "";
            if (name.isBlank()) {
                emptyNames.add(String.valueOf(level));
            }
        }

        if (!emptyNames.isEmpty()) {
            issues.add(Issue.of(Severity.HIGH, "ops.json",
                    "Operator entries without a player name found",
                    "ops.json contains entries with empty names, which usually means the file was edited by "
                            + "hand or by a script. This can hide who actually has operator access.",
                    "Review ops.json, remove unknown entries, and prefer permission plugins over raw OP."));
        }
        // The LOW size warning sits in the else branch, so it is dropped when MEDIUM fires: 4
        // level-4 ops among 12 entries gives only MEDIUM, while 2 level-4 ops among 9 entries
        // gives LOW.
        if (levelFour > 3) {
            issues.add(Issue.of(Severity.MEDIUM, "ops.json",
                    levelFour + " operators with level 4 access",
                    "Every level 4 operator can run any command including plugin management. "
                            + "More operators means more accounts that can be phished or compromised.",
                    "Keep level 4 for the absolute minimum of owners and use a permission plugin like "
                            + "LuckPerms for staff."));
        } else if (ops.size() > 8) {
            issues.add(Issue.of(Severity.LOW, "ops.json",
                    ops.size() + " operators are listed",
                    "A large OP list is hard to audit and increases the chance of stale or compromised accounts "
                            + "keeping full access.",
                    "Convert staff to permission groups and keep the OP list short."));
        }
        return issues;
    }

    /**
     * Returns null when there is no server root or ops.json is not a regular file, which run
     * treats as nothing to report.
     */
    private File resolve(AuditContext context) {
        if (context.serverRoot() == null) {
            return null;
        }
        File file = new File(context.serverRoot(), "ops.json");
        return file.isFile() ? file : null;
    }
}
