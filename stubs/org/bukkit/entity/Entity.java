// Stand-in for the Paper API's org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uuid;
    private Location location;
    private boolean valid = true;
    private boolean persistent = true;

    public Entity() {
        this(UUID.randomUUID());
    }

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * This always succeeds and just stores the location, while Paper's teleport can refuse and
     * return false.
     */
    public boolean teleport(Location to) {
        this.location = to;
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
