package dev.jello.koth.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** A box of whole blocks in one world, bounds inclusive. The world is kept by name. */
public final class Cuboid {

    private final String world;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /** The box spanned by two corner blocks, in either order. */
    public Cuboid(Location a, Location b) {
        this(a.getWorld().getName(),
                Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()),
                Math.min(a.getBlockZ(), b.getBlockZ()), Math.max(a.getBlockX(), b.getBlockX()),
                Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    private Cuboid(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.world = world;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** The world, or null while it isn't loaded. */
    public World getWorld() {
        return Bukkit.getWorld(world);
    }

    public boolean containsPlayer(Player player) {
        Location l = player.getLocation();
        return l.getWorld() != null && l.getWorld().getName().equals(world)
                && l.getBlockX() >= minX && l.getBlockX() <= maxX
                && l.getBlockY() >= minY && l.getBlockY() <= maxY
                && l.getBlockZ() >= minZ && l.getBlockZ() <= maxZ;
    }

    /** The middle of the box, or null while the world isn't loaded. */
    public Location getCenter() {
        World w = getWorld();
        return w == null ? null : new Location(w, (minX + maxX + 1) / 2.0, (minY + maxY + 1) / 2.0,
                (minZ + maxZ + 1) / 2.0);
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getMaxZ() {
        return maxZ;
    }

    public void save(ConfigurationSection s) {
        s.set("world", world);
        s.set("min-x", minX);
        s.set("min-y", minY);
        s.set("min-z", minZ);
        s.set("max-x", maxX);
        s.set("max-y", maxY);
        s.set("max-z", maxZ);
    }

    /** Null for a null section, so a KOTH without a region stays without one. */
    public static Cuboid load(ConfigurationSection s) {
        if (s == null) {
            return null;
        }
        return new Cuboid(s.getString("world", "world"), s.getInt("min-x", 0), s.getInt("min-y", 0),
                s.getInt("min-z", 0), s.getInt("max-x", 0), s.getInt("max-y", 0), s.getInt("max-z", 0));
    }
}
