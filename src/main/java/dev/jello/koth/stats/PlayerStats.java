/*
 * Holds one player's counters. StatsManager writes them directly through the package-private
 * fields, and other code reads them through the getters. valueFor maps a leaderboard metric to its
 * counter, with TIME giving the seconds held.
 */
package dev.jello.koth.stats;

import java.util.UUID;

/** One player's KOTH record, with the last name seen. */
public final class PlayerStats {

    final UUID uuid;
    String name;
    long wins;
    long captures;
    long points;
    long timeHeldSeconds;

    PlayerStats(UUID uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public long getWins() {
        return wins;
    }

    public long getCaptures() {
        return captures;
    }

    public long getPoints() {
        return points;
    }

    public long getTimeHeldSeconds() {
        return timeHeldSeconds;
    }

    public long valueFor(StatsManager.Metric metric) {
        return switch (metric) {
            case WINS -> wins;
            case CAPTURES -> captures;
            case POINTS -> points;
            case TIME -> timeHeldSeconds;
        };
    }
}
