package dev.welsavio.serveraudit.core;

import java.time.Instant;
import java.util.List;

/** The result of one scan, its issues most severe first. */
public record AuditReport(List<Issue> issues, String software, String minecraftVersion, Instant scannedAt,
                          long durationMs) {

    public long count(Severity severity) {
        return issues.stream().filter(issue -> issue.severity() == severity).count();
    }

    /** 100 less each issue's points, never below 0. */
    public int score() {
        int score = 100;
        for (Issue issue : issues) {
            score -= issue.severity().points();
        }
        return Math.max(0, score);
    }
}
