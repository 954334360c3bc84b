// Stand-in for the Paper API's org.bukkit.event.inventory.InventoryClickEvent: raw slots below the
// menu's size are in the menu, the rest in the player's own inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {

    private final Player who;
    private final Inventory top;
    private final int rawSlot;
    private final boolean right;
    private final boolean shift;

    public InventoryClickEvent(Player who, Inventory top, int rawSlot, boolean right, boolean shift) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
        this.right = right;
        this.shift = shift;
    }

    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return rawSlot < top.getSize() ? top : who.getInventory();
    }

    public int getSlot() {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }

    public boolean isRightClick() {
        return right;
    }

    public boolean isShiftClick() {
        return shift;
    }
}
