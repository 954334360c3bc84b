// Stand-in for the Paper API's org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    final long period;
    long nextRun;
    boolean cancelled;

    BukkitTask(Runnable task, long nextRun, long period) {
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    /**
     * Only sets a flag; Paper's BukkitTask also has isCancelled and getTaskId, which this stub
     * lacks.
     */
    public void cancel() {
        cancelled = true;
    }
}
