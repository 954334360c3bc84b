// Stand-in for the Paper API's org.bukkit.Material: the materials the plug-in names.
package org.bukkit;

import java.util.Locale;

public enum Material {
    ARROW, BARRIER, BEACON, BOOK, CHEST, CLOCK, COMPARATOR, COMPASS, DIAMOND, EMERALD_BLOCK, GOLD_INGOT,
    GOLD_NUGGET, GOLDEN_HOE, GRAY_STAINED_GLASS_PANE, HOPPER, IRON_SWORD, LEVER, LIME_BANNER, NAME_TAG,
    NOTE_BLOCK, OAK_SIGN, PAINTING, PAPER, PLAYER_HEAD, REDSTONE_BLOCK, REPEATER, SHIELD, TNT, WHITE_BANNER,
    WRITABLE_BOOK;

    /** Matches "golden_hoe", "GOLDEN_HOE" or "minecraft:golden_hoe"; null when none matches. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
