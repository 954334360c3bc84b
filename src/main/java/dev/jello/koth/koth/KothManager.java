/*
 * Keeps every KOTH definition in memory, keyed by lowercased id, and mirrors them in koths.yml in
 * the plugin data folder. The constructor loads the file, and create and delete rewrite the whole
 * file after each successful change. create refuses ids already in use and refuses once the
 * configured limit is reached. New KOTHs get their settings from the "defaults" config section and
 * a set of starter rewards. Every lookup lowercases the id, so "Spawn" and "spawn" name the same
 * KOTH.
 */
package dev.jello.koth.koth;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.reward.Reward;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Registry of KOTH definitions, persisted to {@code koths.yml}.
 */
public final class KothManager {

    private final JelloKoth plugin;
    private final File file;
    /**
     * Insertion order is kept, so all() and the saved file list KOTHs in file and creation order.
     */
    private final Map<String, Koth> koths = new LinkedHashMap<>();

    public KothManager(JelloKoth plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "koths.yml");
        // Loading in the constructor means the registry is filled as soon as the manager exists.
        load();
    }

    public int getMaxKoths() {
        // Clamps "max-koths" to 1..10, e.g. 25 gives 10 and 0 gives 1.
        return Math.min(10, Math.max(1, plugin.getConfig().getInt("max-koths", 10)));
    }

    public Koth get(String id) {
        // A null id gives null instead of failing on toLowerCase.
        return id == null ? null : koths.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean exists(String id) {
        return get(id) != null;
    }

    public List<Koth> all() {
        // Returns a copy, so callers cannot add to or remove from the registry through it.
        return new ArrayList<>(koths.values());
    }

    public int count() {
        return koths.size();
    }

    public boolean atLimit() {
        // Uses >=, so once the count equals the limit no further KOTH can be created.
        return koths.size() >= getMaxKoths();
    }

    /**
     * Creates a new KOTH seeded with defaults, or {@code null} if the id is
     * taken or the limit is hit.
     */
    public Koth create(String id) {
        String key = id.toLowerCase(Locale.ROOT);
        if (koths.containsKey(key) || atLimit()) {
            return null;
        }
        Koth k = new Koth(key);
        // The key is lowercased but the display name keeps the typed case, e.g. "Spawn" becomes id
        // "spawn" shown as "Spawn".
        k.setDisplayName(id);
        ConfigurationSection def = plugin.getConfig().getConfigurationSection("defaults");
        // Without a "defaults" section the capture settings keep Koth's field initialisers: SOLO,
        // zero seconds and false flags.
        if (def != null) {
            try {
                k.setCaptureMode(Koth.CaptureMode.valueOf(def.getString("capture-mode", "SOLO").toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                k.setCaptureMode(Koth.CaptureMode.SOLO);
            }
            // Going through the setters applies their clamps, so a configured 0 capture-seconds
            // becomes 1.
            k.setCaptureSeconds(def.getInt("capture-seconds", 120));
            k.setMaxEmptySeconds(def.getInt("max-empty-seconds", 300));
            k.setKnockoutOnDamage(def.getBoolean("knockout-on-damage", true));
            k.setKnockoutFreezeSeconds(def.getInt("knockout-freeze-seconds", 5));
            k.setPauseWhenContested(def.getBoolean("pause-when-contested", true));
        }
        seedDefaultRewards(k);
        // The KOTH enters the map only after it is fully seeded, and save then writes it to disk.
        koths.put(key, k);
        save();
        return k;
    }

    public boolean delete(String id) {
        // Short-circuits on a null id, and saves only when an entry was actually removed.
        boolean removed = id != null && koths.remove(id.toLowerCase(Locale.ROOT)) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    /**
     * New KOTHs get a starter loadout: first place money + command + message,
     * second place command, and a chance reward for players with at least 25%
     * participation.
     */
    private void seedDefaultRewards(Koth k) {
        Reward first = new Reward();
        first.setType(Reward.Type.PLACEMENT);
        first.setPlace(1);
        first.setMoney(1000.0);
        // "%player%" in commands is left for the reward code to fill in per recipient.
        first.getCommands().add("eco give %player% 10000");
        first.getMessages().add("<green>You won the KOTH! Here's your reward.</green>");

        Reward second = new Reward();
        second.setType(Reward.Type.PLACEMENT);
        second.setPlace(2);
        second.getCommands().add("eco give %player% 5000");

        Reward participation = new Reward();
        participation.setType(Reward.Type.PERCENTAGE);
        // The participation reward targets players at 25 percent or more of the participation and
        // rolls a 50 percent chance.
        participation.setMinPercent(25.0);
        participation.setChance(50.0);
        participation.getCommands().add("eco give %player% 1000");

        k.getRewards().add(first);
        k.getRewards().add(second);
        k.getRewards().add(participation);
    }

    public void load() {
        // Clearing first makes a reload drop KOTHs missing from the file; a missing file or
        // missing "koths" root leaves the registry empty.
        koths.clear();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = cfg.getConfigurationSection("koths");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(key);
            if (s != null) {
                // File keys are lowercased for both the map key and the id, so two keys differing
                // only in case collapse to one, and the later one wins.
                koths.put(key.toLowerCase(Locale.ROOT), Koth.load(key.toLowerCase(Locale.ROOT), s));
            }
        }
    }

    public void save() {
        // The file is rebuilt from a fresh configuration, so anything in koths.yml outside the
        // current KOTHs is not kept.
        YamlConfiguration cfg = new YamlConfiguration();
        ConfigurationSection root = cfg.createSection("koths");
        for (Koth k : koths.values()) {
            k.save(root.createSection(k.getId()));
        }
        try {
            cfg.save(file);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory registry keeps its changes.
            plugin.getLogger().warning("Could not save koths.yml: " + e.getMessage());
        }
    }
}
