// Stand-in for the Paper server (org.bukkit.Server): not a Minecraft server, only a plain host that
// keeps players, worlds, plug-ins, commands, scoreboards, services and a tick scheduler, so that a
// plug-in runs outside the game.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

    private final Map<UUID, Player> online = new LinkedHashMap<>();
    /** Names of every player that joined since the start. */
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server() {
        worlds.put("world", new World("world"));
    }

    public static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    /** Offline-mode id: the same name always gets the same uuid. */
    private static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins with every permission, in world "world" at 0 64 0, in survival. */
    public Player join(String name) {
        Player p = new Player(this, idOf(name), name, new Location(getWorld("world"), 0, 64, 0));
        online.put(p.getUniqueId(), p);
        names.put(p.getUniqueId(), name);
        return p;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayer(String name) {
        return online.get(idOf(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        return p != null ? p : new Offline(id, names.get(id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        return getOfflinePlayer(idOf(name));
    }

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Runs "name args..." through the command that plugin.yml registered under that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + line.trim()));
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Creates the plug-in that the description's main names, with its commands. */
    public JavaPlugin load(PluginDescriptionFile description, File dataFolder) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, dataFolder);
        pluginManager.addPlugin(plugin);
        for (String name : description.getCommands().keySet()) {
            commands.put(name, new PluginCommand(plugin));
        }
        return plugin;
    }

    /** One server tick: 20 make a second. */
    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public void shutdown() {
        pluginManager.disablePlugins();
    }
}
