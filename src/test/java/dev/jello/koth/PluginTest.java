package dev.jello.koth;

import dev.jello.koth.koth.Koth;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** The plug-in loaded and enabled in the stand-in server, as the console starts it, with Steve online. */
abstract class PluginTest {

    @TempDir
    File dir;
    Server server;
    JelloKoth plugin;
    Player steve;

    @BeforeEach
    void boot() throws Exception {
        server = Console.boot(dir);
        plugin = (JelloKoth) server.getPluginManager().getPlugin("JelloKoth");
        steve = server.join("Steve");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    void seconds(int n) {
        server.tick(20 * n);
    }

    Location at(double x, double y, double z) {
        return new Location(server.getWorld("world"), x, y, z);
    }

    /** A KOTH made with /koth create and setregion, its region 0 63 0 to 4 66 4 around the spawn. */
    Koth koth(String name) {
        steve.performCommand("koth create " + name);
        plugin.getWandSelections().put(steve.getUniqueId(), new Location[] {at(0, 63, 0), at(4, 66, 4)});
        steve.performCommand("koth setregion " + name);
        return plugin.getKothManager().get(name);
    }

    static boolean saw(Player p, String text) {
        return p.seen.stream().anyMatch(s -> s.contains(text));
    }
}
