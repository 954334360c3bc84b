/*
 * Holds one KOTH's settings: its region, capture mode, capture and empty timeouts, knockout and
 * contest rules, schedule and rewards. Setters keep numbers in range and toggle or cycle the enums
 * in place. save writes everything into a ConfigurationSection. The static load reads it back with
 * defaults for missing keys and SOLO or MANUAL for enum names it does not recognise. load assigns
 * fields directly, so the setters' lower bounds apply only to values changed through the setters.
 */
package dev.jello.koth.koth;

import dev.jello.koth.reward.Reward;
import dev.jello.koth.util.Cuboid;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A single KOTH definition: region, capture rules, schedule and rewards.
 *
 * <p>Capture model: capturers stand in the zone; a configurable number of
 * <em>active</em> seconds fill the progress bar. Knocked-out players are
 * frozen for a while. Contest handling and the empty-zone timeout are
 * configurable.</p>
 */
public final class Koth {

    /**
     * cycleScheduleMode steps through these in declaration order, so reordering them changes that
     * cycle.
     */
    public enum ScheduleMode {
        MANUAL, INTERVAL, TIMES
    }

    /**
     * Whether capture is decided per player or per team. Configurable per KOTH.
     */
    public enum CaptureMode {
        SOLO, TEAM
    }

    /**
     * The id is fixed at construction; KothManager uses it as the section key when saving.
     */
    private final String id;
    private String displayName;
    private Cuboid region;
    private CaptureMode captureMode = CaptureMode.SOLO;
    /** Active seconds in the zone required to capture. */
    private int captureSeconds;
    /** Seconds the zone may be empty before the event is cancelled. 0 = never. */
    private int maxEmptySeconds;
    /** Whether damage inside the zone knocks players out. */
    private boolean knockoutOnDamage;
    /** Seconds a knocked-out player is frozen and excluded from capture. */
    private int knockoutFreezeSeconds;
    /** Capture halts (does not drain) while two different teams are inside. */
    private boolean pauseWhenContested;

    private ScheduleMode scheduleMode = ScheduleMode.MANUAL;
    /**
     * When a schedule section exists, load overwrites this from "interval-seconds".
     */
    private int intervalSeconds = 3600;
    private final List<String> times = new ArrayList<>();

    private final List<Reward> rewards = new ArrayList<>();

    public Koth(String id) {
        this.id = id;
        // The display name starts as the id until it is set or loaded.
        this.displayName = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        // A display name set to null falls back to the id.
        return displayName == null ? id : displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public Cuboid getRegion() {
        return region;
    }

    public void setRegion(Cuboid region) {
        this.region = region;
    }

    public boolean hasRegion() {
        return region != null;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode m) {
        this.captureMode = m;
    }

    public boolean isTeamMode() {
        return captureMode == CaptureMode.TEAM;
    }

    public void cycleCaptureMode() {
        // Toggles between the two modes, SOLO to TEAM and TEAM to SOLO.
        this.captureMode = captureMode == CaptureMode.SOLO ? CaptureMode.TEAM : CaptureMode.SOLO;
    }

    public int getCaptureSeconds() {
        return captureSeconds;
    }

    public void setCaptureSeconds(int v) {
        // Clamped to at least 1, e.g. 0 or -5 become 1, so the capture target is never zero
        // through this setter.
        this.captureSeconds = Math.max(1, v);
    }

    public int getMaxEmptySeconds() {
        return maxEmptySeconds;
    }

    public void setMaxEmptySeconds(int v) {
        // Negative values become 0, which means the empty zone never cancels the event.
        this.maxEmptySeconds = Math.max(0, v);
    }

    public boolean isKnockoutOnDamage() {
        return knockoutOnDamage;
    }

    public void setKnockoutOnDamage(boolean v) {
        this.knockoutOnDamage = v;
    }

    public int getKnockoutFreezeSeconds() {
        return knockoutFreezeSeconds;
    }

    public void setKnockoutFreezeSeconds(int v) {
        // Negative freeze durations become 0.
        this.knockoutFreezeSeconds = Math.max(0, v);
    }

    public boolean isPauseWhenContested() {
        return pauseWhenContested;
    }

    public void setPauseWhenContested(boolean v) {
        this.pauseWhenContested = v;
    }

    public ScheduleMode getScheduleMode() {
        return scheduleMode;
    }

    public void setScheduleMode(ScheduleMode m) {
        this.scheduleMode = m;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(int v) {
        // Clamped to at least 30, e.g. 10 becomes 30.
        this.intervalSeconds = Math.max(30, v);
    }

    public List<String> getTimes() {
        // Returns the live list, so callers add or remove times in place and save writes what they
        // left.
        return times;
    }

    public List<Reward> getRewards() {
        // Also the live list; KothManager seeds starter rewards through it.
        return rewards;
    }

    public void cycleScheduleMode() {
        ScheduleMode[] all = ScheduleMode.values();
        // Wraps past the last mode: TIMES has ordinal 2, (2 + 1) % 3 = 0, which gives MANUAL.
        this.scheduleMode = all[(scheduleMode.ordinal() + 1) % all.length];
    }

    // ----------------------------------------------------------------------
    // Persistence
    // ----------------------------------------------------------------------

    public void save(ConfigurationSection s) {
        // The raw field is written; a null name removes the key, and load then falls back to the
        // id.
        s.set("display-name", displayName);
        // With no region the "region" subsection is left out of the saved section.
        if (region != null) {
            region.save(s.createSection("region"));
        }
        s.set("capture-mode", captureMode.name());
        s.set("capture-seconds", captureSeconds);
        s.set("max-empty-seconds", maxEmptySeconds);
        s.set("knockout-on-damage", knockoutOnDamage);
        s.set("knockout-freeze-seconds", knockoutFreezeSeconds);
        s.set("pause-when-contested", pauseWhenContested);

        ConfigurationSection sch = s.createSection("schedule");
        sch.set("mode", scheduleMode.name());
        sch.set("interval-seconds", intervalSeconds);
        sch.set("times", times);

        // Clearing "rewards" first drops any older subtree before the numbered entries are written
        // again.
        s.set("rewards", null);
        ConfigurationSection rew = s.createSection("rewards");
        // Rewards are stored as r0, r1, ... in list order; load reads them back in the section's
        // key order.
        int i = 0;
        for (Reward r : rewards) {
            r.save(rew.createSection("r" + (i++)));
        }
    }

    public static Koth load(String id, ConfigurationSection s) {
        Koth k = new Koth(id);
        k.displayName = s.getString("display-name", id);
        k.region = Cuboid.load(s.getConfigurationSection("region"));
        try {
            // Uppercased before valueOf; a missing key reads as "SOLO", and an unknown name also
            // falls back to SOLO.
            k.captureMode = CaptureMode.valueOf(s.getString("capture-mode", "SOLO").toUpperCase());
        } catch (IllegalArgumentException e) {
            k.captureMode = CaptureMode.SOLO;
        }
        // Defaults for missing keys: 120 seconds to capture, 300 empty seconds, knockout on, 5
        // seconds frozen, pause when contested.
        k.captureSeconds = s.getInt("capture-seconds", 120);
        k.maxEmptySeconds = s.getInt("max-empty-seconds", 300);
        k.knockoutOnDamage = s.getBoolean("knockout-on-damage", true);
        k.knockoutFreezeSeconds = s.getInt("knockout-freeze-seconds", 5);
        k.pauseWhenContested = s.getBoolean("pause-when-contested", true);

        ConfigurationSection sch = s.getConfigurationSection("schedule");
        // Without a schedule section the field initialisers stay: MANUAL, 3600 seconds and no
        // times.
        if (sch != null) {
            try {
                k.scheduleMode = ScheduleMode.valueOf(sch.getString("mode", "MANUAL").toUpperCase());
            } catch (IllegalArgumentException e) {
                k.scheduleMode = ScheduleMode.MANUAL;
            }
            k.intervalSeconds = sch.getInt("interval-seconds", 3600);
            k.times.addAll(sch.getStringList("times"));
        }

        ConfigurationSection rew = s.getConfigurationSection("rewards");
        if (rew != null) {
            for (String key : rew.getKeys(false)) {
                ConfigurationSection rs = rew.getConfigurationSection(key);
                // Entries under "rewards" that are not sections are skipped.
                if (rs != null) {
                    k.rewards.add(Reward.load(rs));
                }
            }
        }
        return k;
    }
}
