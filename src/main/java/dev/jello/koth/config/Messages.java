package dev.jello.koth.config;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.util.Text;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player-facing texts from {@code messages.yml}, written from the jar's copy on first start.
 * Texts are MiniMessage with {@code %key%} placeholders.
 */
public final class Messages {

    private final YamlConfiguration file;

    public Messages(JelloKoth plugin) {
        plugin.saveResource("messages.yml", false);
        this.file = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    /** The text at the path, or "" when it is missing. */
    public String raw(String path) {
        return file.getString(path, "");
    }

    /** Sends the text with its placeholders filled; an empty text sends nothing. */
    public void send(CommandSender to, String path, Map<String, String> ph) {
        String text = raw(path);
        if (!text.isEmpty()) {
            to.sendMessage(Text.parse(text, ph));
        }
    }

    /** Placeholder map from key, value pairs: ph("koth", name, "time", t). */
    public static Map<String, String> ph(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
