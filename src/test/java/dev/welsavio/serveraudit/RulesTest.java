/*
 * Calls the checks, version comparison, score and text wrapping directly. Each check gets a
 * context whose root is a temporary folder and whose plugin list is empty.
 */
package dev.welsavio.serveraudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welsavio.serveraudit.check.OpsCheck;
import dev.welsavio.serveraudit.check.ServerPropertiesCheck;
import dev.welsavio.serveraudit.check.SoftwareCheck;
import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Check;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.util.Text;
import dev.welsavio.serveraudit.util.Versions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the checks, the database and the score rest on. */
class RulesTest {

    @TempDir
    File root;

    /**
     * Flattens each issue to "SEVERITY title", so one assertEquals compares severity, title and
     * order.
     */
    private List<String> run(Check check, String software, String version) {
        return check.run(new AuditContext(root, software, version, List.of())).stream()
                .map(issue -> issue.severity() + " " + issue.title()).toList();
    }

    /**
     * Writes the named file into the temporary root, then runs the check as on Paper 1.21.4.
     */
    private List<String> runOn(Check check, String file, String text) throws IOException {
        Files.writeString(new File(root, file).toPath(), text);
        return run(check, "Paper", "1.21.4");
    }

    @Test
    void versionsCompareNumberedPartsByTheirLeadingDigits() {
        // Parts 10 and 9 compare as numbers, unlike strings; "1.18" gets a 0 third part; the
        // suffix is cut at the first "-".
        assertTrue(Versions.compare("1.10", "1.9") > 0);
        assertEquals(0, Versions.compare("1.18", "1.18.0"));
        assertEquals(0, Versions.compare("1.20.4-R0.1-SNAPSHOT", "1.20.4"));
        // A null against "0" gives Boolean.compare(false, true) = −1, and two blanks compare
        // equal.
        assertTrue(Versions.compare(null, "0") < 0);
        assertTrue(Versions.compare("0.1", " ") > 0);
        assertEquals(0, Versions.compare(null, ""));
    }

    @Test
    void softwareCheckFlagsLog4jOutdatedAndNonPaperServers() {
        SoftwareCheck check = new SoftwareCheck();
        // 1.16.5 expects only the Log4j issue and not an outdated one as well; a null software and
        // version expect none.
        assertEquals(List.of("CRITICAL Server version 1.16.5 ships a vulnerable Log4j build (CVE-2021-44228)"),
                run(check, "Paper", "1.16.5"));
        assertEquals(List.of("MEDIUM Server is running an outdated version (1.18.2)"), run(check, "Paper", "1.18.2"));
        assertEquals(List.of(), run(check, "Paper", "1.21"));
        assertEquals(List.of("MEDIUM Server runs CraftBukkit instead of Paper"), run(check, "CraftBukkit", "1.21.4"));
        assertEquals(List.of(), run(check, null, null));
    }

    @Test
    void serverPropertiesFlagRconWithAPasswordAsMediumAndTrustAWhitelist() throws IOException {
        // A set password keeps RCON at medium, and white-list=true raises no whitelist issue.
        assertEquals(List.of("MEDIUM RCON is enabled"), runOn(new ServerPropertiesCheck(), "server.properties",
                "online-mode=true\nenable-rcon=true\nrcon.password=secret\nwhite-list=true\n"));
    }

    @Test
    void opsCheckReportsLevelFourOperatorsBeforeTheListSize() throws IOException {
        // Four level-4 and six level-2 operators make ten entries, yet only the level-4 issue is
        // expected; substring drops the trailing comma before the array is closed.
        String ops = "[" + "{\"name\": \"a\", \"level\": 4},".repeat(4) + "{\"name\": \"b\", \"level\": 2},".repeat(6);
        assertEquals(List.of("MEDIUM 4 operators with level 4 access"),
                runOn(new OpsCheck(), "ops.json", ops.substring(0, ops.length() - 1) + "]"));
        ops = "[" + "{\"name\": \"b\", \"level\": 3},".repeat(9);
        assertEquals(List.of("LOW 9 operators are listed"),
                runOn(new OpsCheck(), "ops.json", ops.substring(0, ops.length() - 1) + "]"));
    }

    @Test
    void theScoreNeverFallsBelowZero() {
        Issue critical = Issue.of(Severity.CRITICAL, "c", "t", "d", "f");
        // Five criticals give 100 − 5 × 25 = −25, which is clamped to 0.
        assertEquals(0, new AuditReport(Collections.nCopies(5, critical), "Paper", "1.21.4", Instant.now(), 0).score());
    }

    @Test
    void wrapKeepsLinesWithinTheWidthAndALongWordAlone() {
        // At width 5, "a bb" is 4 long; adding "ccc" would make 8, so it starts a new line; the
        // ten-letter word exceeds the width yet stands alone.
        assertEquals(List.of("a bb", "ccc", "dddddddddd", "e"), Text.wrap("a bb ccc dddddddddd e", 5));
    }
}
