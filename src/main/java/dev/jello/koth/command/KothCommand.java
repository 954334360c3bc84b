/*
 * Handles /koth for senders holding jellokoth.admin and reports every outcome through message
 * keys. With no argument it opens the main menu, and wand hands out the selection tool. create,
 * setregion and start take a KOTH name as the second argument, which is passed on exactly as
 * typed. Subcommands are matched case-insensitively. The console is turned away from the menu,
 * wand and setregion before any cast to Player happens.
 */
package dev.jello.koth.command;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.config.Messages;
import dev.jello.koth.gui.GuiManager;
import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothManager;
import dev.jello.koth.listener.WandListener;
import dev.jello.koth.util.Cuboid;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * {@code /koth}: the main menu without arguments, else create, wand, setregion and start.
 */
public final class KothCommand implements CommandExecutor {

    private final JelloKoth plugin;
    private final GuiManager gui;
    private final WandListener wand;

    public KothCommand(JelloKoth plugin, GuiManager gui, WandListener wand) {
        this.plugin = plugin;
        this.gui = gui;
        this.wand = wand;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Messages messages = plugin.getMessages();
        // The permission check comes first, so a sender without it only ever sees no-permission,
        // even for a malformed command.
        if (!sender.hasPermission("jellokoth.admin")) {
            messages.send(sender, "command.no-permission", Messages.ph());
            return true;
        }
        // An empty string stands for no arguments so the checks below can treat it as its own
        // case; Locale.ROOT keeps lowercasing independent of the server locale.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // The menu, the wand and the region need a player.
        if ((sub.isEmpty() || sub.equals("wand") || sub.equals("setregion")) && !(sender instanceof Player)) {
            messages.send(sender, "command.players-only", Messages.ph());
            return true;
        }
        if (sub.isEmpty()) {
            gui.openMain((Player) sender);
            return true;
        }
        if (sub.equals("wand")) {
            Player player = (Player) sender;
            // A full inventory drops the wand at the player's feet instead of losing it.
            for (ItemStack left : player.getInventory().addItem(wand.createWand()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), left);
            }
            messages.send(sender, "command.wand-given", Messages.ph());
            return true;
        }
        // Only create, setregion and start get this far with a name; anything else, or one of
        // those without a name such as a bare "/koth start", gets the usage text with the label
        // that was typed.
        if (args.length < 2 || !(sub.equals("create") || sub.equals("setregion") || sub.equals("start"))) {
            messages.send(sender, "command.usage", Messages.ph("label", label));
            return true;
        }

        KothManager koths = plugin.getKothManager();
        String name = args[1];
        if (sub.equals("create")) {
            // create refuses a taken id or a full list with null.
            if (koths.create(name) != null) {
                messages.send(sender, "command.created", Messages.ph("koth", name));
            } else if (koths.exists(name)) {
                messages.send(sender, "command.exists", Messages.ph("koth", name));
            } else {
                messages.send(sender, "command.limit", Messages.ph("max", String.valueOf(koths.getMaxKoths())));
            }
            return true;
        }

        // create is handled above because it must accept names that don't exist yet; setregion and
        // start both need an existing KOTH.
        Koth koth = koths.get(name);
        if (koth == null) {
            messages.send(sender, "command.unknown-koth", Messages.ph("koth", name));
            return true;
        }
        if (sub.equals("setregion")) {
            Location[] sel = plugin.getWandSelections().get(((Player) sender).getUniqueId());
            // Both corners must be set and in the same world, since a Cuboid keeps only the first
            // corner's world name.
            if (sel == null || sel[0] == null || sel[1] == null || sel[0].getWorld() != sel[1].getWorld()) {
                messages.send(sender, "command.no-selection", Messages.ph());
                return true;
            }
            // Corner order doesn't matter: corners (4, 70, 0) and (0, 63, 4) give min x 0 and max
            // y 70.
            koth.setRegion(new Cuboid(sel[0], sel[1]));
            // Written to koths.yml at once rather than only on disable.
            koths.save();
            messages.send(sender, "command.region-set", Messages.ph("koth", koth.getDisplayName()));
            return true;
        }
        // The switch expression has no default, so any new start result fails to compile here
        // until it is given a message key.
        String path = switch (plugin.getSessionManager().start(koth)) {
            case STARTED -> "command.started";
            case NO_REGION -> "command.no-region";
            case ALREADY_RUNNING -> "command.already-running";
        };
        messages.send(sender, path, Messages.ph("koth", koth.getDisplayName()));
        return true;
    }
}
