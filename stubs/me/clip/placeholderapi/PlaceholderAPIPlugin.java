// Stand-in for the PlaceholderAPI plug-in: present so that others see it, with its
// /papi parse <player> <text> command.
package me.clip.placeholderapi;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // Enabling only empties the expansion registry; the real plug-in also loads its config and
        // expansions.
        PlaceholderAPI.unregisterAll();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage(Component.text("Usage: /papi parse <player> <text>"));
            return true;
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        sender.sendMessage(Component.text(PlaceholderAPI.setPlaceholders(getServer().getOfflinePlayer(args[1]), text)));
        return true;
    }
}
