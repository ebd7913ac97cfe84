package org.bukkit;

/** Stand-in for Bukkit's Material: only the item types ServerAudit shows. */
public enum Material {
    BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    NETHER_STAR,
    LIME_DYE,
    RED_CONCRETE,
    ORANGE_CONCRETE,
    YELLOW_CONCRETE,
    LIME_CONCRETE,
    LIGHT_BLUE_CONCRETE
}
