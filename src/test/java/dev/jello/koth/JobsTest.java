/*
 * Runs the plugin end to end against the test server, acting as a player or the console through
 * commands, block clicks, menu clicks and damage. It then checks chat lines, titles, boss bars,
 * entities, config values and the files in the data folder. Time advances through the seconds
 * helper, so captures, freezes and schedules play out step by step. The scheduler test also sleeps
 * in real time between steps. Menu tests click raw slot numbers, so they rely on the current menu
 * layouts.
 */
package dev.jello.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothSession;
import dev.jello.koth.reward.Reward;
import dev.jello.koth.stats.PlayerStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test a job, driven as a player or the console would. */
class JobsTest extends PluginTest {

    private boolean running(Koth koth) {
        return plugin.getSessionManager().isRunning(koth);
    }

    /**
     * Uses whatever item is in slot 0 as the held item, so the click counts as a wand click only
     * once the wand sits in that slot; the event is returned so callers can check whether it was
     * cancelled.
     */
    private PlayerInteractEvent clickBlock(Player p, Action action, int x, int y, int z) {
        return server.getPluginManager().callEvent(new PlayerInteractEvent(p, action,
                p.getInventory().getItem(0), server.getWorld("world").getBlockAt(x, y, z)));
    }

    @Test
    void startWritesFilesJoinsPartsAndDisableClearsAndSaves() {
        // Both files exist straight after enable: config.yml from saveDefaultConfig and
        // messages.yml from the Messages constructor.
        assertTrue(new File(dir, "config.yml").exists());
        assertTrue(new File(dir, "messages.yml").exists());
        // No KOTH exists yet, so the count placeholder reads 0.
        assertEquals("0", PlaceholderAPI.setPlaceholders(steve, "%jellokoth_count%"));
        koth("Alpha");
        steve.performCommand("koth start alpha");
        seconds(1);
        World world = server.getWorld("world");
        // One entity and one boss bar show that the event is live; both must be gone once shutdown
        // has run onDisable.
        assertEquals(1, world.getEntities().size());
        assertEquals(1, steve.getBossBars().size());

        server.shutdown();
        assertTrue(world.getEntities().isEmpty());
        assertTrue(steve.getBossBars().isEmpty());
        // The shutdown also has to write stats.yml and koths.yml, with alpha saved under
        // koths.alpha.
        assertTrue(new File(dir, "stats.yml").exists());
        assertNotNull(YamlConfiguration.loadConfiguration(new File(dir, "koths.yml")).getConfigurationSection("koths.alpha"));
    }

    @Test
    void createUsesDefaultsAndRefusesATakenId() {
        // The display name keeps the typed casing while lookup uses the lowercase id; a new KOTH
        // gets a 120 s capture time and three rewards.
        steve.performCommand("koth create Alpha");
        assertTrue(saw(steve, "Created KOTH Alpha"));
        Koth koth = plugin.getKothManager().get("alpha");
        assertEquals("Alpha", koth.getDisplayName());
        assertEquals(120, koth.getCaptureSeconds());
        assertEquals(3, koth.getRewards().size());

        // Ids ignore case, so ALPHA collides with Alpha and the count stays at 1.
        steve.performCommand("koth create ALPHA");
        assertTrue(saw(steve, "A KOTH named ALPHA already exists"));
        assertEquals(1, plugin.getKothManager().count());
    }

    @Test
    void wandSetsCornersOnlyWithPermission() {
        steve.performCommand("koth wand");
        // A wand click is cancelled so the block isn't broken or used; a left click sets the first
        // corner and a right click the second.
        assertTrue(clickBlock(steve, Action.LEFT_CLICK_BLOCK, 1, 63, 2).isCancelled());
        clickBlock(steve, Action.RIGHT_CLICK_BLOCK, 5, 66, 7);
        assertTrue(saw(steve, "First corner set at 1, 63, 2."));
        assertTrue(saw(steve, "Second corner set at 5, 66, 7."));
        Location[] sel = plugin.getWandSelections().get(steve.getUniqueId());
        assertEquals(1, sel[0].getBlockX());
        assertEquals(7, sel[1].getBlockZ());

        // Alex holds a copy of the wand, but with jellokoth.wand denied his click passes
        // uncancelled and no selection is stored.
        Player alex = server.join("Alex");
        alex.getInventory().addItem(steve.getInventory().getItem(0));
        alex.permissions.put("jellokoth.wand", false);
        assertFalse(clickBlock(alex, Action.LEFT_CLICK_BLOCK, 1, 63, 2).isCancelled());
        assertNull(plugin.getWandSelections().get(alex.getUniqueId()));

        // A full inventory gets the wand at the player's feet.
        for (int i = 1; i < alex.getInventory().getSize(); i++) {
            alex.getInventory().setItem(i, new ItemStack(Material.DIAMOND));
        }
        // The dropped wand shows up only in what is printed to standard output, so output is
        // captured for the check below.
        PrintStream was = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            alex.performCommand("koth wand");
        } finally {
            System.setOut(was);
        }
        assertTrue(out.toString().contains("1 GOLDEN_HOE dropped at 0 64 0"));
    }

    @Test
    void setRegionTakesBothCornersAndSaves() {
        steve.performCommand("koth create Alpha");
        // Without corners setregion reports no selection; an unknown name is rejected before the
        // selection is read, so beta gets the unknown-KOTH message.
        steve.performCommand("koth setregion alpha");
        assertTrue(saw(steve, "Select both corners"));
        steve.performCommand("koth setregion beta");
        assertTrue(saw(steve, "There is no KOTH named beta."));

        steve.performCommand("koth wand");
        // The corners are given high-to-low on some axes, yet the region still has min x 0 and max
        // y 70, and koths.yml holds that value at once.
        clickBlock(steve, Action.LEFT_CLICK_BLOCK, 4, 70, 0);
        clickBlock(steve, Action.RIGHT_CLICK_BLOCK, 0, 63, 4);
        steve.performCommand("koth setregion alpha");
        assertTrue(saw(steve, "Region of Alpha set."));
        Koth koth = plugin.getKothManager().get("alpha");
        assertEquals(0, koth.getRegion().getMinX());
        assertEquals(70, koth.getRegion().getMaxY());
        assertEquals(70, YamlConfiguration.loadConfiguration(new File(dir, "koths.yml")).getInt("koths.alpha.region.max-y", 0));
    }

    @Test
    void startAnswersEachResultAndTheEditorStarts() {
        steve.performCommand("koth create Alpha");
        // Alpha was made by command without a region, so it gets the no-region reply; Beta comes
        // from the koth helper and does start.
        steve.performCommand("koth start alpha");
        assertTrue(saw(steve, "Alpha has no region yet"));
        Koth koth = koth("Beta");
        steve.performCommand("koth start beta");
        // A successful start sends both a broadcast and the sender's own confirmation.
        assertTrue(saw(steve, "KOTH Beta has started!"));
        assertTrue(saw(steve, "Started Beta."));
        steve.performCommand("koth start beta");
        assertTrue(saw(steve, "Beta is already running."));

        plugin.getSessionManager().stop(koth);
        // Slots 11, 1 and 10 open the KOTH list, pick its second entry (Beta) and press the
        // editor's start button.
        steve.performCommand("koth");
        steve.click(11, false, false);
        steve.click(1, false, false);
        steve.click(10, false, false);
        assertTrue(running(koth));
    }

    @Test
    void capturePlaysOutWithDisplaysAndEnds() {
        Koth koth = koth("Alpha");
        // With a 3 s capture each second held is a third, so one second shows 33% on the boss bar.
        koth.setCaptureSeconds(3);
        steve.performCommand("koth start alpha");
        seconds(1);
        assertTrue(saw(steve, "You entered Alpha. Hold it!"));
        assertTrue(saw(steve, "[sound] minecraft:block.note_block.pling"));
        assertEquals("Alpha | Capturing | 33%", Server.plain(steve.getBossBars().iterator().next().name()));
        assertEquals("Holder: Steve", Server.plain(steve.getScoreboard().getTeam("l2").prefix()));
        World world = server.getWorld("world");
        assertTrue(Server.plain(((TextDisplay) world.getEntities().get(0)).text()).contains("Capturing: Steve"));
        assertEquals(20, world.particlesLastSecond());

        // One second away and two more held still finish the capture, so the progress made before
        // leaving is kept.
        steve.teleport(at(10, 64, 10));
        seconds(1);
        assertTrue(saw(steve, "You left Alpha."));
        steve.teleport(at(2, 64, 2));
        seconds(2);
        assertTrue(saw(steve, "Steve captured Alpha!"));
        assertFalse(running(koth));
        assertTrue(world.getEntities().isEmpty());

        // With a 1 s empty limit and Steve outside the zone, a fresh start is cancelled after one
        // empty second.
        koth.setMaxEmptySeconds(1);
        steve.teleport(at(10, 64, 10));
        steve.performCommand("koth start alpha");
        seconds(1);
        assertTrue(saw(steve, "KOTH Alpha was cancelled: nobody held it."));
    }

    @Test
    void damageInTheZoneFreezesCapture() {
        Koth koth = koth("Alpha");
        steve.performCommand("koth start alpha");
        seconds(1);
        KothSession session = plugin.getSessionManager().getSession(koth);
        // After the hit Steve is frozen, so two more seconds in the zone add nothing and progress
        // stays at 1.
        assertEquals(1, session.getProgressSeconds());
        steve.damage(1);
        seconds(2);
        assertEquals(1, session.getProgressSeconds());

        Player alex = server.join("Alex");
        // Alex is hurt outside every zone, so no session freezes him.
        alex.teleport(at(20, 64, 20));
        alex.damage(1);
        assertFalse(session.isFrozen(alex.getUniqueId()));
    }

    @Test
    void teamMatesCaptureTogether() {
        Koth koth = koth("Alpha");
        // Steve and Alex share the red scoreboard team, so in team mode the capture is announced
        // under the team's name.
        koth.setCaptureMode(Koth.CaptureMode.TEAM);
        koth.setCaptureSeconds(2);
        Player alex = server.join("Alex");
        server.getScoreboardManager().getMainScoreboard().registerNewTeam("red").addEntry("Steve");
        server.getScoreboardManager().getMainScoreboard().getTeam("red").addEntry("Alex");
        steve.performCommand("koth start alpha");
        seconds(2);
        assertTrue(saw(alex, "Team red captured Alpha!"));
    }

    @Test
    void eventEndRecordsStatsNotifiesAndRewards() {
        FileConfiguration cfg = plugin.getConfig();
        // Win title, action bar and a console command are turned on in the live config; the
        // command creates a KOTH named after the winner, so Steve yields steveprize.
        cfg.set("notifications.win.title", true);
        cfg.set("notifications.win.actionbar", true);
        cfg.set("notifications.win.commands", List.of("koth create %player%Prize"));
        Koth koth = koth("Alpha");
        koth.setCaptureSeconds(2);
        Reward.RewardItem item = new Reward.RewardItem();
        // A stack of three is added to the first reward, and it arrives in Steve's slot 0.
        item.amount = 3;
        koth.getRewards().get(0).getItems().add(item);
        steve.performCommand("koth start alpha");
        seconds(3);

        PlayerStats ps = plugin.getStatsManager().peek(steve.getUniqueId());
        // After 3 s on a 2 s capture: one win, one capture, 2 points and 2 s held; stats.yml
        // already has the win without any shutdown.
        assertEquals(List.of(1L, 1L, 2L, 2L), List.of(ps.getWins(), ps.getCaptures(), ps.getPoints(), ps.getTimeHeldSeconds()));
        assertEquals(1, YamlConfiguration.loadConfiguration(new File(dir, "stats.yml"))
                .getInt("players." + steve.getUniqueId() + ".wins", 0));
        assertTrue(saw(steve, "[title] Steve / captured Alpha"));
        assertTrue(saw(steve, "[action bar] Steve captured Alpha"));
        assertNotNull(plugin.getKothManager().get("steveprize"));
        // The $1,000.00 deposit goes through the Vault provider, whose balance is checked below.
        assertTrue(saw(steve, "You received $1,000.00."));
        assertTrue(saw(steve, "You won the KOTH!"));
        assertEquals(1000.0, server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(steve));
        assertEquals(3, steve.getInventory().getItem(0).getAmount());
    }

    @Test
    void editorStopButtonEndsTheEvent() {
        Koth koth = koth("Alpha");
        steve.performCommand("koth start alpha");
        steve.performCommand("koth");
        steve.click(11, false, false);
        steve.click(0, false, false);
        // The editor's slot 10 stops a running KOTH, the same button that starts an idle one.
        steve.click(10, false, false);
        assertFalse(running(koth));
        assertTrue(saw(steve, "KOTH Alpha was stopped."));
    }

    @Test
    void menusRunEveryButtonAndNeverMoveItems() {
        Koth koth = koth("Alpha");
        steve.performCommand("koth");
        assertTrue(saw(steve, "[menu] JelloKoth | Menu"));
        // Clicks on a menu button and on slot 40 are both cancelled, and the clicked button item
        // stays in place.
        assertTrue(steve.click(0, false, false).isCancelled());
        assertNotNull(steve.getOpenInventory().getItem(0));
        assertTrue(steve.click(40, false, false).isCancelled());

        steve.click(11, false, false);
        assertTrue(saw(steve, "[menu] Manage KOTHs"));
        steve.click(0, false, false);
        assertTrue(saw(steve, "[menu] Edit: Alpha"));
        // The seven editor clicks, some with the extra click flags, leave team mode, 130 s
        // capture, 250 s empty limit, knockout and contest pause off, and interval scheduling at
        // 3540 s.
        steve.click(11, false, false);
        steve.click(12, false, false);
        steve.click(13, true, true);
        steve.click(14, false, false);
        steve.click(15, false, false);
        steve.click(20, false, false);
        steve.click(21, true, false);
        assertEquals(List.of(Koth.CaptureMode.TEAM, 130, 250, false, false, Koth.ScheduleMode.INTERVAL, 3540),
                List.of(koth.getCaptureMode(), koth.getCaptureSeconds(), koth.getMaxEmptySeconds(),
                        koth.isKnockoutOnDamage(), koth.isPauseWhenContested(), koth.getScheduleMode(),
                        koth.getIntervalSeconds()));
        // A plain click on 31 keeps Alpha; only the click with the second flag set deletes it.
        steve.click(31, false, false);
        assertNotNull(plugin.getKothManager().get("alpha"));
        steve.click(31, false, true);
        assertNull(plugin.getKothManager().get("alpha"));
        steve.click(49, false, false);

        // Slot 22 leads to the config settings, and the clicks that follow are checked by reading
        // config.yml back from disk.
        steve.click(22, false, false);
        steve.click(10, false, false);
        steve.click(12, true, true);
        steve.click(13, false, false);
        steve.click(16, false, false);
        steve.click(31, false, false);
        steve.click(11, false, false);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(new File(dir, "config.yml"));
        assertEquals(List.of(true, 2.5, false, false, false), List.of(cfg.getBoolean("random-rotation.enabled", false),
                cfg.getDouble("random-rotation.interval-hours", 0), cfg.getBoolean("random-rotation.only-when-idle", true),
                cfg.getBoolean("teams.allow-soloists", true), cfg.getBoolean("notifications.win.chat", true)));
        steve.click(49, false, false);
        steve.click(49, false, false);
        steve.click(13, false, false);
        // Slot 13 opens the leaderboard, titled with the configured metric, which defaults to
        // WINS.
        assertTrue(saw(steve, "[menu] Leaderboard | by WINS"));
    }

    @Test
    void schedulerStartsOnTimesIntervalsAndRotation() throws Exception {
        Koth koth = koth("Alpha");
        koth.setScheduleMode(Koth.ScheduleMode.TIMES);
        LocalTime now = LocalTime.now();
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        koth.getTimes().addAll(List.of(now.format(hhmm), now.plusMinutes(1).format(hhmm)));
        seconds(1);
        assertTrue(running(koth));
        plugin.getSessionManager().stop(koth);

        // Intervals under 30 s can only come from the file.
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dir, "koths.yml"));
        file.set("koths.alpha.schedule.mode", "INTERVAL");
        file.set("koths.alpha.schedule.interval-seconds", 2);
        file.save(new File(dir, "koths.yml"));
        plugin.getKothManager().load();
        // A 1 s warning on a 2 s interval: the sleeps let real time pass between ticks until the
        // warning and then the start come due.
        plugin.getConfig().set("scheduler.warn-seconds", 1);
        plugin.getScheduler().reload();
        Thread.sleep(500);
        seconds(1);
        assertTrue(saw(steve, "KOTH Alpha starts in 1s."));
        Thread.sleep(1600);
        seconds(1);
        // Fetched again after koths.yml was reloaded.
        koth = plugin.getKothManager().get("alpha");
        assertTrue(running(koth));

        plugin.getConfig().set("scheduler.enabled", false);
        plugin.getConfig().set("random-rotation.enabled", true);
        plugin.getScheduler().reload();
        Koth beta = koth("Beta");
        // nextRandomRun is set by reflection to bring the rotation forward; with the scheduler
        // off, even the due rotation starts nothing.
        var next = plugin.getScheduler().getClass().getDeclaredField("nextRandomRun");
        next.setAccessible(true);
        next.setLong(plugin.getScheduler(), System.currentTimeMillis());
        seconds(1);
        assertFalse(running(beta));
        plugin.getSessionManager().stop(koth);
        // Notifications: Warning > Chat off, Warning > Title on.
        steve.performCommand("koth");
        steve.click(22, false, false);
        steve.click(31, false, false);
        steve.click(38, false, false);
        steve.click(39, false, false);
        // Either KOTH may be picked; the one announced is the one that starts.
        for (int i = 0; i < 8; i++) {
            steve.seen.clear();
            // Placing the next run 60.5 s ahead fires the one-minute warning on this tick; moving
            // it to now then starts the event, whose name must match the title.
            next.setLong(plugin.getScheduler(), System.currentTimeMillis() + 60_500);
            seconds(1);
            next.setLong(plugin.getScheduler(), System.currentTimeMillis());
            seconds(1);
            assertEquals(1, plugin.getSessionManager().activeSessions().size());
            Koth started = plugin.getSessionManager().activeSessions().get(0).getKoth();
            assertTrue(saw(steve, "[title] " + started.getDisplayName() + " / starts in 1m 0s"));
            assertFalse(saw(steve, "A random KOTH"));
            plugin.getSessionManager().stop(started);
        }
    }

    @Test
    void placeholdersShowStatsAndBoards() {
        Koth koth = koth("Alpha");
        koth.setCaptureSeconds(2);
        steve.performCommand("koth start alpha");
        seconds(2);
        // After one 2 s capture: wins, captures, points, time, KOTH count, active sessions, then
        // the top player by time and that player's value.
        assertEquals("1 1 2 2s 1 0 Steve 2s", PlaceholderAPI.setPlaceholders(steve,
                "%jellokoth_wins% %jellokoth_captures% %jellokoth_points% %jellokoth_time% %jellokoth_count% "
                        + "%jellokoth_active% %jellokoth_top_name_1% %jellokoth_top_time_value_1%"));
    }

    @Test
    void kothsAndMenuSettingsSurviveARestart() throws Exception {
        Koth koth = koth("Alpha");
        koth.setScheduleMode(Koth.ScheduleMode.TIMES);
        // The times entry, the enchanted reward item and the settings click all have to read back
        // the same after shutdown and boot.
        koth.getTimes().add("18:30");
        Reward.RewardItem item = new Reward.RewardItem();
        item.enchants.put("sharpness", 5);
        koth.getRewards().get(0).getItems().add(item);
        plugin.getKothManager().save();
        steve.performCommand("koth");
        steve.click(22, false, false);
        steve.click(10, false, false);

        server.shutdown();
        boot();
        koth = plugin.getKothManager().get("alpha");
        assertEquals(4, koth.getRegion().getMaxZ());
        assertEquals(List.of("18:30"), koth.getTimes());
        ItemStack stack = koth.getRewards().get(0).getItems().get(0).toItemStack();
        assertEquals(Map.of(Enchantment.SHARPNESS, 5), stack.getItemMeta().getEnchants());
        // A reward item with only an enchantment set comes back as a diamond.
        assertEquals(Material.DIAMOND, stack.getType());
        assertTrue(plugin.getConfig().getBoolean("random-rotation.enabled", false));
    }
}
