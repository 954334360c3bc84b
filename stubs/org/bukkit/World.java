// Stand-in for the Paper API's org.bukkit.World: keeps its entities and the particles spawned in
// the last second; no blocks or chunks.
package org.bukkit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    /** The tick of every particle spawned in the last second. */
    private final Deque<Long> particleTicks = new ArrayDeque<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** Creates the entity, lets the consumer set it up, then adds it to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        entity.teleport(location);
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        long now = Bukkit.getScheduler().getCurrentTick();
        for (int i = 0; i < count; i++) {
            particleTicks.add(now);
        }
        particlesLastSecond();
    }

    public int particlesLastSecond() {
        long now = Bukkit.getScheduler().getCurrentTick();
        while (!particleTicks.isEmpty() && particleTicks.peekFirst() <= now - 20) {
            particleTicks.pollFirst();
        }
        return particleTicks.size();
    }

    /** There is no ground to lie on: the drop is printed. */
    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.printf("[%s] %d %s dropped at %.0f %.0f %.0f%n", name, item.getAmount(), item.getType(),
                location.getX(), location.getY(), location.getZ());
    }
}
