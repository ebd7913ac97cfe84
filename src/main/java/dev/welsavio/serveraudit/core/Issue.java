package dev.welsavio.serveraudit.core;

/** One finding of a check. The reference is null when the issue has none. */
public record Issue(Severity severity, String category, String title, String description, String fix, String reference) {

    public static Issue of(Severity severity, String category, String title, String description, String fix) {
        return new Issue(severity, category, title, description, fix, null);
    }

    public static Issue of(Severity severity, String category, String title, String description, String fix,
                           String reference) {
        return new Issue(severity, category, title, description, fix, reference);
    }
}
