package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

/** Stand-in for Bukkit's Plugin. */
public interface Plugin {

    PluginMeta getPluginMeta();
}
