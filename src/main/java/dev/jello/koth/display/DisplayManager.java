/*
 * Builds, refreshes and removes the visual feedback for running KOTH sessions: a boss bar and a
 * floating TextDisplay stored per KOTH id, a sidebar scoreboard stored per player UUID, plus
 * sounds and border particles. Display text comes from config strings parsed with the map from
 * placeholders, so the session's name, remaining time, progress, status and holder feed all three
 * displays. Bars and holograms must be created before updates can show them, because the update
 * methods return silently when nothing is stored for the id. Sidebars are built lazily on the
 * first update for a player, and clearing one puts that player back on the main scoreboard.
 */
package dev.jello.koth.display;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.koth.KothSession;
import dev.jello.koth.util.Cuboid;
import dev.jello.koth.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Owns the BossBar, the scoreboard (sidebar) and the floating
 * (hologram) TextDisplay entities for active KOTHs. Also provides sound and
 * particle helpers.
 */
public final class DisplayManager {

    /**
     * Config is read through this on every call rather than cached, so a config reload takes
     * effect on the next update.
     */
    private final JelloKoth plugin;

    /**
     * Keyed by KOTH id, so a second create for the same id replaces the stored bar.
     */
    private final Map<String, BossBar> bossBars = new HashMap<>();
    private final Map<String, TextDisplay> holograms = new HashMap<>();
    /**
     * Keyed by player, not by KOTH, so each player has one sidebar that shows whichever session
     * last updated it.
     */
    private final Map<UUID, Sidebar> sidebars = new HashMap<>();

    public DisplayManager(JelloKoth plugin) {
        this.plugin = plugin;
    }

    // ==================================================================
    // BossBar
    // ==================================================================
    public void createBossBar(KothSession session) {
        // When disabled, no bar is stored, so updateBossBar and removeBossBar for this session do
        // nothing.
        if (!plugin.getConfig().getBoolean("display.bossbar.enabled", true)) {
            return;
        }
        // Names are upper-cased, so "blue" becomes BLUE; a missing or unknown name falls back to
        // GREEN or PROGRESS.
        BossBar.Color color = parseEnum(BossBar.Color.class,
                plugin.getConfig().getString("display.bossbar.color", "GREEN"), BossBar.Color.GREEN);
        BossBar.Overlay overlay = parseEnum(BossBar.Overlay.class,
                plugin.getConfig().getString("display.bossbar.overlay", "PROGRESS"), BossBar.Overlay.PROGRESS);
        // Starts with an empty name and zero progress; both are set on each updateBossBar.
        BossBar bar = BossBar.bossBar(Component.empty(), 0f, color, overlay);
        bossBars.put(session.getKoth().getId(), bar);
    }

    public void updateBossBar(KothSession session) {
        BossBar bar = bossBars.get(session.getKoth().getId());
        if (bar == null) {
            return;
        }
        String title = plugin.getConfig().getString("display.bossbar.title", "<b>%koth%</b> | %status%");
        bar.name(Text.parse(title, placeholders(session)));
        // Adventure only accepts progress values from 0 to 1.
        bar.progress(session.getProgressFraction());
        // The bar is shown to every online player on each update, so a player who joined after
        // creation sees it from the next update on.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showBossBar(bar);
        }
    }

    public void removeBossBar(KothSession session) {
        // The entry is removed before hiding, so a later update for this id finds nothing and
        // cannot show the bar again.
        BossBar bar = bossBars.remove(session.getKoth().getId());
        if (bar != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.hideBossBar(bar);
            }
        }
    }

    // ==================================================================
    // Floating hologram (TextDisplay)
    // ==================================================================
    public void createHologram(KothSession session) {
        if (!plugin.getConfig().getBoolean("display.hologram.enabled", true)) {
            return;
        }
        Cuboid region = session.getKoth().getRegion();
        // Without a region, a center and a world, nothing is spawned and the hologram's update and
        // remove calls do nothing.
        if (region == null) {
            return;
        }
        Location center = region.getCenter();
        World world = region.getWorld();
        if (center == null || world == null) {
            return;
        }
        // The consumer runs before the entity appears, so players never see it unconfigured. With
        // persistence off, it is not saved with its chunk.
        TextDisplay display = world.spawn(center, TextDisplay.class, td -> {
            td.setBillboard(Display.Billboard.CENTER);
            td.setSeeThrough(true);
            td.setPersistent(false);
            td.text(Component.empty());
        });
        holograms.put(session.getKoth().getId(), display);
    }

    public void updateHologram(KothSession session) {
        TextDisplay display = holograms.get(session.getKoth().getId());
        // isValid is false once the entity is gone, for example after being killed or unloaded.
        if (display == null || !display.isValid()) {
            return;
        }
        // Bukkit returns an empty list for a missing key, which leaves the hologram text empty.
        List<String> lines = plugin.getConfig().getStringList("display.hologram.lines");
        Map<String, String> ph = placeholders(session);
        Component text = Component.empty();
        // A newline goes between lines but never before the first, so lines A and B become A,
        // newline, B.
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                text = text.append(Component.newline());
            }
            text = text.append(Text.parse(lines.get(i), ph));
        }
        display.text(text);
    }

    public void removeHologram(KothSession session) {
        // The map entry is dropped even when the entity is no longer valid.
        TextDisplay display = holograms.remove(session.getKoth().getId());
        if (display != null && display.isValid()) {
            display.remove();
        }
    }

    // ==================================================================
    // Sidebar scoreboard
    // ==================================================================
    /**
     * Renders the configured scoreboard title and lines for the session and
     * shows them on the player's own sidebar.
     */
    public void updateSidebar(Player player, KothSession session) {
        if (!plugin.getConfig().getBoolean("display.scoreboard.enabled", true)) {
            return;
        }
        String title = plugin.getConfig().getString("display.scoreboard.title", "KOTH");
        List<String> lines = plugin.getConfig().getStringList("display.scoreboard.lines");
        Map<String, String> ph = placeholders(session);

        // Created on the first update for this player and reused afterwards, so the scoreboard and
        // teams are built once.
        Sidebar sidebar = sidebars.computeIfAbsent(player.getUniqueId(), u -> new Sidebar());
        sidebar.update(player, Text.parse(title, ph), render(lines, ph));
    }

    public void clearSidebar(Player player) {
        // The entry is removed first, so the next updateSidebar builds a fresh scoreboard.
        Sidebar sidebar = sidebars.remove(player.getUniqueId());
        if (sidebar != null) {
            sidebar.clear(player);
        }
    }

    public void clearAllSidebars() {
        // Online players get the main scoreboard back; the clear that follows also drops entries
        // for players who are no longer online.
        for (Player p : Bukkit.getOnlinePlayers()) {
            clearSidebar(p);
        }
        sidebars.clear();
    }

    /**
     * Each line is parsed on its own with the same placeholders, and the order is kept.
     */
    private List<Component> render(List<String> lines, Map<String, String> ph) {
        List<Component> out = new ArrayList<>();
        for (String line : lines) {
            out.add(Text.parse(line, ph));
        }
        return out;
    }

    // ==================================================================
    // Sounds
    // ==================================================================
    public void broadcastSound(String configKey) {
        String key = plugin.getConfig().getString("sounds." + configKey, "");
        // A missing or empty sound key plays nothing.
        if (key == null || key.isEmpty()) {
            return;
        }
        // The configured value is used as the sound key, played on the master source at volume 1
        // and pitch 1.
        Sound sound = Sound.sound(Key.key(key), Sound.Source.MASTER, 1f, 1f);
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(sound);
        }
    }

    public void playSound(Player player, String configKey) {
        String key = plugin.getConfig().getString("sounds." + configKey, "");
        if (key == null || key.isEmpty()) {
            return;
        }
        player.playSound(Sound.sound(Key.key(key), Sound.Source.MASTER, 1f, 1f));
    }

    // ==================================================================
    // Particles
    // ==================================================================
    public void drawBorder(KothSession session) {
        // Particles trace the outline of the region's top face.
        if (!plugin.getConfig().getBoolean("particles.zone-border.enabled", true)) {
            return;
        }
        Cuboid r = session.getKoth().getRegion();
        World world = r == null ? null : r.getWorld();
        if (world == null) {
            return;
        }
        Particle particle = parseParticle(plugin.getConfig().getString("particles.zone-border.particle", "FLAME"));
        // Places particles 1.1 blocks above the highest block row, so they float just above its
        // top surface.
        double y = r.getMaxY() + 1.1;
        // The +0.5 offsets center each particle on its block column. Corners are drawn twice: for
        // x 0..2 and z 0..1, there are 6 particles here and 4 in the next loop.
        for (int x = r.getMinX(); x <= r.getMaxX(); x++) {
            // A count of 1 with zero offsets and zero extra keeps each particle fixed at its
            // point.
            world.spawnParticle(particle, x + 0.5, y, r.getMinZ() + 0.5, 1, 0, 0, 0, 0);
            world.spawnParticle(particle, x + 0.5, y, r.getMaxZ() + 0.5, 1, 0, 0, 0, 0);
        }
        for (int z = r.getMinZ(); z <= r.getMaxZ(); z++) {
            world.spawnParticle(particle, r.getMinX() + 0.5, y, z + 0.5, 1, 0, 0, 0, 0);
            world.spawnParticle(particle, r.getMaxX() + 0.5, y, z + 0.5, 1, 0, 0, 0, 0);
        }
    }

    // ==================================================================
    // Placeholders
    // ==================================================================
    public Map<String, String> placeholders(KothSession session) {
        Map<String, String> ph = new HashMap<>();
        ph.put("koth", session.getKoth().getDisplayName());
        ph.put("time", Text.formatDuration(session.getRemainingSeconds()));
        // Rounds to a whole number and adds a percent sign, so 42.6 becomes "43%".
        ph.put("progress", String.format("%.0f%%", session.getProgressPercent()));
        ph.put("status", status(session));
        ph.put("holder", holderName(session));
        return ph;
    }

    private String status(KothSession session) {
        // Contested takes priority, so a contested zone with a holder still shows "Contested".
        if (session.isContested()) {
            return "Contested";
        }
        if (session.getHolderKey() != null) {
            return "Capturing";
        }
        return "Open";
    }

    private String holderName(KothSession session) {
        String display = session.getHolderDisplay();
        // A null or empty holder becomes "-".
        return display == null || display.isEmpty() ? "-" : display;
    }

    // ==================================================================
    // Helpers
    // ==================================================================
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E def) {
        // A null name returns the default; upper-casing makes config values case-insensitive.
        if (name == null) {
            return def;
        }
        try {
            return Enum.valueOf(type, name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    private static Particle parseParticle(String name) {
        try {
            // Catching Exception covers both an unknown name and a null name, and both give FLAME.
            return Particle.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return Particle.FLAME;
        }
    }

    /**
     * Per-player sidebar state. One scoreboard and one objective are created
     * on first use and reused afterwards. Each line is a fixed score entry
     * whose text is carried by the prefix of its own team; entries beyond the
     * current line count are removed.
     */
    private static final class Sidebar {

        /**
         * Score-line cap of a Minecraft sidebar (a client-side limit).
         */
        private static final int MAX_SCORE_SLOTS = 15;

        /**
         * Sixteen distinct color-code characters, enough for one per slot up to MAX_SCORE_SLOTS.
         */
        private static final char[] HEX = "0123456789abcdef".toCharArray();

        private Scoreboard board;
        private Objective objective;

        void update(Player player, Component title, List<Component> lines) {
            // The board and the objective named "jkoth" are only registered once; later calls only
            // refresh the title.
            if (board == null) {
                board = Bukkit.getScoreboardManager().getNewScoreboard();
                objective = board.registerNewObjective("jkoth", Criteria.DUMMY, title);
                objective.setDisplaySlot(DisplaySlot.SIDEBAR);
            }
            objective.displayName(title);

            // One unique invisible entry per line; the team prefix holds the text
            // and the score keeps the lines in top-to-bottom order.
            int max = Math.min(lines.size(), MAX_SCORE_SLOTS);
            for (int i = 0; i < max; i++) {
                // The entry depends only on the slot index, so slot i keeps the same entry and
                // team "l" + i across updates.
                String entry = "§" + HEX[i] + "§r";
                Team team = board.getTeam("l" + i);
                // The team is registered and given its entry only once; later updates only change
                // the prefix.
                if (team == null) {
                    team = board.registerNewTeam("l" + i);
                    team.addEntry(entry);
                }
                team.prefix(lines.get(i));
                // Scores count down, so three lines get scores 2, 1 and 0 and the first line sits
                // at the top.
                objective.getScore(entry).setScore(max - 1 - i);
            }
            // Remove slots left over from a frame that had more lines.
            for (int i = max; i < MAX_SCORE_SLOTS; i++) {
                Team team = board.getTeam("l" + i);
                if (team != null) {
                    String entry = "§" + HEX[i] + "§r";
                    board.resetScores(entry);
                    team.unregister();
                }
            }
            // Only assign the board when the player isn't already viewing it.
            if (player.getScoreboard() != board) {
                player.setScoreboard(board);
            }
        }

        void clear(Player player) {
            // Only the player's view is reset here; the discarded board is not reused.
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }
}
