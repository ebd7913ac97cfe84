/*
 * Builds one Discord-style embed from an audit report and posts it as JSON to the webhook URL read
 * from the plugin config. The embed carries a score title, a color chosen from the score, severity
 * counts, up to ten issue lines and a footer. send does everything in one pass: it checks the URL,
 * assembles nested Gson objects, then makes a blocking HTTP POST whose failures are only logged.
 * Nothing is kept between calls.
 */
package dev.welsavio.serveraudit.webhook;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.welsavio.serveraudit.ServerAuditPlugin;
import dev.welsavio.serveraudit.core.AuditReport;
import dev.welsavio.serveraudit.core.Issue;
import dev.welsavio.serveraudit.core.Severity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

/** Sends a compact Discord embed summary of the audit. Does nothing unless an https webhook URL is configured. */
public final class WebhookDispatcher {
    private WebhookDispatcher() {}

    public static void send(ServerAuditPlugin plugin, AuditReport report) {
        String url = plugin.getConfig().getString("discord.webhook-url", "");
        // An empty or non-https URL returns here, before any JSON is built or any request is made.
        if (url == null || !url.startsWith("https://")) return;

        JsonObject embed = new JsonObject();
        embed.addProperty("title", "ServerAudit — safety score " + report.score() + "/100");
        // Three color bands: 80 and above, 50 to 79, and below 50, so a score of 65 gets the
        // middle one.
        int color = report.score() >= 80 ? 0x2ECC71 : report.score() >= 50 ? 0xF1C40F : 0xE74C3C;
        embed.addProperty("color", color);

        StringBuilder desc = new StringBuilder();
        desc.append("Critical: ").append(report.count(Severity.CRITICAL))
            .append(" | High: ").append(report.count(Severity.HIGH))
            .append(" | Medium: ").append(report.count(Severity.MEDIUM))
            .append(" | Low: ").append(report.count(Severity.LOW));
        // The description is copied now, so it holds only the four counts; the issue lines
        // appended below reach only the field.
        embed.addProperty("description", desc.toString());

        int shown = 0;
        for (Issue issue : report.issues()) {
            // The post-increment check sees 0 through 9 for the first ten issues, and the eleventh
            // sees 10 and breaks, so at most ten are listed.
            if (shown++ >= 10) break;
            desc.append("\n").append(issue.severity().label()).append(": ").append(issue.title());
        }
        JsonArray fields = new JsonArray();
        JsonObject top = new JsonObject();
        top.addProperty("name", "Top issues");
        // The field value is the counts line plus the issue lines, cut to its first 4000
        // characters.
        top.addProperty("value", desc.length() > 4000 ? desc.substring(0, 4000) : desc.toString());
        fields.add(top);
        embed.add("fields", fields);

        JsonObject footer = new JsonObject();
        footer.addProperty("text", "ServerAudit by tessaro — " + Bukkit.getName() + " " + report.minecraftVersion());
        embed.add("footer", footer);

        JsonObject body = new JsonObject();
        body.addProperty("username", "ServerAudit");
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        body.add("embeds", embeds);

        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            // This blocks the caller until a response arrives or the 10-second timeout passes, and
            // the response body is thrown away.
            HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            // Any exception here, including a malformed URI from URI.create, is logged as a
            // warning and not rethrown.
            plugin.getLogger().warning("Discord webhook delivery failed: " + e.getMessage());
        }
    }
}
