// Stand-in for a Paper server's console: starts the stand-in server with the PlaceholderAPI and
// Vault stand-ins and the plug-in that plugin.yml names, ticks 20 times a second and reads one
// action a line from standard input (see the README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class Console {

    private final Server server;
    private long resumeAt;

    private Console(Server server) {
        this.server = server;
    }

    /** A new server with the stand-ins and the plug-in loaded and enabled, its data in the folder. */
    public static Server boot(File dataFolder) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        PluginDescriptionFile own;
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            own = new PluginDescriptionFile(in);
        }
        List<PluginDescriptionFile> all = List.of(
                new PluginDescriptionFile(Map.of("name", "PlaceholderAPI", "version", "stand-in",
                        "main", PlaceholderAPIPlugin.class.getName(), "commands", Map.of("papi", Map.of()))),
                new PluginDescriptionFile(Map.of("name", "Vault", "version", "stand-in", "main", Vault.class.getName())),
                own);
        for (PluginDescriptionFile d : all) {
            server.getPluginManager().enablePlugin(server.load(d, dataFolder));
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(boot(new File(args.length > 0 ? args[0] : "run")));
        System.out.println("[console] Ready. Type a line, or stop.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // the end of input stops the server as well
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            while (System.currentTimeMillis() >= console.resumeAt && !lines.isEmpty()) {
                String line = lines.poll();
                if (line.trim().equals("stop")) {
                    console.server.shutdown();
                    System.out.println("[console] Stopped.");
                    return;
                }
                try {
                    console.handle(line.trim());
                } catch (RuntimeException e) {
                    System.out.println("[console] " + line + ": " + e);
                }
            }
            console.server.tick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            Thread.sleep(Math.max(0, TimeUnit.NANOSECONDS.toMillis(next - System.nanoTime())));
        }
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return p;
    }

    private void handle(String line) {
        String[] a = line.split("\\s+");
        // Apart from stop and slash commands, each line names a test action for a fake player,
        // such as join, click or look; a Paper console has none of these and would report them as
        // unknown commands.
        switch (a[0]) {
            case "" -> {
            }
            case "join" -> System.out.println("[console] " + server.join(a[1]).getName() + " joined the game");
            case "as" -> player(a[1]).performCommand(line.substring(line.indexOf('/') + 1));
            case "move" -> player(a[1]).teleport(new Location(player(a[1]).getWorld(),
                    Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
            case "click-block" -> {
                Player p = player(a[1]);
                server.getPluginManager().callEvent(new PlayerInteractEvent(p,
                        a[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                        p.getInventory().getItem(0), p.getWorld().getBlockAt(
                        Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]))));
            }
            case "click" -> {
                String how = a.length > 3 ? a[3] : "left";
                player(a[1]).click(Integer.parseInt(a[2]), how.endsWith("right"), how.startsWith("shift"));
            }
            case "damage" -> player(a[1]).damage(1);
            case "team" -> {
                Scoreboard main = server.getScoreboardManager().getMainScoreboard();
                Team team = main.getTeam(a[2]) != null ? main.getTeam(a[2]) : main.registerNewTeam(a[2]);
                team.addEntry(a[1]);
            }
            case "look" -> look(player(a[1]));
            // Only the reading of lines pauses for the given seconds, while ticks keep running; a
            // Paper console has no such action.
            case "wait" -> resumeAt = System.currentTimeMillis() + (long) (Double.parseDouble(a[1]) * 1000);
            default -> {
                // A command must start with a slash here, unlike a Paper console, which also runs
                // commands typed without one.
                if (line.startsWith("/")) {
                    server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                } else {
                    System.out.println("[console] Unknown line: " + line);
                }
            }
        }
    }

    private static String text(Component c) {
        return Server.plain(c).replace("\n", " / ");
    }

    /** Prints what the player sees now. */
    private void look(Player p) {
        String n = p.getName() + " sees ";
        for (BossBar bar : p.getBossBars()) {
            System.out.printf("%sboss bar: %s (%.0f%%)%n", n, text(bar.name()), bar.progress() * 100);
        }
        Objective side = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (side != null) {
            System.out.println(n + "sidebar: " + text(side.displayName()));
            side.getScores().entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> {
                        Team t = p.getScoreboard().getEntryTeam(e.getKey());
                        System.out.println("  " + (t == null ? e.getKey() : text(t.prefix())));
                    });
        }
        Inventory menu = p.getOpenInventory();
        if (menu != null) {
            System.out.println(n + "menu: " + text(menu.getTitle()));
        }
        for (int slot = 0; slot < p.getInventory().getSize(); slot++) {
            ItemStack item = p.getInventory().getItem(slot);
            if (item != null) {
                Component name = item.getItemMeta().displayName();
                System.out.println(n + "inventory " + slot + ": " + item.getAmount() + " " + item.getType()
                        + (name == null ? "" : " \"" + text(name) + "\""));
            }
        }
        Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
        System.out.println(n + "balance: " + economy.format(economy.getBalance(p)));
        for (Entity e : p.getWorld().getEntities()) {
            if (e instanceof TextDisplay td) {
                Location l = td.getLocation();
                System.out.printf("%stext display at %.1f %.1f %.1f: %s%n", n, l.getX(), l.getY(), l.getZ(), text(td.text()));
            }
        }
        System.out.println(n + "particles in the last second: " + p.getWorld().particlesLastSecond());
    }
}
