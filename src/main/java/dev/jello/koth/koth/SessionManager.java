/*
 * Runs KOTH sessions on a repeating server task. start registers a session under its koth id and
 * creates its boss bar and hologram. Each tick gathers eligible players inside the region, groups
 * them by team or player key, advances the session and refreshes its displays and every sidebar. A
 * session ends through the tick, through stop, or when its region disappears; endSession then
 * unregisters it, records stats when enabled, fires the matching notification, pays rewards on a
 * win and saves stats. Nothing advances until startLoop has been called.
 */
package dev.jello.koth.koth;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.config.Messages;
import dev.jello.koth.display.DisplayManager;
import dev.jello.koth.integration.TeamResolver;
import dev.jello.koth.notify.NotificationManager;
import dev.jello.koth.reward.RewardManager;
import dev.jello.koth.stats.StatsManager;
import dev.jello.koth.util.Cuboid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class SessionManager {

    private final JelloKoth plugin;
    private final DisplayManager displays;
    private final RewardManager rewards;
    private final StatsManager stats;
    private final Messages messages;
    private final TeamResolver teams;
    private final NotificationManager notifications;

    /**
     * Keyed by koth id, and a LinkedHashMap so iteration follows start order; sessionFor's
     * fallback is therefore the earliest-started running session.
     */
    private final Map<String, KothSession> active = new LinkedHashMap<>();
    /**
     * Null while no loop is scheduled; startLoop checks it so repeated calls never schedule a
     * second timer.
     */
    private BukkitTask task;

    public SessionManager(JelloKoth plugin, DisplayManager displays, RewardManager rewards,
                          StatsManager stats, Messages messages, TeamResolver teams,
                          NotificationManager notifications) {
        this.plugin = plugin;
        this.displays = displays;
        this.rewards = rewards;
        this.stats = stats;
        this.messages = messages;
        this.teams = teams;
        this.notifications = notifications;
    }

    public void startLoop() {
        if (task != null) return;
        // Delay and period are both 20 server ticks, so tick runs nominally once per second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    /**
     * Tears down displays directly without endSession, so sessions still running at shutdown
     * record no stats, rewards or notifications.
     */
    public void shutdown() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Iterates over a copy so that the display calls run against a fixed list of sessions.
        for (KothSession session : new ArrayList<>(active.values())) {
            displays.removeBossBar(session);
            displays.removeHologram(session);
        }
        active.clear();
        displays.clearAllSidebars();
    }

    public boolean isRunning(Koth koth) {
        KothSession s = active.get(koth.getId());
        return s != null && s.isRunning();
    }

    public KothSession getSession(Koth koth) {
        return active.get(koth.getId());
    }

    public List<KothSession> activeSessions() {
        return new ArrayList<>(active.values());
    }

    public StartResult start(Koth koth) {
        // The region check comes first, so a koth without a region reports NO_REGION even while it
        // has a running session.
        if (!koth.hasRegion()) return StartResult.NO_REGION;
        if (isRunning(koth)) return StartResult.ALREADY_RUNNING;
        KothSession session = new KothSession(koth);
        // put replaces any leftover session under the same id that is no longer running.
        active.put(koth.getId(), session);
        displays.createBossBar(session);
        displays.createHologram(session);
        notifications.fire("start", "event.started", "event-start", Messages.ph("koth", koth.getDisplayName()));
        return StartResult.STARTED;
    }

    public enum StartResult { STARTED, NO_REGION, ALREADY_RUNNING }

    public boolean stop(Koth koth) {
        KothSession session = active.get(koth.getId());
        // Returns false for a missing session or one that has already finished, so nothing is
        // ended twice.
        if (session == null || !session.isRunning()) return false;
        // stop runs before endSession so the state that endSession switches on reflects the stop.
        session.stop();
        endSession(session);
        return true;
    }

    private void tick() {
        // Iterates over a copy because endSession removes entries from active; looping over active
        // directly would throw ConcurrentModificationException.
        for (KothSession session : new ArrayList<>(active.values())) {
            if (!session.isRunning()) continue;
            Koth koth = session.getKoth();
            Cuboid region = koth.getRegion();
            // A region removed during a running event ends the session at once instead of scanning
            // players.
            if (region == null) {
                session.stop();
                endSession(session);
                continue;
            }

            Set<Player> inside = new HashSet<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Spectators and dead players never count as inside, even when standing in the
                // region.
                if (p.getGameMode() == GameMode.SPECTATOR || p.isDead()) continue;
                if (region.containsPlayer(p)) inside.add(p);
            }

            // Enter and exit messages use the full inside set, so players the resolver gives no
            // key still get them.
            handleEnterExit(session, inside);

            boolean teamMode = session.getKoth().isTeamMode();
            Map<String, Set<UUID>> groups = new LinkedHashMap<>();
            for (Player p : inside) {
                String key = teams.resolveKey(p, teamMode);
                // Players without a key are left out of capture. Example: in team mode, two
                // players of team A and one of team B inside give groups {A: {p1, p2}, B: {p3}}.
                if (key == null) continue;
                groups.computeIfAbsent(key, k -> new HashSet<>()).add(p.getUniqueId());
            }

            session.tick(groups);
            // Display names are re-resolved every tick, so renamed teams show up while the event
            // runs.
            session.setHolderDisplay(teams.displayName(session.getHolderKey()));
            if (session.getWinnerKey() != null) {
                session.setWinnerDisplay(teams.displayName(session.getWinnerKey()));
            }

            displays.updateBossBar(session);
            displays.updateHologram(session);
            displays.drawBorder(session);

            // session.tick may have finished the session; displays are updated first so its last
            // state is drawn before removal.
            if (!session.isRunning()) endSession(session);
        }

        // Runs once per tick after all sessions, covering players who are outside every region
        // too.
        updateAllSidebars();
    }

    /**
     * Diffs this tick's players against the session's in-zone set and rewrites that set in place.
     * Example: previous {A, B}, now {B, C}: C gets the enter message, A gets the exit message if
     * online, and the set becomes {B, C}.
     */
    private void handleEnterExit(KothSession session, Set<Player> inside) {
        Set<UUID> now = new HashSet<>();
        for (Player p : inside) now.add(p.getUniqueId());
        Set<UUID> previous = session.getInZone();

        for (Player p : inside) {
            if (!previous.contains(p.getUniqueId())) {
                messages.send(p, "capture.enter", Messages.ph("koth", session.getKoth().getDisplayName()));
                displays.playSound(p, "zone-enter");
            }
        }
        // Loops over a copy because previous is cleared and refilled right after.
        for (UUID id : new HashSet<>(previous)) {
            if (!now.contains(id)) {
                Player p = Bukkit.getPlayer(id);
                // Offline players get no exit message, yet they are still dropped from the set
                // below.
                if (p != null) {
                    messages.send(p, "capture.exit", Messages.ph("koth", session.getKoth().getDisplayName()));
                    displays.playSound(p, "zone-exit");
                }
            }
        }
        previous.clear();
        previous.addAll(now);
    }

    private void updateAllSidebars() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            KothSession show = sessionFor(p);
            if (show != null) {
                displays.updateSidebar(p, show);
            } else {
                displays.clearSidebar(p);
            }
        }
    }

    // Prefers the running session whose region contains the player, else the first running one.
    private KothSession sessionFor(Player p) {
        KothSession fallback = null;
        for (KothSession s : active.values()) {
            if (!s.isRunning()) continue;
            if (fallback == null) fallback = s;
            Cuboid r = s.getKoth().getRegion();
            if (r != null && r.containsPlayer(p)) return s;
        }
        return fallback;
    }

    private void endSession(KothSession session) {
        // Removed first, so isRunning and sidebars no longer see this session while stats and
        // notifications are handled.
        active.remove(session.getKoth().getId());
        displays.removeBossBar(session);
        displays.removeHologram(session);

        Koth koth = session.getKoth();
        boolean statsOn = plugin.getConfig().getBoolean("stats.enabled", true);

        if (statsOn) {
            // Each player's seconds go in both as time and as points, one point per second.
            for (Map.Entry<UUID, Integer> e : session.getPlayerSeconds().entrySet()) {
                OfflinePlayer op = Bukkit.getOfflinePlayer(e.getKey());
                String name = op.getName() == null ? "?" : op.getName();
                stats.addTime(e.getKey(), name, e.getValue());
                stats.addPoints(e.getKey(), name, e.getValue());
            }
        }

        switch (session.getState()) {
            case WON -> {
                String winnerKey = session.getWinnerKey();
                String sideName = session.getWinnerDisplay();
                boolean teamMode = koth.isTeamMode();
                if (statsOn && winnerKey != null) {
                    // Combines session participants of the winning key with the resolver's online
                    // members; the set keeps anyone in both from being credited twice.
                    Set<UUID> winners = new HashSet<>(session.membersOf(winnerKey));
                    winners.addAll(teams.onlineMembers(winnerKey, teamMode));
                    for (UUID id : winners) {
                        OfflinePlayer op = Bukkit.getOfflinePlayer(id);
                        String n = op.getName() == null ? "?" : op.getName();
                        stats.addWin(id, n);
                        stats.addCapture(id, n);
                    }
                }
                String chatPath = teamMode ? "event.team-won" : "event.won";
                notifications.fire("win", chatPath, "event-win",
                        Messages.ph("player", sideName, "koth", koth.getDisplayName()));
                rewards.distribute(session);
            }
            case CANCELLED -> notifications.fire("cancel", "event.cancelled-empty", "event-cancel",
                    Messages.ph("koth", koth.getDisplayName()));
            case STOPPED -> notifications.fire("stop", "event.stopped", "event-cancel",
                    Messages.ph("koth", koth.getDisplayName()));
            // Any other state fires no notification, but stats are still saved.
            default -> { }
        }

        // Saves once per ended session, even when stats are disabled.
        stats.save();
    }
}
