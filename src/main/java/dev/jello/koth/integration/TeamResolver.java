package dev.jello.koth.integration;

import dev.jello.koth.JelloKoth;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

/**
 * Resolves which "team" a player belongs to for KOTH capture logic.
 *
 * <p>In team mode the primary source is a PlaceholderAPI expression
 * (default {@code %avteams_team%}), used only when {@code teams.enabled} is
 * true and PlaceholderAPI is present. Players with no placeholder output can
 * fall back to their vanilla scoreboard team. Players still unresolved are
 * treated as free agents:</p>
 * <ul>
 *   <li>{@code allow-soloists: true} (default) - free agents count as their own
 *       one-man "team" and may solo-cap.</li>
 *   <li>{@code allow-soloists: false} - free agents are excluded from capture.</li>
 * </ul>
 *
 * <p>Whether KOTHs are team-captured is decided per-KOTH ({@link dev.jello.koth.koth.Koth}
 * capture mode).</p>
 */
public final class TeamResolver {

    private final JelloKoth plugin;
    /** Display name per resolved key, refreshed on each resolve. */
    private final Map<String, String> displayCache = new HashMap<>();

    public TeamResolver(JelloKoth plugin) {
        this.plugin = plugin;
    }

    private String placeholder() {
        return plugin.getConfig().getString("teams.placeholder", "%avteams_team%");
    }

    private boolean allowSoloists() {
        return plugin.getConfig().getBoolean("teams.allow-soloists", true);
    }

    private boolean scoreboardFallback() {
        return plugin.getConfig().getBoolean("teams.scoreboard-fallback", true);
    }

    /**
     * Resolves a capture key for the given player.
     *
     * @param player   the player
     * @param teamMode whether this KOTH captures team-wise
     * @return the capture key, or {@code null} when the player has no team in
     * team mode and soloists are disabled
     */
    public String resolveKey(Player player, boolean teamMode) {
        // Solo KOTHs ignore teams entirely and key by player uuid.
        if (!teamMode) {
            String key = "p:" + player.getUniqueId();
            displayCache.put(key, player.getName());
            return key;
        }

        // Both conditions are required; teams.enabled defaults to true.
        if (plugin.getConfig().getBoolean("teams.enabled", true) && plugin.hasPlaceholderApi()) {
            String raw = safePapi(player, placeholder());
            String pretty = clean(raw);
            if (pretty != null && !pretty.isEmpty()) {
                // The key is lower-cased so "Red" and "red" share one key, while the display keeps
                // the last-seen casing.
                String key = "t:" + pretty.toLowerCase(Locale.ROOT);
                displayCache.put(key, pretty);
                return key;
            }
        }

        // The scoreboard fallback is reached only in team mode, after the placeholder gave nothing
        // usable.
        if (scoreboardFallback()) {
            Team team = scoreboardTeam(player);
            if (team != null) {
                String pretty = clean(team.getName());
                if (pretty != null && !pretty.isEmpty()) {
                    String key = "t:" + pretty.toLowerCase(Locale.ROOT);
                    displayCache.put(key, pretty);
                    return key;
                }
            }
        }

        // Free agent.
        if (allowSoloists()) {
            // A free agent gets the same key form as a solo player, so it captures alone.
            String key = "p:" + player.getUniqueId();
            displayCache.put(key, player.getName());
            return key;
        }
        // A null key excludes the player from capture.
        return null;
    }

    /** Human readable name for a capture key. */
    public String displayName(String key) {
        if (key == null) {
            return "-";
        }
        String cached = displayCache.get(key);
        if (cached != null && !cached.isEmpty()) {
            return cached;
        }
        if (key.startsWith("p:")) {
            try {
                // The stored name is null for a player who never joined, hence "-".
                OfflinePlayer op = Bukkit.getOfflinePlayer(UUID.fromString(key.substring(2)));
                return op.getName() == null ? "-" : op.getName();
            } catch (IllegalArgumentException e) {
                return "-";
            }
        }
        // Without a cached display, a team key shows its lower-cased name: "t:red" gives "red".
        return key.startsWith("t:") ? key.substring(2) : key;
    }

    /** Online uuids currently resolving to a capture key. */
    public Set<UUID> onlineMembers(String key, boolean teamMode) {
        Set<UUID> out = new HashSet<>();
        if (key == null) {
            return out;
        }
        if (key.startsWith("p:")) {
            try {
                out.add(UUID.fromString(key.substring(2)));
            } catch (IllegalArgumentException ignored) {
                // malformed key
            }
            return out;
        }
        // Team key: scan online players.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Each online player is re-resolved on every call, which also refreshes displayCache.
            // With teamMode false only "p:" keys come back, so a team key matches nobody.
            String pk = resolveKey(p, teamMode);
            if (key.equals(pk)) {
                out.add(p.getUniqueId());
            }
        }
        return out;
    }

    // ----------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------

    private String safePapi(Player player, String text) {
        try {
            // Throwable is caught so that errors from a third-party expansion are contained as
            // well.
            return PlaceholderAPI.setPlaceholders(player, text);
        } catch (Throwable t) {
            // Never let a broken expansion hard-fail capture.
            return null;
        }
    }

    private Team scoreboardTeam(Player player) {
        try {
            // The player's own scoreboard is checked before the main scoreboard. Entries are
            // looked up by player name.
            if (player.getScoreboard() != null) {
                Team t = player.getScoreboard().getEntryTeam(player.getName());
                if (t != null) {
                    return t;
                }
            }
            return Bukkit.getScoreboardManager() == null
                    ? null
                    : Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
        } catch (Throwable t) {
            return null;
        }
    }

    /** Strips color/format codes + brackets so the team name is a stable key. */
    private String clean(String raw) {
        if (raw == null) {
            return null;
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            return null;
        }
        // Unresolved placeholder text.
        if (s.startsWith("%") && s.endsWith("%")) {
            return null;
        }
        // Example: "&c[Red]" becomes "[Red]" here, and "Red" after the bracket step.
        s = s.replaceAll("(?i)[§&][0-9a-fk-or]", "");
        // Example: "<red>Red</red>" becomes "Red".
        s = s.replaceAll("<[^>]+>", "");      // Adventure-style tags
        s = s.replaceAll("[\\[\\]]", "");
        s = s.trim();
        return s.isEmpty() ? null : s;
    }
}
