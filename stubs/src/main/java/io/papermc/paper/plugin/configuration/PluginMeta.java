package io.papermc.paper.plugin.configuration;

/** Stand-in for Paper's PluginMeta: a plugin's name and version from its plugin.yml. */
public interface PluginMeta {

    String getName();

    String getVersion();
}
