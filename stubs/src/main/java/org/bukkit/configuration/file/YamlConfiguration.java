package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's YamlConfiguration, read through snakeyaml. */
public class YamlConfiguration extends FileConfiguration {

    /** A missing or invalid file gives an empty configuration; an invalid one is reported. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try (InputStream in = new FileInputStream(file)) {
            if (new Yaml().load(in) instanceof Map<?, ?> map) {
                config.root = map;
            }
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
