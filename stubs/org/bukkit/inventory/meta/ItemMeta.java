// Stand-in for the Paper API's org.bukkit.inventory.meta.ItemMeta: name, lore, enchantments,
// glint and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Boolean glint;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    /** Adds the enchantment; above its usual maximum only when told to ignore it. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored here: every level is stored and true is returned, while
        // Paper refuses a level above the maximum unless the flag is set.
        enchants.put(enchantment, level);
        return true;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public void setEnchantmentGlintOverride(Boolean glint) {
        this.glint = glint;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
