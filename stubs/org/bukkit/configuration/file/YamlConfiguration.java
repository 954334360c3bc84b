// Stand-in for the Paper API's org.bukkit.configuration.file.YamlConfiguration, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.writeString(file.toPath(), yaml().dump(toMap()), StandardCharsets.UTF_8);
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration cfg = new YamlConfiguration();
        // Malformed YAML throws straight out of SnakeYAML here, while Bukkit logs the error and
        // returns an empty configuration.
        Object root = yaml().load(reader);
        if (root instanceof Map<?, ?> map) {
            cfg.fromMap(map);
        }
        return cfg;
    }

    /** An empty configuration when the file is missing. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // A read error throws here, while Bukkit logs it and returns the empty configuration.
            throw new UncheckedIOException(e);
        }
    }
}
