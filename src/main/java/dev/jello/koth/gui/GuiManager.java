/*
 * Renders the plugin's chest menus from the current config, KOTH and stats state, and ties each
 * clickable slot to a handler that changes that state. The main menu links to the KOTH list, the
 * leaderboard and settings. The list leads to a per-KOTH editor, settings leads to notification
 * toggles, and slot 49 of each submenu goes back one level. Editing handlers change config.yml or
 * a Koth, save it through saveConfig or KothManager.save, reload the scheduler for rotation and
 * schedule changes, then reopen the same menu so its items are rebuilt from the new values.
 * Nothing is kept between menus except the plugin reference; each open builds a new Menu.
 */
package dev.jello.koth.gui;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothManager;
import dev.jello.koth.koth.SessionManager;
import dev.jello.koth.reward.Reward;
import dev.jello.koth.stats.PlayerStats;
import dev.jello.koth.stats.StatsManager;
import dev.jello.koth.util.ItemBuilder;
import dev.jello.koth.util.Text;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/** Builds and opens all of the KOTH in-game menus. */
public final class GuiManager {

    /**
     * Supplies every manager, the config and the server used by the menus; the class holds no
     * other state.
     */
    private final JelloKoth plugin;

    public GuiManager(JelloKoth plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns a new pane on each call. It is named with an empty gray tag pair rather than left
     * unnamed.
     */
    private ItemStack filler() {
        return new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name("<gray></gray>").build();
    }

    /**
     * Shared by every submenu at slot 49; each caller picks where the click leads.
     */
    private ItemStack backButton() {
        return new ItemBuilder(Material.ARROW)
                .name("<yellow><bold>Back</bold></yellow>")
                .lore("<gray>Return to the previous menu.</gray>")
                .build();
    }

    public void openMain(Player player) {
        // Three rows. The buttons sit at slots 11, 13 and 15 of the middle row and slot 22 of the
        // bottom row.
        Menu menu = new Menu("<gradient:#7CF5A0:#3BB4FF><bold>JelloKoth</bold></gradient> <dark_gray>| Menu</dark_gray>", 3);
        KothManager koths = plugin.getKothManager();

        // The count and maximum are read once when the menu opens and only change in the lore when
        // the menu is reopened.
        menu.setButton(11, new ItemBuilder(Material.BEACON)
                .name("<aqua><bold>Manage KOTHs</bold></aqua>")
                .lore("<gray>Existing KOTHs: <white>" + koths.count() + "/" + koths.getMaxKoths() + "</white>",
                        "", "<yellow>Click to view and edit.</yellow>")
                .glow(true).build(), e -> openKothList(player));

        menu.setButton(13, new ItemBuilder(Material.GOLD_INGOT)
                .name("<gold><bold>Leaderboard</bold></gold>")
                .lore("<gray>Ranked by <white>" + plugin.getStatsManager().configuredMetric() + "</white>.",
                        "", "<yellow>Click to view.</yellow>")
                .glow(true).build(), e -> openLeaderboard(player));

        // A null handler makes this book display-only, holding the setup steps as lore.
        menu.setButton(15, new ItemBuilder(Material.WRITABLE_BOOK)
                .name("<green><bold>How to create a KOTH</bold></green>")
                .lore("<gray>1. <white>/koth create <name></white>",
                        "<gray>2. <white>/koth wand</white> and select two corners",
                        "<gray>3. <white>/koth setregion <name></white>",
                        "<gray>4. Edit rules & rewards here or in koths.yml",
                        "<gray>5. <white>/koth start <name></white> or let it auto-run")
                .build(), null);

        menu.setButton(22, new ItemBuilder(Material.COMPARATOR)
                .name("<light_purple><bold>Settings</bold></light_purple>")
                .lore("<gray>Random rotation, team capture and</gray>",
                        "<gray>notification channels.</gray>", "", "<yellow>Click to open.</yellow>")
                .glow(true).build(), e -> openSettings(player));

        menu.fill(filler());
        player.openInventory(menu.getInventory());
    }

    // -------------------------------------------------------------------------
    // Settings (global behaviour, all editable in-game)
    // -------------------------------------------------------------------------

    public void openSettings(Player player) {
        // Six rows. Every value shown below is read from config.yml each time this method runs, so
        // reopening the menu is how it refreshes.
        Menu menu = new Menu("<light_purple><bold>JelloKoth Settings</bold></light_purple>", 6);
        FileConfiguration cfg = plugin.getConfig();

        // --- Random rotation ---
        boolean rotation = cfg.getBoolean("random-rotation.enabled", false);
        // The handler writes the negation of the rotation value captured at build time. It saves,
        // then reloads the scheduler so the timer follows the new state, then reopens the menu so
        // the next click reads the stored value.
        menu.setButton(10, new ItemBuilder(rotation ? Material.CLOCK : Material.COMPASS)
                .name("<aqua><bold>Random rotation</bold></aqua>")
                .lore("<gray>State: " + (rotation ? "<green>ON</green>" : "<red>OFF</red>"),
                        "<gray>Starts a random KOTH on a timer.</gray>",
                        "", "<yellow>Click to toggle.</yellow>")
                .glow(rotation).build(), e -> {
            cfg.set("random-rotation.enabled", !rotation);
            plugin.saveConfig();
            plugin.getScheduler().reload();
            openSettings(player);
        });

        // Defaults to 3.0 hours when the key is absent; the lambda below adjusts this captured
        // value, not a fresh read.
        double hours = cfg.getDouble("random-rotation.interval-hours", 3.0);
        menu.setButton(12, adjuster(Material.REPEATER, "Rotation interval",
                formatHours(hours), "left +1h / right -1h / shift x0.5h"), e -> {
            // Shift picks a half-hour step and right-click makes it negative, e.g. 3.0 with a
            // plain right click gives 2.0 before rounding.
            double step = e.isShiftClick() ? 0.5 : 1.0;
            double next = hours + (e.isRightClick() ? -step : step);
            // Rounds to the nearest half hour and never goes below 0.5, e.g. 3.0 shift-right gives
            // 2.5, 0.5 right gives -0.5 and is clamped back to 0.5, and 1.3 from a hand-edited
            // config becomes 2.5 on the next left click.
            next = Math.max(0.5, Math.round(next * 2) / 2.0); // keep .0 or .5 values
            cfg.set("random-rotation.interval-hours", next);
            cfg.set("random-rotation.interval-seconds", 0);
            plugin.saveConfig();
            plugin.getScheduler().reload();
            openSettings(player);
        });

        // Defaults to true. Unlike the rotation toggle, this change is saved without reloading the
        // scheduler.
        boolean idle = cfg.getBoolean("random-rotation.only-when-idle", true);
        menu.setButton(13, toggle(Material.LEVER, "Only when idle", idle), e -> {
            cfg.set("random-rotation.only-when-idle", !idle);
            plugin.saveConfig();
            openSettings(player);
        });

        // --- Teams ---
        menu.setButton(15, new ItemBuilder(Material.WHITE_BANNER)
                .name("<gold><bold>Team capture</bold></gold>")
                .lore("<gray>Set a KOTH to TEAM mode in its editor.</gray>",
                        "<gray>Team source placeholder:</gray>",
                        "<white>" + cfg.getString("teams.placeholder", "%avteams_team%") + "</white>",
                        "<gray>Edit the placeholder in <white>config.yml</white>.</gray>",
                        "<gray>(AdvancedTeams, UltimateTeams, etc.)</gray>")
                .build(), null);

        // Defaults to true; only saved and redrawn, with no scheduler reload.
        boolean soloists = cfg.getBoolean("teams.allow-soloists", true);
        menu.setButton(16, toggle(Material.PLAYER_HEAD, "Allow soloists (team mode)", soloists), e -> {
            cfg.set("teams.allow-soloists", !soloists);
            plugin.saveConfig();
            openSettings(player);
        });

        // --- Notifications shortcut ---
        menu.setButton(31, new ItemBuilder(Material.PAINTING)
                .name("<yellow><bold>Notifications</bold></yellow>")
                .lore("<gray>Toggle chat / title / actionbar / sound</gray>",
                        "<gray>for each event.</gray>", "", "<yellow>Click to open.</yellow>")
                .glow(true).build(), e -> openNotifications(player));

        // --- Economy status ---
        boolean eco = plugin.getEconomyHook().isEnabled();
        // Connection state comes from the economy hook at open time; the item has no handler and
        // only reports status.
        menu.setButton(34, new ItemBuilder(Material.GOLD_NUGGET)
                .name("<green><bold>Economy</bold></green>")
                .lore("<gray>Vault economy: " + (eco ? "<green>connected</green>" : "<red>not found</red>"),
                        "<gray>Set <white>money:</white> on a reward in koths.yml</gray>",
                        "<gray>to pay players (works with EssentialsX).</gray>")
                .build(), null);

        // Returns to the main menu.
        menu.setButton(49, backButton(), e -> openMain(player));
        menu.fill(filler());
        player.openInventory(menu.getInventory());
    }

    /**
     * Whole values drop the fraction, e.g. 3.0 gives "3h", while 2.5 keeps Java's double text and
     * gives "2.5h".
     */
    private String formatHours(double hours) {
        if (hours == Math.floor(hours)) {
            return ((int) hours) + "h";
        }
        return hours + "h";
    }

    public void openNotifications(Player player) {
        Menu menu = new Menu("<yellow><bold>Notifications</bold></yellow>", 6);
        FileConfiguration cfg = plugin.getConfig();

        // Parallel arrays: labels lines up with events by index and icons with channels, so each
        // pair must keep the same length and order.
        String[] events = {"start", "win", "cancel", "stop", "warn"};
        String[] labels = {"Start", "Win", "Cancel", "Stop", "Warning"};
        String[] channels = {"chat", "title", "actionbar", "sound"};
        Material[] icons = {Material.PAPER, Material.OAK_SIGN, Material.NAME_TAG, Material.NOTE_BLOCK};

        for (int r = 0; r < events.length; r++) {
            String ev = events[r];
            // Each event gets its own 9-slot row, e.g. "warn" at index 4 starts at slot 36.
            int row = r * 9;
            menu.setButton(row, new ItemBuilder(Material.BOOK)
                    .name("<aqua><bold>" + labels[r] + "</bold></aqua>")
                    .lore("<gray>Channels for the <white>" + ev + "</white> event.</gray>")
                    .build(), null);

            for (int c = 0; c < channels.length; c++) {
                // One config key per event and channel, e.g. "notifications.win.title"; the lambda
                // captures it for the click.
                final String path = "notifications." + ev + "." + channels[c];
                // When the key is missing only the chat channel counts as on; title, actionbar and
                // sound default to off.
                boolean on = cfg.getBoolean(path, channels[c].equals("chat"));
                // Channel buttons fill columns 2 to 5 of the event's row, e.g. "warn" with "sound"
                // (c = 3) lands on 36 + 2 + 3 = 41.
                int slot = row + 2 + c;
                menu.setButton(slot, new ItemBuilder(icons[c])
                        .name("<white>" + cap(channels[c]) + "</white>")
                        .lore("<gray>" + (on ? "<green>ON</green>" : "<red>OFF</red>"),
                                "<yellow>Click to toggle.</yellow>")
                        .glow(on).build(), e -> {
                    // Flips the value captured at build time; reopening rebuilds every toggle from
                    // the saved config.
                    cfg.set(path, !on);
                    plugin.saveConfig();
                    openNotifications(player);
                });
            }
        }

        // Goes back to settings, not to the main menu, since this menu is opened from there.
        menu.setButton(49, backButton(), e -> openSettings(player));
        menu.fill(filler());
        player.openInventory(menu.getInventory());
    }

    /**
     * Upper-cases only the first character, e.g. "actionbar" gives "Actionbar"; an empty string is
     * returned unchanged so charAt(0) is never reached.
     */
    private String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // -------------------------------------------------------------------------
    // KOTH list
    // -------------------------------------------------------------------------

    public void openKothList(Player player) {
        // KOTHs are shown in the order returned by KothManager.all().
        Menu menu = new Menu("<aqua><bold>Manage KOTHs</bold></aqua>", 6);
        List<Koth> all = plugin.getKothManager().all();
        SessionManager sessions = plugin.getSessionManager();

        // Entries take slots 0 to 44, the first five rows. Once 45 are placed the loop stops, so
        // any further KOTHs are not listed, and the bottom row stays free for the back button.
        int slot = 0;
        for (Koth koth : all) {
            if (slot > 44) {
                break;
            }
            // Running state is read once per entry and picks both the banner colour and the status
            // line.
            boolean running = sessions.isRunning(koth);
            Material icon = running ? Material.LIME_BANNER : Material.WHITE_BANNER;
            List<String> lore = new ArrayList<>();
            lore.add("<gray>Status: " + (running ? "<green>RUNNING</green>" : "<red>Idle</red>"));
            lore.add("<gray>Region: " + (koth.hasRegion() ? "<green>set</green>" : "<red>not set</red>"));
            lore.add("<gray>Capture time: <white>" + koth.getCaptureSeconds() + "s</white>");
            lore.add("<gray>Schedule: <white>" + koth.getScheduleMode() + "</white>");
            lore.add("");
            lore.add("<yellow>Click to edit.</yellow>");

            // The click handler captures this Koth object and opens its editor.
            menu.setButton(slot, new ItemBuilder(icon)
                    .name("<white><bold>" + koth.getDisplayName() + "</bold></white>")
                    .lore(lore).build(), e -> openEditor(player, koth));
            slot++;
        }

        // The barrier at slot 22 appears only when there are no KOTHs at all.
        if (all.isEmpty()) {
            menu.setButton(22, new ItemBuilder(Material.BARRIER)
                    .name("<red>No KOTHs yet</red>")
                    .lore("<gray>Create one with <white>/koth create <name></white>.</gray>")
                    .build(), null);
        }

        menu.setButton(49, backButton(), e -> openMain(player));
        menu.fill(filler());
        player.openInventory(menu.getInventory());
    }

    // -------------------------------------------------------------------------
    // Per-KOTH editor
    // -------------------------------------------------------------------------

    public void openEditor(Player player, Koth koth) {
        // Handlers reopen the editor with a Koth captured earlier. If that id no longer exists,
        // the list is shown instead of editing a removed KOTH.
        if (!plugin.getKothManager().exists(koth.getId())) {
            openKothList(player);
            return;
        }
        Menu menu = new Menu("<aqua><bold>Edit:</bold></aqua> <white>" + koth.getDisplayName() + "</white>", 6);
        SessionManager sessions = plugin.getSessionManager();
        // Snapshot used for the start/stop button: its icon, text and the action the click takes
        // all come from this value.
        boolean running = sessions.isRunning(koth);

        // --- Start / Stop ---
        menu.setButton(10, new ItemBuilder(running ? Material.REDSTONE_BLOCK : Material.EMERALD_BLOCK)
                .name(running ? "<red><bold>Stop event</bold></red>" : "<green><bold>Start event</bold></green>")
                .lore(running ? "<gray>Click to stop the running event.</gray>"
                        : "<gray>Click to start this KOTH now.</gray>")
                .glow(true).build(), e -> {
            // Stops when running. Otherwise it starts only if a region is set; without one the
            // click just redraws the editor.
            if (running) {
                sessions.stop(koth);
            } else if (koth.hasRegion()) {
                sessions.start(koth);
            }
            openEditor(player, koth);
        });

        // --- Capture mode ---
        boolean team = koth.isTeamMode();
        // Team mode shows a banner and the team placeholder line; solo mode puts an empty string
        // in that lore position instead.
        menu.setButton(11, new ItemBuilder(team ? Material.WHITE_BANNER : Material.PLAYER_HEAD)
                .name("<aqua><bold>Capture mode</bold></aqua>")
                .lore("<gray>Mode: <white>" + koth.getCaptureMode() + "</white>",
                        team ? "<gray>Players of the same team capture together.</gray>"
                                : "<gray>One player must hold the zone.</gray>",
                        team ? "<gray>Team source: <white>"
                                + plugin.getConfig().getString("teams.placeholder", "%avteams_team%") + "</white>" : "",
                        "", "<yellow>Click to switch SOLO / TEAM.</yellow>")
                .glow(team).build(), e -> {
            // Switches the mode, saves the KOTH file and redraws; the scheduler is not reloaded
            // for this change.
            koth.cycleCaptureMode();
            plugin.getKothManager().save();
            openEditor(player, koth);
        });

        // --- Capture time ---
        menu.setButton(12, adjuster(Material.CLOCK, "Capture time",
                koth.getCaptureSeconds() + "s", "left +10s / right -10s / shift x5"), e -> {
            // Plain clicks step by 10 seconds and shift by 50, with right-click subtracting, e.g.
            // 60s shift-right passes 10 to the setter. Any lower bound is up to setCaptureSeconds.
            int step = e.isShiftClick() ? 50 : 10;
            koth.setCaptureSeconds(koth.getCaptureSeconds() + (e.isRightClick() ? -step : step));
            plugin.getKothManager().save();
            openEditor(player, koth);
        });

        // --- Empty timeout ---
        menu.setButton(13, adjuster(Material.HOPPER, "Empty timeout",
                koth.getMaxEmptySeconds() + "s", "left +10s / right -10s / shift x5"), e -> {
            // Same stepping as capture time, applied to the empty-zone timeout.
            int step = e.isShiftClick() ? 50 : 10;
            koth.setMaxEmptySeconds(koth.getMaxEmptySeconds() + (e.isRightClick() ? -step : step));
            plugin.getKothManager().save();
            openEditor(player, koth);
        });

        // --- Knockout ---
        menu.setButton(14, toggle(Material.IRON_SWORD, "Knockout on damage", koth.isKnockoutOnDamage()), e -> {
            // Inverts the flag read from the Koth at click time, then saves and redraws.
            koth.setKnockoutOnDamage(!koth.isKnockoutOnDamage());
            plugin.getKothManager().save();
            openEditor(player, koth);
        });

        // --- Pause contested ---
        menu.setButton(15, toggle(Material.SHIELD, "Pause when contested", koth.isPauseWhenContested()), e -> {
            // Inverts the current flag, saves and redraws, like the knockout toggle.
            koth.setPauseWhenContested(!koth.isPauseWhenContested());
            plugin.getKothManager().save();
            openEditor(player, koth);
        });

        // --- Schedule ---
        List<String> schedLore = new ArrayList<>();
        schedLore.add("<gray>Mode: <white>" + koth.getScheduleMode() + "</white>");
        // Only INTERVAL and TIMES add a detail line; any other mode shows just the mode name.
        if (koth.getScheduleMode() == Koth.ScheduleMode.INTERVAL) {
            schedLore.add("<gray>Every: <white>" + koth.getIntervalSeconds() + "s</white>");
        } else if (koth.getScheduleMode() == Koth.ScheduleMode.TIMES) {
            schedLore.add("<gray>Times: <white>" + (koth.getTimes().isEmpty() ? "none set"
                    : String.join(", ", koth.getTimes())) + "</white>");
            schedLore.add("<gray>Edit times in <white>koths.yml</white>.</gray>");
        }
        schedLore.add("");
        schedLore.add("<yellow>Click to cycle MANUAL / INTERVAL / TIMES.</yellow>");
        menu.setButton(20, new ItemBuilder(Material.REPEATER)
                .name("<light_purple><bold>Schedule</bold></light_purple>")
                .lore(schedLore).build(), e -> {
            // The scheduler is reloaded after saving so the new mode takes effect without a
            // restart.
            koth.cycleScheduleMode();
            plugin.getKothManager().save();
            plugin.getScheduler().reload();
            openEditor(player, koth);
        });

        // --- Interval ---
        menu.setButton(21, adjuster(Material.COMPARATOR, "Interval",
                koth.getIntervalSeconds() + "s", "left +60s / right -60s / shift x5"), e -> {
            // Steps are 60 seconds, or 300 with shift, e.g. 600s shift-right passes 300 to the
            // setter. The scheduler is then reloaded so the new interval applies.
            int step = e.isShiftClick() ? 300 : 60;
            koth.setIntervalSeconds(koth.getIntervalSeconds() + (e.isRightClick() ? -step : step));
            plugin.getKothManager().save();
            plugin.getScheduler().reload();
            openEditor(player, koth);
        });

        // --- Region / wand ---
        List<String> regionLore = new ArrayList<>();
        if (koth.hasRegion()) {
            // A region whose world can't be resolved shows "?" instead of a name.
            regionLore.add("<gray>World: <white>" + (koth.getRegion().getWorld() == null ? "?"
                    : koth.getRegion().getWorld().getName()) + "</white>");
            regionLore.add("<gray>Min: <white>" + koth.getRegion().getMinX() + ", " + koth.getRegion().getMinY()
                    + ", " + koth.getRegion().getMinZ() + "</white>");
            regionLore.add("<gray>Max: <white>" + koth.getRegion().getMaxX() + ", " + koth.getRegion().getMaxY()
                    + ", " + koth.getRegion().getMaxZ() + "</white>");
        } else {
            regionLore.add("<red>No region set.</red>");
        }
        regionLore.add("");
        regionLore.add("<yellow>Set with the wand, then</yellow>");
        // The command hint uses the KOTH id, not its display name.
        regionLore.add("<yellow>/koth setregion " + koth.getId() + "</yellow>");
        menu.setButton(23, new ItemBuilder(Material.GOLDEN_HOE)
                .name("<gold><bold>Region</bold></gold>")
                .lore(regionLore).build(), null);

        // --- Rewards (read-only view) ---
        List<String> rewardLore = new ArrayList<>();
        // Rewards are listed one per lore line through Reward.describe(); editing them happens in
        // koths.yml only.
        if (koth.getRewards().isEmpty()) {
            rewardLore.add("<gray>No rewards configured.</gray>");
        } else {
            for (Reward r : koth.getRewards()) {
                rewardLore.add("<dark_gray> - </dark_gray><white>" + r.describe() + "</white>");
            }
        }
        rewardLore.add("");
        rewardLore.add("<gray>Edit reward details in <white>koths.yml</white>.</gray>");
        rewardLore.add("<gray>Supports <white>PLACEMENT</white> and <white>PERCENTAGE</white> types.</gray>");
        menu.setButton(24, new ItemBuilder(Material.CHEST)
                .name("<green><bold>Rewards</bold></green>")
                .lore(rewardLore).build(), null);

        // --- Delete ---
        menu.setButton(31, new ItemBuilder(Material.TNT)
                .name("<red><bold>Delete KOTH</bold></red>")
                .lore("<gray>Permanently removes this KOTH.</gray>", "",
                        "<red>SHIFT-click to confirm.</red>")
                .build(), e -> {
            // Only shift-clicks act; a plain click does nothing and the editor stays open.
            if (e.isShiftClick()) {
                // A running session is stopped before the KOTH is deleted by id. The scheduler is
                // then reloaded and the list opened, because the deleted KOTH can't be edited.
                if (plugin.getSessionManager().isRunning(koth)) {
                    plugin.getSessionManager().stop(koth);
                }
                plugin.getKothManager().delete(koth.getId());
                plugin.getScheduler().reload();
                openKothList(player);
            }
        });

        // Returns to the KOTH list.
        menu.setButton(49, backButton(), e -> openKothList(player));
        menu.fill(filler());
        player.openInventory(menu.getInventory());
    }

    /**
     * Common look for numeric buttons: the label as name, then the current value and a usage hint
     * as lore.
     */
    private ItemStack adjuster(Material material, String label, String value, String hint) {
        return new ItemBuilder(material)
                .name("<aqua><bold>" + label + "</bold></aqua>")
                .lore("<gray>Current: <white>" + value + "</white>", "", "<yellow>" + hint + "</yellow>")
                .build();
    }

    /**
     * Common look for boolean buttons; the item glows only while the setting is on.
     */
    private ItemStack toggle(Material material, String label, boolean on) {
        return new ItemBuilder(material)
                .name("<aqua><bold>" + label + "</bold></aqua>")
                .lore("<gray>State: " + (on ? "<green>ON</green>" : "<red>OFF</red>"),
                        "", "<yellow>Click to toggle.</yellow>")
                .glow(on).build();
    }

    // -------------------------------------------------------------------------
    // Leaderboard (top-N players by the globally configured metric)
    // -------------------------------------------------------------------------

    public void openLeaderboard(Player player) {
        StatsManager stats = plugin.getStatsManager();
        StatsManager.Metric metric = stats.configuredMetric();
        // The configured size is clamped to 1 to 45, e.g. 100 gives 45, 0 or a negative value
        // gives 1, and a missing key gives 10.
        int size = Math.max(1, Math.min(45, plugin.getConfig().getInt("stats.leaderboard-size", 10)));

        List<PlayerStats> top = stats.top(metric, size);
        Menu menu = new Menu("<gold><bold>Leaderboard</bold></gold> <dark_gray>| by "
                + metric + "</dark_gray>", 6);

        int slot = 0;
        int position = 1;
        for (PlayerStats ps : top) {
            // Ranks fill slots 0 to 44, keeping the bottom row clear.
            if (slot > 44) {
                break;
            }
            // Builds an owned skull for this name, used only as a source for its type and skull
            // owner.
            ItemStack head = playerHead(ps.getName());
            // ItemBuilder starts from the material alone, so the skull owner has to be copied onto
            // the built item afterwards.
            ItemStack item = new ItemBuilder(head.getType())
                    .name("<yellow><bold>#" + position + "</bold></yellow> <white>" + ps.getName() + "</white>")
                    .lore("<gray>Wins: <green>" + ps.getWins() + "</green>",
                            "<gray>Captures: <yellow>" + ps.getCaptures() + "</yellow>",
                            "<gray>Points: <aqua>" + ps.getPoints() + "</aqua>",
                            "<gray>Time held: <white>" + Text.formatDuration(ps.getTimeHeldSeconds()) + "</white>")
                    .build();

            // Copy the skull owner from the head onto the built item.
            if (head.getItemMeta() instanceof SkullMeta src && item.getItemMeta() != null) {
                // getItemMeta returns a copy, so the changed owner only sticks once written back
                // with setItemMeta.
                if (item.getItemMeta() instanceof SkullMeta dst) {
                    dst.setOwningPlayer(src.getOwningPlayer());
                    item.setItemMeta(dst);
                }
            }
            menu.setButton(slot, item, null);
            slot++;
            // Rank numbers start at 1 while slots start at 0, so position always stays one ahead
            // of slot.
            position++;
        }

        // The placeholder at slot 22 appears only when the stats manager returns no players.
        if (top.isEmpty()) {
            menu.setButton(22, new ItemBuilder(Material.PAPER)
                    .name("<gray>The leaderboard is empty.</gray>")
                    .lore("<gray>Play some KOTHs to populate it.</gray>")
                    .build(), null);
        }

        menu.setButton(49, backButton(), e -> openMain(player));
        menu.fill(filler());
        player.openInventory(menu.getInventory());
    }

    private ItemStack playerHead(String name) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // A null or empty name leaves a plain head with no owner instead of looking up a player.
        if (head.getItemMeta() instanceof SkullMeta meta && name != null && !name.isEmpty()) {
            // Bukkit resolves the owner by name through getOfflinePlayer, so the skull follows
            // that player's skin.
            OfflinePlayer owner = plugin.getServer().getOfflinePlayer(name);
            meta.setOwningPlayer(owner);
            head.setItemMeta(meta);
        }
        return head;
    }
}
