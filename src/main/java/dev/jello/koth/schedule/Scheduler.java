package dev.jello.koth.schedule;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.config.Messages;
import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothManager;
import dev.jello.koth.koth.SessionManager;
import dev.jello.koth.util.Text;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Drives automatic starts. Runs a once-a-second tick that handles warnings plus three
 * scheduling styles (stacked together):
 * <ul>
 *   <li>{@code INTERVAL} — fire when an interval elapses after the last run.</li>
 *   <li>{@code TIMES} — fire at specific server wall-clock times (HH:mm).</li>
 *   <li>global <b>random rotation</b> — every fixed duration, pick a random located KOTH
 *       and start it. A warning is broadcast before the rotation pick.</li>
 * </ul>
 */
public final class Scheduler {

    private final JelloKoth plugin;
    private final KothManager koths;
    private final SessionManager sessions;

    private BukkitTask task;

    /** Per-KOTH next-run epoch (millis) for INTERVAL mode. */
    private final Map<String, Long> nextIntervalRun = new HashMap<>();
    /** Per-KOTH last fired epoch minute for TIMES mode, to avoid double-firing. */
    private final Map<String, Long> lastFiredMinute = new HashMap<>();
    /** Per-KOTH last warned second (epochSecond) — prevents repeat warnings on the same tick. */
    private final Map<String, Long> lastWarnSecond = new HashMap<>();

    /** Random-rotation: next epoch-millis to pick a KOTH; 0 = not yet scheduled. */
    private long nextRandomRun = 0L;
    /** Random-rotation: last second we warned about; -1 = none. */
    private long lastRandomWarnSecond = -1L;
    /** Random-rotation: the KOTH the last warning announced; null = none. */
    private Koth randomPick;

    public Scheduler(JelloKoth plugin, KothManager koths, SessionManager sessions) {
        this.plugin = plugin;
        this.koths = koths;
        this.sessions = sessions;
    }

    public void start() {
        boolean perKoth = plugin.getConfig().getBoolean("scheduler.enabled", true);
        boolean random = plugin.getConfig().getBoolean("random-rotation.enabled", false);
        // With both styles off, no task is scheduled; reload() cancels any task and calls this
        // again.
        if (!perKoth && !random) return;

        // Bootstrap interval timers so the first run waits one full interval after boot.
        long now = System.currentTimeMillis();
        for (Koth k : koths.all()) {
            if (k.getScheduleMode() == Koth.ScheduleMode.INTERVAL) {
                // The first INTERVAL run is one full interval after boot or reload, not
                // immediately.
                nextIntervalRun.put(k.getId(), now + k.getIntervalSeconds() * 1000L);
            }
        }
        if (random) {
            nextRandomRun = now + randomIntervalSeconds() * 1000L;
        }
        // 20 ticks is one second at normal tick rate; the first tick also waits one second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    private long randomIntervalSeconds() {
        // A positive interval-seconds takes precedence; otherwise hours are converted, for example
        // 0.5 becomes 1800 s and the default 3.0 becomes 10800 s.
        long secs = plugin.getConfig().getLong("random-rotation.interval-seconds", 0L);
        if (secs <= 0) {
            double hours = plugin.getConfig().getDouble("random-rotation.interval-hours", 3.0);
            secs = (long) Math.max(60, hours * 3600.0);
        }
        // The floor of 60 s also applies to interval-seconds, so 10 becomes 60.
        return Math.max(60, secs);
    }

    public void reload() {
        nextIntervalRun.clear();
        lastFiredMinute.clear();
        lastWarnSecond.clear();
        nextRandomRun = 0L;
        lastRandomWarnSecond = -1L;
        randomPick = null;
        if (task != null) {
            task.cancel();
            task = null;
        }
        start();
    }

    public void shutdown() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        long nowMillis = System.currentTimeMillis();
        long nowSec = nowMillis / 1000L;
        int warn = plugin.getConfig().getInt("scheduler.warn-seconds", 60);
        boolean perKoth = plugin.getConfig().getBoolean("scheduler.enabled", true);

        if (perKoth) {
            for (Koth koth : koths.all()) {
                if (koth.getScheduleMode() == Koth.ScheduleMode.MANUAL) continue;
                if (!koth.hasRegion()) continue;
                // A running KOTH is skipped before its deadline check. An INTERVAL deadline that
                // passes mid-session therefore fires on the first tick after the session ends.
                if (sessions.isRunning(koth)) continue;

                long secondsUntil = secondsUntilStart(koth, nowMillis);

                // Warning broadcast, fired at most once per second when the warn mark is reached.
                if (warn > 0 && secondsUntil == warn) {
                    Long lastWarn = lastWarnSecond.get(koth.getId());
                    if (lastWarn == null || lastWarn != nowSec) {
                        lastWarnSecond.put(koth.getId(), nowSec);
                        broadcastWarn(koth, warn);
                    }
                }

                if (koth.getScheduleMode() == Koth.ScheduleMode.INTERVAL) {
                    Long next = nextIntervalRun.get(koth.getId());
                    // A KOTH added or switched to INTERVAL after start() gets its first deadline
                    // here, one interval out, without firing.
                    if (next == null) {
                        nextIntervalRun.put(koth.getId(), nowMillis + koth.getIntervalSeconds() * 1000L);
                        continue;
                    }
                    if (nowMillis >= next) {
                        sessions.start(koth);
                        // The next run is measured from the actual start time, so a late tick
                        // shifts all later runs.
                        nextIntervalRun.put(koth.getId(), nowMillis + koth.getIntervalSeconds() * 1000L);
                    }
                } else { // TIMES
                    // TIMES entries are compared against server local wall-clock time.
                    LocalDateTime ldt = LocalDateTime.now(ZoneId.systemDefault());
                    long epochMinute = nowSec / 60L;
                    Long lastMin = lastFiredMinute.get(koth.getId());
                    // The tick runs about 60 times per minute; this guard stops the same minute
                    // from starting the KOTH again after the session ends.
                    if (lastMin != null && lastMin == epochMinute) continue;

                    for (String t : koth.getTimes()) {
                        LocalTime parsed = parseTime(t);
                        if (parsed == null) continue;
                        if (parsed.getHour() == ldt.getHour() && parsed.getMinute() == ldt.getMinute()) {
                            lastFiredMinute.put(koth.getId(), epochMinute);
                            sessions.start(koth);
                            // Duplicate or matching entries still cause only one start per minute.
                            break;
                        }
                    }
                }
            }
        }

        // Random rotation: warn, then pick a KOTH and start it when the deadline elapses.
        tickRandomRotation(nowMillis, nowSec);
    }

    /** Drives the random-rotation window. */
    private void tickRandomRotation(long nowMillis, long nowSec) {
        if (!plugin.getConfig().getBoolean("random-rotation.enabled", false)) return;
        // 0 means unscheduled: the first tick only sets a deadline one interval out and does not
        // start anything.
        if (nextRandomRun <= 0) {
            nextRandomRun = nowMillis + randomIntervalSeconds() * 1000L;
            return;
        }
        int warn = plugin.getConfig().getInt("random-rotation.warn-seconds", 60);
        // Integer division floors, and an overdue deadline reads as 0 rather than negative.
        long secsUntil = Math.max(0, (nextRandomRun - nowMillis) / 1000L);
        if (warn > 0 && secsUntil == warn && lastRandomWarnSecond != nowSec) {
            lastRandomWarnSecond = nowSec;
            // Announce a preview pick; it is the one started at the deadline while still eligible.
            Koth preview = pickRandomEligible(true);
            if (preview != null) {
                broadcast("event.random-warn", Messages.ph(
                        "koth", preview.getDisplayName(),
                        "time", Text.formatDuration(warn)));
            }
        }
        if (nowMillis >= nextRandomRun) {
            boolean onlyWhenIdle = plugin.getConfig().getBoolean("random-rotation.only-when-idle", true);
            if (onlyWhenIdle && anyRunning()) {
                // Something is running; postpone instead of skipping this rotation.
                nextRandomRun = nowMillis + 30_000L; // poll again in 30s
                return;
            }
            Koth pick = pickRandomEligible(false);
            if (pick != null) sessions.start(pick);
            // The deadline advances even when no KOTH was eligible, so that cycle is skipped
            // rather than retried.
            nextRandomRun = nowMillis + randomIntervalSeconds() * 1000L;
            // This resets the warn marker and the pick so the next cycle can warn again.
            lastRandomWarnSecond = -1L;
            randomPick = null;
        }
    }

    private boolean anyRunning() {
        for (Koth k : koths.all()) if (sessions.isRunning(k)) return true;
        return false;
    }

    /** Pick a KOTH eligible for random rotation. Skip ones with no region or already running. */
    private Koth pickRandomEligible(boolean previewOnly) {
        List<Koth> eligible = new ArrayList<>();
        for (Koth k : koths.all()) {
            if (!k.hasRegion()) continue;
            if (sessions.isRunning(k)) continue;
            eligible.add(k);
        }
        // Null means no KOTH has a region or all are running; callers must handle it.
        if (eligible.isEmpty()) return null;
        if (!previewOnly && eligible.contains(randomPick)) return randomPick;
        int idx = ThreadLocalRandom.current().nextInt(eligible.size());
        if (previewOnly) randomPick = eligible.get(idx);
        return eligible.get(idx);
    }

    private void broadcast(String path, Map<String, String> ph) {
        // Warnings are the "warn" event, so its notification toggles and display.broadcast apply.
        plugin.getNotificationManager().fire("warn", path, "event-warn", ph);
    }

    /** Seconds remaining before this KOTH's next auto-start, or -1 if it has none. */
    public long secondsUntilStart(Koth koth, long nowMillis) {
        if (koth.getScheduleMode() == Koth.ScheduleMode.INTERVAL) {
            Long next = nextIntervalRun.get(koth.getId());
            // Not yet scheduled reports a full interval, matching what tick() will set.
            if (next == null) return koth.getIntervalSeconds();
            return Math.max(0, (next - nowMillis) / 1000L);
        }
        if (koth.getScheduleMode() == Koth.ScheduleMode.TIMES) {
            LocalDateTime now = LocalDateTime.now(ZoneId.systemDefault());
            long best = Long.MAX_VALUE;
            for (String t : koth.getTimes()) {
                LocalTime parsed = parseTime(t);
                if (parsed == null) continue;
                LocalDateTime candidate = now.toLocalDate().atTime(parsed);
                // A time equal to now counts as tomorrow. For example, at 17:59:30 "18:00" gives
                // 30 s, and at exactly 18:00:00 it gives 86400 s.
                if (!candidate.isAfter(now)) candidate = candidate.plusDays(1);
                long secs = Duration.between(now, candidate).getSeconds();
                best = Math.min(best, secs);
            }
            // -1 means no entry parsed, so nextKoth() ignores this KOTH.
            return best == Long.MAX_VALUE ? -1 : best;
        }
        return -1;
    }

    /** The next KOTH that will auto-start (lowest {@link #secondsUntilStart} among scheduled ones). */
    public Koth nextKoth() {
        long now = System.currentTimeMillis();
        Koth best = null;
        long bestSecs = Long.MAX_VALUE;
        for (Koth k : koths.all()) {
            if (k.getScheduleMode() == Koth.ScheduleMode.MANUAL) continue;
            if (!k.hasRegion()) continue;
            long secs = secondsUntilStart(k, now);
            // On ties, the KOTH that comes first in koths.all() wins.
            if (secs >= 0 && secs < bestSecs) {
                bestSecs = secs;
                best = k;
            }
        }
        return best;
    }

    private void broadcastWarn(Koth koth, int seconds) {
        Map<String, String> ph = Messages.ph("koth", koth.getDisplayName(),
                "time", Text.formatDuration(seconds));
        broadcast("event.warn-soon", ph);
    }

    /** Parses {@code HH:mm}. Returns null on garbage input. */
    private static LocalTime parseTime(String s) {
        if (s == null) return null;
        // Single digits are accepted, so "7:5" becomes 07:05; "24:00" and "12:30:00" are rejected.
        String[] parts = s.trim().split(":");
        if (parts.length != 2) return null;
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = Integer.parseInt(parts[1].trim());
            if (h < 0 || h > 23 || m < 0 || m > 59) return null;
            return LocalTime.of(h, m);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
