/*
 * Sends one event notice through chat, title, action bar, sound and console commands, each
 * switched on or off under notifications.<eventKey>. The caller supplies the chat message path, a
 * sound key and one placeholder map used by every channel.
 */
package dev.jello.koth.notify;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.config.Messages;
import dev.jello.koth.display.DisplayManager;
import dev.jello.koth.util.Text;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class NotificationManager {

    private final JelloKoth plugin;
    private final Messages messages;
    private final DisplayManager displays;

    public NotificationManager(JelloKoth plugin, Messages messages, DisplayManager displays) {
        this.plugin = plugin;
        this.messages = messages;
        this.displays = displays;
    }

    public void fire(String eventKey, String chatPath, String soundKey, Map<String, String> ph) {
        String base = "notifications." + eventKey + ".";
        // Defaults leave chat and sound on and title and action bar off.
        boolean chat = plugin.getConfig().getBoolean(base + "chat", true);
        boolean title = plugin.getConfig().getBoolean(base + "title", false);
        boolean actionbar = plugin.getConfig().getBoolean(base + "actionbar", false);
        boolean sound = plugin.getConfig().getBoolean(base + "sound", true);
        List<String> commands = plugin.getConfig().getStringList(base + "commands");

        List<String> worlds = plugin.getConfig().getStringList("display.broadcast.worlds");
        boolean broadcastEnabled = plugin.getConfig().getBoolean("display.broadcast.enabled", true);

        for (Player p : Bukkit.getOnlinePlayers()) {
            // An empty world list means every world. Otherwise only players in listed worlds get
            // chat, titles and action bars; the sound and commands further down are not filtered
            // by this.
            if (!worlds.isEmpty() && !worlds.contains(p.getWorld().getName())) continue;

            // Chat also needs broadcasting enabled, while titles and action bars ignore that
            // switch.
            if (chat && broadcastEnabled) {
                messages.send(p, chatPath, ph);
            }
            if (title) {
                // Paths come from the event key, so "win" reads titles.win.title and
                // titles.win.subtitle.
                String mainPath = "titles." + eventKey + ".title";
                String subPath = "titles." + eventKey + ".subtitle";
                Component main = Text.parse(messages.raw(mainPath), ph);
                Component sub = Text.parse(messages.raw(subPath), ph);
                p.showTitle(Title.title(main, sub));
            }
            if (actionbar) {
                Component bar = Text.parse(messages.raw("actionbar." + eventKey), ph);
                p.sendActionBar(bar);
            }
        }

        // A null or empty sound key skips the sound even when sound is on.
        if (sound && soundKey != null && !soundKey.isEmpty()) {
            displays.broadcastSound(soundKey);
        }

        if (!commands.isEmpty()) {
            for (String raw : commands) {
                // Placeholders are filled in now; each command then runs as the console in its own
                // scheduled task on the main thread.
                String run = Text.replace(raw, ph);
                Bukkit.getScheduler().runTask(plugin, () ->
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), run));
            }
        }
    }
}
