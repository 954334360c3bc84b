/*
 * Keeps all player records in memory, keyed by UUID, and rewrites stats.yml from that map on save.
 * Every add method goes through entry, which creates a record on first use and stores the name
 * passed in. Records are read once, in the constructor, from players.<uuid>, and a missing counter
 * defaults to 0. top sorts a copy of the records for a leaderboard by the chosen metric.
 */
package dev.jello.koth.stats;

import dev.jello.koth.JelloKoth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Wins, captures, points and time held per player, persisted to {@code stats.yml}.
 */
public final class StatsManager {

    public enum Metric {
        WINS, CAPTURES, POINTS, TIME
    }

    private final JelloKoth plugin;
    private final File file;
    private final Map<UUID, PlayerStats> stats = new HashMap<>();

    public StatsManager(JelloKoth plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    private PlayerStats entry(UUID uuid, String name) {
        PlayerStats ps = stats.computeIfAbsent(uuid, PlayerStats::new);
        ps.name = name;
        return ps;
    }

    public void addTime(UUID uuid, String name, long seconds) {
        entry(uuid, name).timeHeldSeconds += seconds;
    }

    public void addPoints(UUID uuid, String name, long points) {
        entry(uuid, name).points += points;
    }

    public void addWin(UUID uuid, String name) {
        entry(uuid, name).wins++;
    }

    public void addCapture(UUID uuid, String name) {
        entry(uuid, name).captures++;
    }

    /** The player's record, or null when there is none. */
    public PlayerStats peek(UUID uuid) {
        return stats.get(uuid);
    }

    /** The leaderboard's metric from config.yml, WINS when unset or unknown. */
    public Metric configuredMetric() {
        // Lowercase values work too, so "points" becomes POINTS; any unrecognised name falls back
        // to WINS.
        try {
            return Metric.valueOf(plugin.getConfig().getString("stats.leaderboard-metric", "WINS").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Metric.WINS;
        }
    }

    /** The best n players by the metric, best first. */
    public List<PlayerStats> top(Metric metric, int n) {
        List<PlayerStats> all = new ArrayList<>(stats.values());
        // Sorts a copy, so the map is untouched; players who tie keep whatever order the HashMap
        // yielded.
        all.sort(Comparator.comparingLong((PlayerStats ps) -> ps.valueFor(metric)).reversed());
        // When n exceeds the record count, every record is returned; a negative n makes subList
        // throw.
        return all.subList(0, Math.min(n, all.size()));
    }

    private void load() {
        ConfigurationSection root = YamlConfiguration.loadConfiguration(file).getConfigurationSection("players");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(key);
            // A key that isn't a UUID makes fromString throw, which ends the load there; a missing
            // name is stored as null.
            PlayerStats ps = entry(UUID.fromString(key), s.getString("name", null));
            ps.wins = s.getLong("wins", 0);
            ps.captures = s.getLong("captures", 0);
            ps.points = s.getLong("points", 0);
            ps.timeHeldSeconds = s.getLong("time", 0);
        }
    }

    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        for (PlayerStats ps : stats.values()) {
            // The dotted path nests each player under players, the same layout that load reads
            // back.
            ConfigurationSection s = cfg.createSection("players." + ps.uuid);
            s.set("name", ps.name);
            s.set("wins", ps.wins);
            s.set("captures", ps.captures);
            s.set("points", ps.points);
            s.set("time", ps.timeHeldSeconds);
        }
        try {
            // The whole file is rewritten from memory each time; a failed write is only logged,
            // and the in-memory records stay as they are.
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save stats.yml: " + e.getMessage());
        }
    }
}
