// Stand-in for the Paper API's org.bukkit.plugin.PluginDescriptionFile: what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Checks nothing, unlike Bukkit, which rejects a plugin.yml lacking name, version or main.
     */
    public PluginDescriptionFile(InputStream pluginYml) {
        this(new Yaml().<Map<String, Object>>load(pluginYml));
    }

    public String getName() {
        return String.valueOf(values.get("name"));
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    public String getMain() {
        return String.valueOf(values.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("commands", Map.of());
    }
}
