// Stand-in for the Paper API's org.bukkit.block.Block: a block position in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public record Block(World getWorld, int getX, int getY, int getZ) {

    public Location getLocation() {
        return new Location(getWorld, getX, getY, getZ);
    }
}
