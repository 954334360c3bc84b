/*
 * Holds one reward tier's trigger settings and payouts, and converts it to and from a
 * configuration section. Reward keeps the trigger (placement rank or minimum share), a firing
 * chance and money, plus ordered lists of commands, messages and items; the setters clamp numeric
 * values into range. save writes every scalar and list key, and load reads them back with defaults
 * for missing keys. Items are stored as nested RewardItem maps and are built into ItemStacks with
 * display name, lore and enchantments when granted.
 */
package dev.jello.koth.reward;

import dev.jello.koth.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A reward tier. Two trigger types:
 *
 * <ul>
 *   <li>{@code PLACEMENT} — granted to whoever/whatever finished in a given place (1st, 2nd, ...).</li>
 *   <li>{@code PERCENTAGE} — granted to everyone/every team whose capture share meets a threshold.</li>
 * </ul>
 *
 * Both types can apply a <em>chance</em> (0–100%) so a tier only fires probabilistically.
 */
public final class Reward {

    public enum Type { PLACEMENT, PERCENTAGE }

    private Type type = Type.PLACEMENT;

    /** Placement: 1 = first place, 2 = second, ... */
    private int place = 1;
    /** Percentage: minimum capture share (0–100) required to qualify. */
    private double minPercent = 50.0;
    /** Probability (0–100) the reward fires for each qualifying winner. */
    private double chance = 100.0;
    /** Money granted to the winner (0 = none). */
    private double money = 0.0;

    /**
     * Getters return these same lists, so callers edit a tier by mutating them directly; the
     * fields are never reassigned.
     */
    private final List<String> commands = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<RewardItem> items = new ArrayList<>();

    public Type getType() { return type; }
    public void setType(Type t) { this.type = t; }
    public int getPlace() { return place; }
    /**
     * Setters clamp: a place below 1 becomes 1, percent and chance are pinned to 0–100, and
     * negative money becomes 0.
     */
    public void setPlace(int p) { this.place = Math.max(1, p); }
    public double getMinPercent() { return minPercent; }
    public void setMinPercent(double p) { this.minPercent = Math.max(0, Math.min(100, p)); }
    public double getChance() { return chance; }
    public void setChance(double c) { this.chance = Math.max(0, Math.min(100, c)); }
    public double getMoney() { return money; }
    public void setMoney(double m) { this.money = Math.max(0, m); }
    public List<String> getCommands() { return commands; }
    public List<String> getMessages() { return messages; }
    public List<RewardItem> getItems() { return items; }

    /** Short human-readable summary for listings. */
    public String describe() {
        String base;
        // Money is appended only when positive and chance only when below 100, so a default tier
        // reads "Placement #1"; place 2, money 100 and chance 50 gives "Placement #2 +$100.0
        // (50.0%)" because doubles print with a decimal.
        String money = this.money > 0 ? " +$" + this.money : "";
        if (type == Type.PLACEMENT) {
            base = "Placement #" + place;
            return base + money + (chance < 100 ? " (" + chance + "%)" : "");
        }
        base = "Share ≥ " + minPercent + "%";
        return base + money + (chance < 100 ? " (" + chance + "%)" : "");
    }

    // --- persistence ---

    public void save(ConfigurationSection s) {
        s.set("type", type.name());
        s.set("place", place);
        s.set("min-percent", minPercent);
        s.set("chance", chance);
        s.set("money", money);
        s.set("commands", commands);
        s.set("messages", messages);
        // The items key is written only when there are items, as a list of plain maps; load treats
        // an absent key as no items.
        if (!items.isEmpty()) {
            List<Map<String, Object>> serialized = new ArrayList<>();
            for (RewardItem it : items) serialized.add(it.serialize());
            s.set("items", serialized);
        }
    }

    @SuppressWarnings("unchecked")
    public static Reward load(ConfigurationSection s) {
        Reward r = new Reward();
        try {
            // Type names are matched case-insensitively, and an unknown name falls back to
            // PLACEMENT instead of failing the whole load.
            r.type = Type.valueOf(s.getString("type", "PLACEMENT").toUpperCase());
        } catch (IllegalArgumentException e) {
            r.type = Type.PLACEMENT;
        }
        r.place = s.getInt("place", 1);
        r.minPercent = s.getDouble("min-percent", 50.0);
        r.chance = s.getDouble("chance", 100.0);
        r.money = s.getDouble("money", 0.0);
        // getStringList yields an empty list for a missing key, so absent commands or messages
        // load as empty lists.
        r.commands.addAll(s.getStringList("commands"));
        r.messages.addAll(s.getStringList("messages"));

        List<?> rawItems = s.getList("items");
        if (rawItems != null) {
            for (Object o : rawItems) {
                // Entries that are not maps are skipped; each map is read by
                // RewardItem.deserialize.
                if (o instanceof Map<?, ?>) {
                    RewardItem it = RewardItem.deserialize((Map<String, Object>) o);
                    if (it != null) r.items.add(it);
                }
            }
        }
        return r;
    }

    /** A single reward item with optional name, lore, and enchantments. */
    public static final class RewardItem {
        public Material material = Material.DIAMOND;
        public int amount = 1;
        public String name; // may be null
        public List<String> lore = new ArrayList<>();
        public Map<String, Integer> enchants = new HashMap<>();

        public ItemStack toItemStack() {
            // The amount is raised to at least 1 here, so a stored 0 or negative amount still
            // yields a single item.
            ItemStack stack = new ItemStack(material, Math.max(1, amount));
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                if (name != null) meta.displayName(Text.parse(name));
                if (lore != null && !lore.isEmpty()) {
                    List<Component> l = new ArrayList<>();
                    for (String line : lore) l.add(Text.parse(line));
                    meta.lore(l);
                }
                // Unknown enchantment keys are skipped, and the true flag lets levels exceed the
                // enchantment's normal maximum.
                for (Map.Entry<String, Integer> e : enchants.entrySet()) {
                    Enchantment ench = matchEnchant(e.getKey());
                    if (ench != null) meta.addEnchant(ench, e.getValue(), true);
                }
                stack.setItemMeta(meta);
            }
            return stack;
        }

        public Map<String, Object> serialize() {
            // LinkedHashMap keeps material and amount first in the saved output; name, lore and
            // enchants are left out when unset or empty.
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("material", material.name());
            m.put("amount", amount);
            if (name != null) m.put("name", name);
            if (lore != null && !lore.isEmpty()) m.put("lore", lore);
            if (!enchants.isEmpty()) m.put("enchants", enchants);
            return m;
        }

        public static RewardItem deserialize(Map<String, Object> m) {
            RewardItem it = new RewardItem();
            try {
                // Material names match case-insensitively, and an unknown or missing name becomes
                // DIAMOND.
                it.material = Material.valueOf(String.valueOf(m.getOrDefault("material", "DIAMOND")).toUpperCase());
            } catch (IllegalArgumentException e) {
                it.material = Material.DIAMOND;
            }
            Object amt = m.get("amount");
            // A missing or non-numeric amount becomes 1, and a fractional number is truncated by
            // intValue.
            it.amount = amt instanceof Number n ? n.intValue() : 1;
            Object nm = m.get("name");
            it.name = nm == null ? null : String.valueOf(nm);
            Object lore = m.get("lore");
            if (lore instanceof List<?> list) {
                for (Object line : list) it.lore.add(String.valueOf(line));
            }
            Object ench = m.get("enchants");
            if (ench instanceof Map<?, ?> em) {
                for (Map.Entry<?, ?> e : em.entrySet()) {
                    // Enchant entries whose level is not a number are dropped; keys are stored as
                    // their string form.
                    if (e.getValue() instanceof Number n) {
                        it.enchants.put(String.valueOf(e.getKey()), n.intValue());
                    }
                }
            }
            return it;
        }

        private static Enchantment matchEnchant(String key) {
            try {
                // Keys resolve in the minecraft namespace after lowercasing, so "SHARPNESS" looks
                // up minecraft:sharpness; a key with characters NamespacedKey rejects throws and
                // yields null, and an unregistered key also yields null.
                NamespacedKey nk = NamespacedKey.minecraft(key.toLowerCase());
                return Registry.ENCHANTMENT.get(nk);
            } catch (Exception ex) {
                return null;
            }
        }
    }
}
