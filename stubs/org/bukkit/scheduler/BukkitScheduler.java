// Stand-in for the Paper API's org.bukkit.scheduler.BukkitScheduler: runs tasks on server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs the task on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1, delay), Math.max(1, period));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, currentTick + delay, period);
        tasks.add(t);
        return t;
    }

    /** Advances one tick and runs what is due; tasks scheduled meanwhile wait for a later tick. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled) {
                tasks.remove(t);
            } else if (t.nextRun <= currentTick) {
                if (t.period > 0) {
                    t.nextRun += t.period;
                } else {
                    tasks.remove(t);
                }
                t.task.run();
            }
        }
    }
}
