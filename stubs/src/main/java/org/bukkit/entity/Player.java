package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: an online player, implemented by the stand-in server. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
}
