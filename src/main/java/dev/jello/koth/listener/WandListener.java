/*
 * Hands out a tagged wand item and records two corner blocks from clicks with it. createWand
 * builds the item from config and stores a byte under the plugin's "wand" key, and onInteract only
 * reacts to items carrying that key, so look-alike items are ignored. Left clicks write slot 0 and
 * right clicks write slot 1 of a two-slot Location array kept per player in the plugin's shared
 * selection map.
 */
package dev.jello.koth.listener;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.config.Messages;
import dev.jello.koth.util.ItemBuilder;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class WandListener implements Listener {

    private final JelloKoth plugin;
    private final NamespacedKey wandKey;

    public WandListener(JelloKoth plugin) {
        this.plugin = plugin;
        this.wandKey = new NamespacedKey(plugin, "wand");
    }

    public ItemStack createWand() {
        Material material = Material.matchMaterial(plugin.getConfig().getString("wand.material", "GOLDEN_HOE"));
        // An unknown material name in config falls back to a golden hoe.
        if (material == null) material = Material.GOLDEN_HOE;
        String name = plugin.getConfig().getString("wand.name", "<gold>KOTH Wand</gold>");
        List<String> lore = plugin.getConfig().getStringList("wand.lore");
        ItemStack item = new ItemBuilder(material).name(name).lore(lore).glow(true).build();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // This tag alone identifies the wand; name, lore and material are never compared.
            meta.getPersistentDataContainer().set(wandKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    private boolean isWand(ItemStack item) {
        // Only the key's presence is checked, not its stored value.
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(wandKey, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack inHand = event.getItem();
        if (!isWand(inHand)) return;
        Block block = event.getClickedBlock();
        // Clicks on air have no block and are ignored.
        if (block == null) return;
        // Players without permission use the item normally, since the event is returned from
        // before being cancelled.
        if (!player.hasPermission("jellokoth.wand")) return;

        Action action = event.getAction();
        // Created on first use and reused afterwards; a corner stays null until its click happens,
        // and other actions still create the array.
        Location[] selection = plugin.getWandSelections()
                .computeIfAbsent(player.getUniqueId(), k -> new Location[2]);

        if (action == Action.LEFT_CLICK_BLOCK) {
            // Cancelling keeps the click from having its usual effect on the block; the
            // right-click branch does the same.
            event.setCancelled(true);
            selection[0] = block.getLocation();
            plugin.getMessages().send(player, "wand.pos1",
                    Messages.ph("x", String.valueOf(block.getX()),
                            "y", String.valueOf(block.getY()),
                            "z", String.valueOf(block.getZ())));
        } else if (action == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            selection[1] = block.getLocation();
            plugin.getMessages().send(player, "wand.pos2",
                    Messages.ph("x", String.valueOf(block.getX()),
                            "y", String.valueOf(block.getY()),
                            "z", String.valueOf(block.getZ())));
        }
    }
}
