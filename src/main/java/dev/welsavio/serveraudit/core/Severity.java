/*
 * Ranks issue severity and gives each level its chat symbol, label and colour, the block shown for
 * it in the GUI, and the points it costs the safety score.
 */
package dev.welsavio.serveraudit.core;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;

/**
 * Most severe first, so sorting issues by severity puts the worst on top. Each issue takes its
 * severity's points off the safety score.
 */
public enum Severity {
    /**
     * One critical and one low issue score 100 − 25 − 3 = 72.
     */
    CRITICAL("✖", "Critical", NamedTextColor.DARK_RED, Material.RED_CONCRETE, 25),
    HIGH("▲", "High", NamedTextColor.RED, Material.ORANGE_CONCRETE, 15),
    MEDIUM("◆", "Medium", NamedTextColor.GOLD, Material.YELLOW_CONCRETE, 7),
    LOW("●", "Low", NamedTextColor.YELLOW, Material.LIME_CONCRETE, 3),
    /**
     * Info issues cost nothing, so a report of one critical and one info issue scores 75.
     */
    INFO("ℹ", "Info", NamedTextColor.AQUA, Material.LIGHT_BLUE_CONCRETE, 0);

    private final String symbol;
    private final String label;
    private final NamedTextColor color;
    private final Material guiMaterial;
    private final int points;

    Severity(String symbol, String label, NamedTextColor color, Material guiMaterial, int points) {
        this.symbol = symbol;
        this.label = label;
        this.color = color;
        this.guiMaterial = guiMaterial;
        this.points = points;
    }

    public String symbol() {
        return symbol;
    }

    public String label() {
        return label;
    }

    public NamedTextColor color() {
        return color;
    }

    public Material guiMaterial() {
        return guiMaterial;
    }

    public int points() {
        return points;
    }
}
