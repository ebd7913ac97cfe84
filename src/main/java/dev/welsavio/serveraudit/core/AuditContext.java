/*
 * Snapshots the server's root folder, software name, Minecraft version and each loaded plugin's
 * name and version as plain values that the checks can read from another thread.
 */
package dev.welsavio.serveraudit.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** What the checks read of the server, captured on the server thread when a scan starts. */
public record AuditContext(File serverRoot, String software, String minecraftVersion, List<PluginInfo> plugins) {

    public record PluginInfo(String name, String version) {
    }

    public static AuditContext capture() {
        List<PluginInfo> plugins = new ArrayList<>();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            plugins.add(new PluginInfo(plugin.getPluginMeta().getName(), plugin.getPluginMeta().getVersion()));
        }
        // List.copyOf leaves the plugin list unmodifiable for the checks.
        return new AuditContext(Bukkit.getWorldContainer(), Bukkit.getName(), Bukkit.getMinecraftVersion(),
                List.copyOf(plugins));
    }
}
