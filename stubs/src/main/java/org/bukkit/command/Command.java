package org.bukkit.command;

/** Stand-in for Bukkit's Command: a named command with the permission it needs. */
public abstract class Command {

    private final String name;
    private final String permission;

    protected Command(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }
}
