// Stand-in for the Paper API's org.bukkit.Registry: lookups by key.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {

    Registry<Enchantment> ENCHANTMENT = key -> Arrays.stream(Enchantment.values())
            .filter(e -> e.getKey().equals(key)).findFirst().orElse(null);

    /** The entry under that key, or null. */
    T get(NamespacedKey key);
}
