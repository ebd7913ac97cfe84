package org.bukkit;

/** Stand-in for Bukkit's OfflinePlayer: a player PlaceholderAPI answers for. */
public interface OfflinePlayer {

    String getName();
}
