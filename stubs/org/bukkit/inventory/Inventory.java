// Stand-in for the Paper API's org.bukkit.inventory.Inventory: slots, a holder and a title.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Puts each stack in the first empty slot; gives back, by argument index, what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> overflow = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                overflow.put(i, stacks[i]);
            } else {
                items[slot] = stacks[i];
            }
        }
        return overflow;
    }

    private int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }
}
