/*
 * End-to-end tests that write server files into a temporary folder and start a StandInServer on it
 * with the plugin loaded. They type console lines, then check the printed output and the plugin's
 * last report. Each test calls start itself, so files written before that call are seen at
 * startup; stop runs after every test.
 */
package dev.welsavio.serveraudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import dev.welsavio.serveraudit.check.LuckPermsCheck;
import dev.welsavio.serveraudit.core.AuditContext;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;
import dev.welsavio.serveraudit.gui.AuditGui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordWebhookStandIn;
import standin.StandInServer;

/** Drives the plugin in the stand-in server through console lines, as a server owner would. */
class ServerAuditTest {

    @TempDir
    File folder;
    private StandInServer server;
    private int mark;

    @AfterEach
    void stop() throws InterruptedException {
        server.stop();
    }

    private void start() throws Exception {
        server = new StandInServer(folder, new PrintStream(OutputStream.nullOutputStream()));
    }

    private void write(String path, String text) throws IOException {
        File file = new File(folder, path);
        // Parent folders are created so plugin files can be written before the plugin makes its
        // own folder.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Runs console lines; await and since read only what is printed from then on. */
    private void console(String... lines) {
        mark = server.output().length();
        for (String line : lines) {
            server.console(line);
        }
    }

    private String since() {
        return server.output().substring(mark);
    }

    /** Waits for what a scan prints off the server thread. */
    private String await(String text) throws InterruptedException {
        waitFor(() -> since().contains(text));
        // waitFor gives up silently after 500 × 20 ms, about ten seconds, so this assertion is
        // what fails, showing everything printed since the mark.
        assertTrue(since().contains(text), () -> "no \"" + text + "\" in:\n" + since());
        return since();
    }

    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(20);
        }
    }

    private ServerAuditPlugin plugin() {
        return (ServerAuditPlugin) server.getPlugin("ServerAudit");
    }

    private List<String> titles() {
        // Reads titles from the stored report rather than from chat, so exact order and wording
        // are checked.
        return plugin().lastReport().issues().stream().map(Issue::title).toList();
    }

    @Test
    void startWritesTheDefaultsAndAScanReportsWhatTheFolderCallsFor() throws Exception {
        write("server.properties", "online-mode=false\nenable-rcon=true\nrcon.password=\n");
        write("ops.json", "[{\"uuid\": \"00000000-0000-0000-0000-000000000000\", \"name\": \"\", \"level\": 4}]");
        write("spigot.yml", "settings:\n  bungeecord: true\n");
        // The entry names placeholderapi in lower case, which still matches the loaded
        // PlaceholderAPI because names compare ignoring case.
        write("plugins/ServerAudit/vulndb-extra.yml",
                "entries:\n  - {plugin: placeholderapi, severity: medium, title: Known hole}\n");
        start();
        assertTrue(new File(folder, "plugins/ServerAudit/config.yml").isFile());
        assertTrue(new File(folder, "plugins/ServerAudit/vulndb.yml").isFile());
        assertTrue(server.output().contains("[INFO] [ServerAudit] ServerAudit enabled."));

        // Bob and Dee join without op and get allowed wildcards; Cid's wildcard is denied and Ann
        // is an operator, so only Bob and Dee are expected in the wildcard title.
        console("join Bob", "perm Bob bukkit.* true", "join Ann op", "perm Ann * true", "join Cid",
                "perm Cid bukkit.* false", "join Dee", "perm Dee * true", "audit scan");
        String report = await("for the full view");
        // Titles come sorted by severity, and List.sort is stable, so issues of equal severity
        // keep the order the checks ran in.
        List<String> expected = List.of("RCON enabled with an empty password", "online-mode is disabled",
                "Legacy BungeeCord mode is enabled (settings.bungeecord: true)",
                "Operator entries without a player name found",
                "Non-OP players hold wildcard permissions: Bob (bukkit.*), Dee (*)",
                "PlaceholderAPI stand-in: Known hole", "Whitelist is disabled");
        assertEquals(expected, titles());
        expected.forEach(title -> assertTrue(report.contains(title), title));
        // One critical, four high, one medium and one low cost 25 + 60 + 7 + 3 = 95, leaving
        // 5/100.
        assertTrue(report.contains("5/100"));
        assertTrue(report.contains("✖ 1 critical   ▲ 4 high   ◆ 1 medium   ● 1 low"));
    }

    @Test
    void reloadReadsTheEditedDatabaseAndAFailingCheckLeavesTheRest() throws Exception {
        // A level given as the word "four" is expected to make the check named "ops.json" throw;
        // run logs it and keeps the other checks' issues.
        write("ops.json", "[{\"name\": \"Steve\", \"level\": \"four\"}]");
        start();
        console("audit scan");
        assertTrue(await("for the full view").contains("[WARNING] [ServerAudit] Check ops.json failed"));
        assertEquals(List.of("Plugin vulnerability database is empty (2 plugins scanned)"), titles());

        // Of the five entries, "urgent" fails valueOf and the last lacks a plugin, so two are
        // skipped with warnings and three are kept; the default vulndb.yml adds none.
        write("plugins/ServerAudit/vulndb-extra.yml", """
                entries:
                  - {plugin: SERVERAUDIT, below: "1.0.1", severity: high, title: Affected}
                  - {plugin: serveraudit, below: "1.0.0", severity: high, title: Fixed in this version}
                  - {plugin: ServerAudit, severity: LOW, title: Every version}
                  - {plugin: ServerAudit, severity: urgent, title: Unknown severity}
                  - {severity: low, title: No plugin}
                """);
        console("audit reload");
        assertTrue(since().contains("vulnerability database (3 entries)"));
        assertEquals(2, since().split("Skipping an entry of vulndb-extra.yml").length - 1);
        console("audit scan");
        await("for the full view");
        // With ServerAudit at 1.0.0, below 1.0.1 matches, below 1.0.0 compares equal and does not,
        // and the unbounded entry matches every version.
        assertEquals(List.of("ServerAudit 1.0.0: Affected", "ServerAudit 1.0.0: Every version"), titles());
    }

    @Test
    void usageTabCompletionAndThePermission() throws Exception {
        start();
        // A bare audit and an unknown subcommand each print the usage line. "tab audit r"
        // completes only reload, while an empty argument lists all three. Bob lacks permission,
        // and audit gui from the console is refused.
        console("audit", "audit nonsense", "tab audit r", "tab audit ", "join Bob", "as Bob audit scan", "audit gui");
        String out = since();
        assertEquals(2, out.split("Usage: /audit <scan\\|gui\\|reload>").length - 1);
        assertTrue(out.contains("\nreload\nscan gui reload\n"), out);
        assertTrue(out.contains("[Bob] You do not have permission to use /audit."));
        assertTrue(out.contains("Only players can open the report GUI."));
        server.stop();
        // No scan ran, so the last report is still null.
        assertNull(plugin().lastReport());
    }

    @Test
    void guiShowsTheReportAndOnlyAnIssueClickSendsItsDetail() throws Exception {
        // RCON with a whitelist set expects one critical and the zero-point info issue, scoring
        // 100 − 25 = 75.
        write("server.properties", "enable-rcon=true\nwhite-list=true\n");
        start();
        console("join Alex op", "as Alex audit gui");
        // Slot 4 holds the score item, and issues start at slot 18 in report order.
        String gui = await("[Alex] opened Security Report — 75/100 (54 slots)");
        assertTrue(gui.contains("\n  4 NETHER_STAR Safety Score\n"));
        assertTrue(gui.contains("\n  18 RED_CONCRETE ✖ RCON enabled with an empty password\n"));
        assertTrue(gui.contains("\n  19 LIGHT_BLUE_CONCRETE ℹ Plugin vulnerability database is empty"));

        console("click Alex 18");
        assertTrue(since().contains("[Alex] ServerAudit » ✖ Critical — RCON enabled with an empty password\n"));
        assertTrue(since().contains("[Alex] click 18: cancelled"));
        // Slot 0, slot 20 past the two issues, and an out-of-range slot each cancel the click
        // without sending detail.
        console("click Alex 0", "click Alex 20", "click Alex -999");
        assertFalse(since().contains("ServerAudit »"));
        assertTrue(since().contains("click 0: cancelled\n[Alex] click 20: cancelled\n[Alex] click -999: cancelled"));

        // AuditGui.open is called directly rather than through console, so the mark is moved here.
        mark = server.output().length();
        AuditReport clean = new AuditReport(List.of(), "Paper", "1.21.4", Instant.now(), 1);
        AuditGui.open(plugin(), (Player) Bukkit.getOnlinePlayers().iterator().next(), clean);
        // A report with no issues scores 100 and shows one no-issues item in slot 31, whose click
        // only cancels.
        assertTrue(await("opened Security Report — 100/100").contains("\n  31 LIME_DYE ✔ No issues found\n"));
        console("click Alex 31");
        assertEquals("[Alex] click 31: cancelled\n", since());
    }

    @Test
    void placeholdersAnswerFromTheLastReport() throws Exception {
        write("server.properties", "enable-rcon=true\n");
        start();
        String typed = "%serveraudit_score% %serveraudit_issues% %serveraudit_critical% %serveraudit_high% "
                + "%serveraudit_medium% %serveraudit_low% %serveraudit_lastscan% %serveraudit_nope%";
        console("join Alex", "papi Alex " + typed);
        // Before any scan the score reads "-", counts are 0 and lastscan is "never"; the unknown
        // placeholder stays as typed.
        assertEquals("- 0 0 0 0 0 never %serveraudit_nope%\n", since());
        console("audit scan");
        await("for the full view");
        console("papi Alex " + typed);
        // One critical and one low give 100 − 25 − 3 = 72, and the zero-point info issue makes
        // three issues in all.
        assertTrue(since().matches("72 3 1 0 0 1 \\d+s ago %serveraudit_nope%\n"), since());
    }

    @Test
    void luckPermsCheckNamesTheGroupsHoldingAnAllowedWildcard() throws Exception {
        start();
        // Without luckperms.yml nothing is reported; the server is restarted so that the new file
        // is read.
        assertEquals(List.of(), new LuckPermsCheck().run(AuditContext.capture()));
        server.stop();
        write("luckperms.yml", "groups:\n  admin: [\"*\"]\n  builder: [\"worldedit.*\", \"-bukkit.*\"]\n"
                + "  mod: [\"minecraft.*\", \"bukkit.*\"]\n");
        start();
        List<Issue> issues = new LuckPermsCheck().run(AuditContext.capture());
        assertEquals(1, issues.size());
        assertEquals(Severity.HIGH, issues.get(0).severity());
        // builder is not named even though it lists worldedit.*, and mod is named with minecraft.*
        // only, not bukkit.*.
        assertEquals("Groups with wildcard permissions: admin (*), mod (minecraft.*)", issues.get(0).title());
    }

    @Test
    void everyScanPostsItsSummaryToAnHttpsWebhookOnly() throws Exception {
        ByteArrayOutputStream posts = new ByteArrayOutputStream();
        File keystore = new File(folder, "webhook.p12");
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpsServer webhook = DiscordWebhookStandIn.start(0, keystore, new PrintStream(posts, true, StandardCharsets.UTF_8));
        // The JVM's default SSL context is pointed at the same keystore, so HTTPS connections to
        // the local server are trusted.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", DiscordWebhookStandIn.PASSWORD);
        // The URL omits its scheme, so the same address can be written as https here and as http
        // later.
        String url = "://localhost:" + webhook.getAddress().getPort() + "/api/webhooks/1/token";
        try {
            write("server.properties", "enable-rcon=true\n");
            start();
            write("plugins/ServerAudit/config.yml", "discord:\n  webhook-url: https" + url + "\n");
            console("audit reload", "audit scan");
            waitFor(() -> posts.size() > 0);
            JsonObject embed = JsonParser.parseString(posts.toString(StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("embeds").get(0).getAsJsonObject();
            assertEquals("ServerAudit — safety score 72/100", embed.get("title").getAsString());
            // Critical 1 and Low 1 give 72; the info issue is left out of the description but
            // listed in the first field.
            assertEquals("Critical: 1 | High: 0 | Medium: 0 | Low: 1", embed.get("description").getAsString());
            assertTrue(embed.getAsJsonArray("fields").get(0).getAsJsonObject().get("value").getAsString()
                    .endsWith("\nCritical: RCON enabled with an empty password\nLow: Whitelist is disabled\n"
                            + "Info: Plugin vulnerability database is empty (2 plugins scanned)"));

            posts.reset();
            // The same address over plain http: the scan still finishes, yet no post is expected.
            write("plugins/ServerAudit/config.yml", "discord:\n  webhook-url: http" + url + "\n");
            console("audit reload", "audit scan");
            await("for the full view");
            server.stop();
            assertEquals(0, posts.size());
        } finally {
            webhook.stop(0);
        }
    }
}
