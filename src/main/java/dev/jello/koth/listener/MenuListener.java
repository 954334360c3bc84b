package dev.jello.koth.listener;

import dev.jello.koth.gui.Menu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Runs the handler of the clicked menu button. */
public final class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        // Every click is cancelled, in the menu or in the player's own inventory below it, so no
        // item moves in or out.
        event.setCancelled(true);
        if (event.getClickedInventory() == menu.getInventory()) {
            menu.click(event);
        }
    }
}
