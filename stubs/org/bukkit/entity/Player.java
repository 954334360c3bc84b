// Stand-in for the Paper API's org.bukkit.entity.Player: a player of the stand-in server. What it
// gets (chat, titles, action bars, sounds, opened menus) is kept in seen and printed as plain text,
// prefixed with its name.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final Inventory inventory = new Inventory(null, 36, Component.text("Inventory"));
    private Inventory open;
    private Scoreboard scoreboard;
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    /** Permissions set here; every other permission is granted. */
    public final Map<String, Boolean> permissions = new HashMap<>();
    /** Everything the player got, as printed. */
    public final List<String> seen = new ArrayList<>();

    public Player(Server server, UUID uuid, String name, Location location) {
        super(uuid);
        this.server = server;
        this.name = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
        teleport(location);
    }

    private void see(String what) {
        seen.add(what);
        System.out.println(name + ": " + what);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.getOrDefault(permission, true);
    }

    /** Players of the stand-in stay in survival and never die. */
    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public boolean isDead() {
        return false;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The menu the player has open, or null. */
    public Inventory getOpenInventory() {
        // Paper never gives null here: with no menu open it returns the player's own inventory
        // view.
        return open;
    }

    /**
     * This only records the menu and prints its title and named slots; Paper also fires an open
     * event and returns the opened view.
     */
    public void openInventory(Inventory menu) {
        open = menu;
        see("[menu] " + Server.plain(menu.getTitle()));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || meta.displayName() == null || Server.plain(meta.displayName()).isEmpty()) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + slot + ": " + Server.plain(meta.displayName()));
            if (meta.lore() != null) {
                for (Component l : meta.lore()) {
                    line.append(" | ").append(Server.plain(l));
                }
            }
            see(line.toString());
        }
    }

    /** Clicks a slot of the open menu; an uncancelled click picks the item up. */
    public InventoryClickEvent click(int slot, boolean right, boolean shift) {
        Inventory menu = open;
        if (menu == null) {
            throw new IllegalStateException(name + " has no menu open");
        }
        InventoryClickEvent event = server.getPluginManager()
                .callEvent(new InventoryClickEvent(this, menu, slot, right, shift));
        if (!event.isCancelled() && slot < menu.getSize()) {
            menu.setItem(slot, null);
        }
        return event;
    }

    /**
     * The amount is ignored: only the damage event is fired and no health is lost, while Paper's
     * damage lowers the player's health.
     */
    public void damage(double amount) {
        server.getPluginManager().callEvent(new EntityDamageEvent(this));
    }

    public boolean performCommand(String line) {
        return server.dispatchCommand(this, line);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Set<BossBar> getBossBars() {
        return bossBars;
    }

    @Override
    public void showBossBar(BossBar bar) {
        // The bar is only recorded in the set, while Paper shows it to the player.
        bossBars.add(bar);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    @Override
    public void sendMessage(Component message) {
        see(Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        see("[action bar] " + Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        see("[title] " + Server.plain(title.title()) + " / " + Server.plain(title.subtitle()));
    }

    @Override
    public void playSound(Sound sound) {
        // The sound is only printed, while Paper plays it to the player.
        see("[sound] " + sound.name().asString());
    }
}
