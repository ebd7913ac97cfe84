package dev.welsavio.serveraudit.util;

public final class Versions {

    private Versions() {
    }

    /**
     * Compares dot-separated versions part by part as numbers. Only a part's leading digits count, and
     * nothing after them, so "1.20.4-R0.1-SNAPSHOT" is 1.20.4; a missing part is 0, and a null or blank
     * version ranks lowest.
     */
    public static int compare(String a, String b) {
        boolean aBlank = a == null || a.isBlank();
        boolean bBlank = b == null || b.isBlank();
        if (aBlank || bBlank) {
            return Boolean.compare(!aBlank, !bBlank);
        }
        String[] left = numbers(a);
        String[] right = numbers(b);
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int result = Long.compare(part(left, i), part(right, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String[] numbers(String version) {
        return version.trim().split("[^\\d.]", 2)[0].split("\\.");
    }

    private static long part(String[] parts, int index) {
        return index >= parts.length || parts[index].isEmpty() ? 0 : Long.parseLong(parts[index]);
    }
}
