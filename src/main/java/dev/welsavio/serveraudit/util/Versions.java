package dev.welsavio.serveraudit.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Versions {

    private static final Pattern LEADING_DIGITS = Pattern.compile("\\d+");

    private Versions() {
    }

    /**
     * Compares dot-separated versions part by part as numbers. Only a part's leading digits count, so
     * "4-R0.1-SNAPSHOT" is 4; a missing part is 0, and a null or blank version ranks lowest.
     */
    public static int compare(String a, String b) {
        boolean aBlank = a == null || a.isBlank();
        boolean bBlank = b == null || b.isBlank();
        if (aBlank || bBlank) {
            return Boolean.compare(!aBlank, !bBlank);
        }
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int result = Long.compare(part(left, i), part(right, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        Matcher matcher = LEADING_DIGITS.matcher(parts[index]);
        return matcher.lookingAt() ? Long.parseLong(matcher.group()) : 0;
    }
}
