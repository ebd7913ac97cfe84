package org.bukkit.command;

import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.permissions.PermissionAttachmentInfo;

/** Stand-in for Bukkit's CommandSender, with the Permissible members folded in. */
public interface CommandSender {

    String getName();

    void sendMessage(Component message);

    boolean isOp();

    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
