// Stand-in for the Paper API's org.bukkit.Location: a point in a world.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {

    public int getBlockX() {
        return (int) Math.floor(getX);
    }

    public int getBlockY() {
        return (int) Math.floor(getY);
    }

    public int getBlockZ() {
        return (int) Math.floor(getZ);
    }
}
