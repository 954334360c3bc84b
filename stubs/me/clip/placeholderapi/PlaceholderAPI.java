// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI: fills %identifier_params%
// through the registered expansions.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * Expansions sit in one static map here, not in PlaceholderAPI's plug-in, so they outlive each
 * server in the JVM until unregisterAll clears them.
 */
public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();

    private PlaceholderAPI() {
    }

    public static void register(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    public static void unregisterAll() {
        EXPANSIONS.clear();
    }

    /** Unknown placeholders, and those their expansion gives null for, stay as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
