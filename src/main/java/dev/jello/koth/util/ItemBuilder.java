/*
 * Wraps one ItemStack and its meta so callers can chain name, lore and glint and then call build,
 * which writes the meta back onto the stack. Texts go through MiniMessage, with italics off unless
 * the text itself sets them. build returns the builder's own stack, so calling it twice gives the
 * same object.
 */
package dev.jello.koth.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Builds menu and tool items from MiniMessage names and lore. */
public final class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        // The meta is a separate copy, so nothing set on it reaches the item until build sets it
        // back.
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.displayName(line(name));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    public ItemBuilder lore(List<String> lines) {
        List<Component> lore = new ArrayList<>();
        for (String l : lines) {
            lore.add(line(l));
        }
        meta.lore(lore);
        return this;
    }

    /** An enchantment glint without an enchantment. */
    public ItemBuilder glow(boolean glow) {
        // false leaves any existing glint override as it is rather than clearing it.
        if (glow) {
            meta.setEnchantmentGlintOverride(true);
        }
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }

    // Item texts are italic unless told otherwise.
    private static Component line(String s) {
        return Text.parse(s).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
