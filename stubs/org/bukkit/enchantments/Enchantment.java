// Stand-in for the Paper API's org.bukkit.enchantments.Enchantment: a few enchantments.
package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS, PROTECTION, EFFICIENCY, UNBREAKING, MENDING;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
