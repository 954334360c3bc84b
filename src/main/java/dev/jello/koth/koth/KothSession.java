package dev.jello.koth.koth;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One running (or finished) KOTH event.
 *
 * <p>Capture model: capture keys (see {@link dev.jello.koth.integration.TeamResolver})
 * stand in the zone; a configurable number of <em>active</em> seconds fill the
 * progress bar. Frozen (knocked-out) players contribute nothing, so a group
 * whose present members are all frozen makes no progress. Contested zones stop
 * progress (configurable), empty zones optionally time out.</p>
 */
public final class KothSession {

    public enum State {
        RUNNING, WON, CANCELLED, STOPPED
    }

    private final Koth koth;
    private State state = State.RUNNING;
    private int progressSeconds = 0;
    private int emptySeconds = 0;
    private String holderKey;
    private String holderDisplay = "-";
    private boolean contested;
    /** Winning key, set when state becomes WON, and its display name. */
    private String winnerKey;
    private String winnerDisplay = "-";
    /** Seconds of active capture accumulated per key. */
    private final Map<String, Integer> contribution = new LinkedHashMap<>();
    /** Seconds of active capture accumulated per player. */
    private final Map<UUID, Integer> playerSeconds = new LinkedHashMap<>();
    /** Players seen in the zone for each key. */
    private final Map<String, Set<UUID>> keyMembers = new HashMap<>();
    /** uuid -> epoch millis the player stays frozen until. */
    private final Map<UUID, Long> frozenUntilMillis = new HashMap<>();
    /** Players currently inside the zone. */
    private final Set<UUID> inZone = new HashSet<>();

    public KothSession(Koth koth) {
        this.koth = koth;
    }

    public Koth getKoth() {
        return koth;
    }

    public State getState() {
        return state;
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public int getProgressSeconds() {
        return progressSeconds;
    }

    public int getRemainingSeconds() {
        return Math.max(0, koth.getCaptureSeconds() - progressSeconds);
    }

    public double getProgressPercent() {
        // This value is not clamped: 30 of 120 gives 25.0. getProgressFraction clamps to 0..1.
        return koth.getCaptureSeconds() == 0 ? 0.0 : (progressSeconds * 100.0) / koth.getCaptureSeconds();
    }

    public float getProgressFraction() {
        return koth.getCaptureSeconds() == 0 ? 0f
                : Math.max(0f, Math.min(1f, (float) progressSeconds / koth.getCaptureSeconds()));
    }

    public String getHolderKey() {
        return holderKey;
    }

    public String getHolderDisplay() {
        return holderDisplay;
    }

    public void setHolderDisplay(String s) {
        this.holderDisplay = s == null ? "-" : s;
    }

    public boolean isContested() {
        return contested;
    }

    public String getWinnerKey() {
        return winnerKey;
    }

    public String getWinnerDisplay() {
        return winnerDisplay;
    }

    public void setWinnerDisplay(String s) {
        this.winnerDisplay = s == null ? "-" : s;
    }

    public Map<String, Integer> getContribution() {
        return contribution;
    }

    public Map<UUID, Integer> getPlayerSeconds() {
        return playerSeconds;
    }

    public Set<UUID> getInZone() {
        return inZone;
    }

    /** Members recorded for a key, or an empty set. */
    public Set<UUID> membersOf(String key) {
        // The default set is not stored, so adding to it changes nothing.
        return keyMembers.getOrDefault(key, new HashSet<>());
    }

    // ----------------------------------------------------------------------
    // Frozen players
    // ----------------------------------------------------------------------

    public void freeze(UUID uuid, int seconds) {
        // The 1000L keeps the multiplication in long. Freezing again replaces the earlier
        // deadline.
        frozenUntilMillis.put(uuid, System.currentTimeMillis() + seconds * 1000L);
    }

    public boolean isFrozen(UUID uuid) {
        Long until = frozenUntilMillis.get(uuid);
        // Expired entries stay in the map but read as not frozen.
        return until != null && until > System.currentTimeMillis();
    }

    // ----------------------------------------------------------------------
    // Tick
    // ----------------------------------------------------------------------

    public void stop() {
        this.state = State.STOPPED;
    }

    /**
     * Advances the capture by one second given the current groups of players
     * standing in the zone, keyed by capture key.
     */
    public void tick(Map<String, Set<UUID>> groups) {
        if (state != State.RUNNING) {
            return;
        }
        int distinct = groups.size();
        if (distinct == 0) {
            holderKey = null;
            contested = false;
            emptySeconds++;
            // With max-empty-seconds set to 300, the event is cancelled on the 300th consecutive
            // empty tick. Any occupied tick resets the count.
            if (koth.getMaxEmptySeconds() > 0 && emptySeconds >= koth.getMaxEmptySeconds()) {
                this.state = State.CANCELLED;
            }
            return;
        }
        emptySeconds = 0;

        // Record group membership even when progress is paused by a contest.
        for (Map.Entry<String, Set<UUID>> e : groups.entrySet()) {
            // Membership is recorded before the contest check, so contested seconds still list who
            // was present.
            keyMembers.computeIfAbsent(e.getKey(), k -> new HashSet<>()).addAll(e.getValue());
        }

        // If contests do not pause, progress goes to whichever key the caller's map iterates
        // first.
        if (distinct > 1) {
            contested = true;
            holderKey = null;
            if (koth.isPauseWhenContested()) {
                return; // progress frozen while contested
            }
        } else {
            contested = false;
        }

        Map.Entry<String, Set<UUID>> holding = groups.entrySet().iterator().next();
        String key = holding.getKey();
        Set<UUID> present = holding.getValue();
        // The holder is set even if every present member is frozen.
        holderKey = key;

        // Frozen (knocked out) players cannot progress the capture.
        boolean anyActive = false;
        for (UUID id : present) {
            if (!isFrozen(id)) {
                anyActive = true;
                break;
            }
        }
        // An all-frozen group gains nothing, yet the zone still counts as occupied.
        if (!anyActive) {
            return;
        }

        progressSeconds++;
        // A key gains one second per tick however many members stand in the zone, while each
        // active member gains a second individually. With 3 active players, the key gets +1 and
        // each player gets +1.
        contribution.merge(key, 1, Integer::sum);
        for (UUID id : present) {
            if (!isFrozen(id)) {
                playerSeconds.merge(id, 1, Integer::sum);
            }
        }

        // Only winnerKey is set here; winnerDisplay keeps "-" until setWinnerDisplay is called.
        if (progressSeconds >= koth.getCaptureSeconds()) {
            this.winnerKey = key;
            this.state = State.WON;
        }
    }

    /** Sum of the contribution map (total active seconds across keys). */
    public int totalContribution() {
        // Each progress increment adds exactly one to contribution, so this total equals
        // progressSeconds.
        int total = 0;
        for (int v : contribution.values()) {
            total += v;
        }
        return total;
    }
}
