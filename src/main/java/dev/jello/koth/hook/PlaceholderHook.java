/*
 * A PlaceholderAPI expansion registered under the identifier "jellokoth" that turns placeholder
 * requests into text. onRequest lowercases the params and answers the fixed names from the
 * plugin's KOTH manager, session manager and StatsManager. Names starting with "top_" go to
 * resolveTop, which splits the rest on underscores and reads one ranked entry from
 * StatsManager.top. Any name it cannot match yields null.
 */
package dev.jello.koth.hook;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.stats.PlayerStats;
import dev.jello.koth.stats.StatsManager;
import dev.jello.koth.util.Text;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion exposing KOTH stats. Identifier: {@code %jellokoth_*%}.
 *
 * <p>Placeholders:</p>
 * <ul>
 *   <li>{@code wins}, {@code captures}, {@code points}, {@code time} - the requesting player</li>
 *   <li>{@code top_<field>_<n>} with field {@code name} or {@code value} - configured metric</li>
 *   <li>{@code top_<metric>_<field>_<n>} - specific metric</li>
 *   <li>{@code count} - configured KOTHs, {@code active} - running KOTHs</li>
 * </ul>
 */
public final class PlaceholderHook extends PlaceholderExpansion {

    private final JelloKoth plugin;

    public PlaceholderHook(JelloKoth plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "jellokoth";
    }

    @Override
    public @NotNull String getAuthor() {
        return "JelloKoth";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        StatsManager stats = plugin.getStatsManager();
        // Lowercasing with Locale.ROOT lets "WINS" or "Wins" match the same case, whatever the
        // server locale.
        switch (params.toLowerCase(Locale.ROOT)) {
            case "count":
                return String.valueOf(plugin.getKothManager().count());
            case "active":
                return String.valueOf(plugin.getSessionManager().activeSessions().size());
            case "wins":
            case "captures":
            case "points":
            case "time":
                // There is no player when the placeholder is parsed without a player context, so
                // the per-player stats read as zero.
                if (player == null) {
                    return "0";
                }
                PlayerStats ps = stats.peek(player.getUniqueId());
                if (ps == null) {
                    // If peek finds no stats, the result is zero; "time" still goes through
                    // formatDuration so its output has the same shape as a real value.
                    return params.equalsIgnoreCase("time") ? Text.formatDuration(0L) : "0";
                }
                switch (params.toLowerCase(Locale.ROOT)) {
                    case "wins":
                        return String.valueOf(ps.getWins());
                    case "captures":
                        return String.valueOf(ps.getCaptures());
                    case "points":
                        return String.valueOf(ps.getPoints());
                    // Only "time" can reach this branch, because the outer cases let just four
                    // names in.
                    default:
                        return Text.formatDuration(ps.getTimeHeldSeconds());
                }
            // Unmatched names break out of the switch and are tried as "top_" requests below.
            default:
                break;
        }
        String lower = params.toLowerCase(Locale.ROOT);
        if (lower.startsWith("top_")) {
            // substring(4) drops the "top_" prefix, so "top_points_name_3" becomes
            // "points_name_3".
            return resolveTop(stats, lower.substring(4));
        }
        return null;
    }

    /**
     * Resolves {@code <field>_<n>} or {@code <metric>_<field>_<n>} against the
     * leaderboard.
     */
    private String resolveTop(StatsManager stats, String rest) {
        // Two parts mean field and rank with the configured metric, e.g. "name_1". Three parts
        // mean metric, field and rank, e.g. "points_value_2". Any other count, or a rank that is
        // not a number, returns null.
        String[] parts = rest.split("_");
        StatsManager.Metric metric = stats.configuredMetric();
        String field;
        int rank;
        try {
            if (parts.length == 2) {
                field = parts[0];
                rank = Integer.parseInt(parts[1]);
            } else if (parts.length == 3) {
                // An unknown metric name falls back to the configured metric, so "foo_name_1"
                // reads rank 1 of the configured leaderboard.
                metric = parseMetric(parts[0], metric);
                field = parts[1];
                rank = Integer.parseInt(parts[2]);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Ranks below 1 are rejected here, before top() is asked for that many entries and before
        // rank - 1 is used as an index.
        if (rank < 1) {
            return null;
        }
        List<PlayerStats> top = stats.top(metric, rank);
        // When the board has fewer than rank entries, "value" gives "0" and every other field
        // gives "-". For example, rank 5 on a three-entry board gives "-" for name.
        if (top.size() < rank) {
            return field.equals("value") ? "0" : "-";
        }
        PlayerStats ps = top.get(rank - 1);
        if (field.equals("name")) {
            return ps.getName() == null ? "-" : ps.getName();
        }
        if (field.equals("value")) {
            long v = ps.valueFor(metric);
            // The TIME metric's value is formatted as a duration; every other metric is printed as
            // a plain number.
            return metric == StatsManager.Metric.TIME ? Text.formatDuration(v) : String.valueOf(v);
        }
        return null;
    }

    private StatsManager.Metric parseMetric(String name, StatsManager.Metric fallback) {
        try {
            // valueOf matches enum constant names exactly, so the name is uppercased first; a name
            // that matches no constant goes to the fallback.
            return StatsManager.Metric.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
