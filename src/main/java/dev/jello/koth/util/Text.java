package dev.jello.koth.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** MiniMessage parsing and {@code %key%} placeholders. */
public final class Text {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private Text() {
    }

    public static Component parse(String s) {
        return MINI.deserialize(s);
    }

    /** Placeholders are filled before parsing, so their values may carry tags too. */
    public static Component parse(String s, Map<String, String> ph) {
        return MINI.deserialize(replace(s, ph));
    }

    public static String replace(String s, Map<String, String> ph) {
        for (Map.Entry<String, String> e : ph.entrySet()) {
            s = s.replace("%" + e.getKey() + "%", e.getValue());
        }
        return s;
    }

    /** Short duration: 45 gives "45s", 75 gives "1m 15s", 3725 gives "1h 2m 5s". */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return h + "h " + m + "m " + s + "s";
        }
        return m > 0 ? m + "m " + s + "s" : s + "s";
    }
}
