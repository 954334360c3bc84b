/*
 * Checks the rules under the plug-in's jobs, each test on the server that PluginTest boots with
 * Steve online. The tests cover how a KothSession ticks toward a win or a cancel and how
 * RewardManager picks rewards by place, share and chance. They also cover how the Scheduler reads
 * times and picks the next KOTH, how TeamResolver finds a team key, and how Koth and Reward load
 * odd YAML. The last two test the KOTH limit on create and how PlaceholderHook reads top_
 * placeholders. No test waits on server ticks; sessions are ticked by hand with a map from team
 * key to the members on the hill.
 */
package dev.jello.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jello.koth.hook.PlaceholderHook;
import dev.jello.koth.integration.TeamResolver;
import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothManager;
import dev.jello.koth.koth.KothSession;
import dev.jello.koth.reward.Reward;
import dev.jello.koth.reward.RewardManager;
import dev.jello.koth.schedule.Scheduler;
import dev.jello.koth.stats.StatsManager;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on. */
class RulesTest extends PluginTest {

    @Test
    void sessionTickPausesTimesOutFreezesAndWins() {
        // Three seconds to capture and two empty seconds allowed keep the whole run short enough
        // to trace tick by tick.
        Koth koth = new Koth("a");
        koth.setCaptureSeconds(3);
        koth.setMaxEmptySeconds(2);
        koth.setPauseWhenContested(true);
        KothSession s = new KothSession(koth);
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // A LinkedHashMap fixes the order as a, then b, so each tick of both sees them the same
        // way; the test expects a, not b, to be credited once pausing is off.
        Map<String, Set<UUID>> both = new java.util.LinkedHashMap<>(Map.of("a", Set.of(a)));
        both.put("b", Set.of(b));

        // Two keys on the hill at once make it contested, and with pausing on, no progress is
        // made.
        s.tick(both);
        assertTrue(s.isContested());
        assertEquals(0, s.getProgressSeconds());
        koth.setPauseWhenContested(false);
        s.tick(both);
        assertEquals(1, s.getContribution().get("a"));

        // With a frozen, a second alone on the hill adds no progress, yet a stays the holder.
        s.freeze(a, 5);
        s.tick(Map.of("a", Set.of(a)));
        assertEquals(1, s.getProgressSeconds());
        assertEquals("a", s.getHolderKey());

        // Empty, then b alone, then empty leaves the session running; the next empty tick cancels
        // it under the two-second empty limit.
        s.tick(Map.of());
        s.tick(Map.of("b", Set.of(b)));
        s.tick(Map.of());
        assertTrue(s.isRunning());
        s.tick(Map.of());
        assertEquals(KothSession.State.CANCELLED, s.getState());

        // A fresh session: three seconds of b alone reach the three-second capture and give b the
        // win.
        KothSession win = new KothSession(koth);
        for (int i = 0; i < 3; i++) {
            win.tick(Map.of("b", Set.of(b)));
        }
        assertEquals(KothSession.State.WON, win.getState());
        assertEquals("b", win.getWinnerKey());
    }

    /**
     * Builds a reward with one message, so a player who saw that text shows that the reward
     * reached them.
     */
    private static Reward reward(Reward.Type type, int place, double minPercent, double chance, String message) {
        Reward r = new Reward();
        r.setType(type);
        r.setPlace(place);
        r.setMinPercent(minPercent);
        r.setChance(chance);
        r.getMessages().add(message);
        return r;
    }

    @Test
    void rewardsFollowPlaceShareAndChance() {
        Player alex = server.join("Alex");
        Koth koth = new Koth("r");
        koth.setCaptureSeconds(100);
        // The rewards are listed out of place order, and capture needs 100 seconds, far more than
        // the four ticks held below.
        koth.getRewards().addAll(List.of(
                reward(Reward.Type.PLACEMENT, 3, 0, 100, "third place"),
                reward(Reward.Type.PERCENTAGE, 1, 40, 100, "big share"),
                reward(Reward.Type.PLACEMENT, 2, 0, 100, "second place"),
                reward(Reward.Type.PLACEMENT, 1, 0, 0, "never")));
        KothSession s = new KothSession(koth);
        String steveKey = "p:" + steve.getUniqueId();
        for (int i = 0; i < 3; i++) {
            s.tick(Map.of(steveKey, Set.of(steve.getUniqueId())));
        }
        // Steve holds 3 of the 4 seconds, 75%, over the 40% floor of the share reward, while
        // Alex's 25% is under it. With two contributors nobody is third, and the first-place
        // reward has chance 0.
        s.tick(Map.of("p:" + alex.getUniqueId(), Set.of(alex.getUniqueId())));

        // Built straight from the plug-in's team resolver and economy hook, the manager delivers
        // the chosen rewards' messages, which saw then finds.
        new RewardManager(plugin, new TeamResolver(plugin), plugin.getEconomyHook()).distribute(s);
        assertTrue(saw(steve, "big share"));
        assertFalse(saw(alex, "big share"));
        assertTrue(saw(alex, "second place"));
        assertFalse(saw(steve, "third place") || saw(alex, "third place"));
        assertFalse(saw(steve, "never"));
    }

    @Test
    void schedulerParsesTimesAndFindsTheNextKoth() {
        Scheduler scheduler = plugin.getScheduler();
        // now is read once, so every call below measures from the same instant.
        long now = System.currentTimeMillis();
        Koth alpha = koth("Alpha");
        alpha.setScheduleMode(Koth.ScheduleMode.TIMES);
        // 24:00 is out of range, and a time with seconds and a non-number are rejected, so with
        // only these the result is -1.
        alpha.getTimes().addAll(List.of("24:00", "12:30:00", "x:1"));
        assertEquals(-1, scheduler.secondsUntilStart(alpha, now));
        // Formatted to the minute, a time three minutes ahead lies 2 to 3 minutes off, so the
        // check allows more than 60 and up to 180 seconds.
        alpha.getTimes().add(LocalTime.now().plusMinutes(3).format(DateTimeFormatter.ofPattern("H:m")));
        long secs = scheduler.secondsUntilStart(alpha, now);
        assertTrue(secs > 60 && secs <= 180, "seconds " + secs);

        Koth beta = koth("Beta");
        beta.setScheduleMode(Koth.ScheduleMode.INTERVAL);
        beta.setIntervalSeconds(600);
        // In interval mode the wait is the interval itself, 600 seconds.
        assertEquals(600, scheduler.secondsUntilStart(beta, now));
        // Gamma is made straight through the manager, so it has no region, and the test still
        // expects Alpha, a few minutes off, ahead of Beta's ten.
        plugin.getKothManager().create("Gamma").setScheduleMode(Koth.ScheduleMode.INTERVAL);
        assertEquals(alpha, scheduler.nextKoth());
        // Once Alpha is manual it no longer counts, and Beta is next.
        alpha.setScheduleMode(Koth.ScheduleMode.MANUAL);
        assertEquals(beta, scheduler.nextKoth());
    }

    @Test
    void teamsComeFromThePlaceholderThenTheScoreboardThenSoloists() {
        // The expansion under the identifier team answers %team_name% with a legacy-coloured name
        // for Steve, a MiniMessage one for Alex, and null for anyone else.
        new PlaceholderExpansion() {
            @Override
            public @NotNull String getIdentifier() {
                return "team";
            }

            @Override
            public @NotNull String getAuthor() {
                return "test";
            }

            @Override
            public @NotNull String getVersion() {
                return "1";
            }

            @Override
            public String onRequest(OfflinePlayer p, @NotNull String params) {
                return Map.of("Steve", "&c[Red]", "Alex", "<blue>Blue</blue>").get(p.getName());
            }
        }.register();
        plugin.getConfig().set("teams.placeholder", "%team_name%");
        TeamResolver teams = new TeamResolver(plugin);
        Player alex = server.join("Alex");
        Player cara = server.join("Cara");
        Player dave = server.join("Dave");
        server.getScoreboardManager().getMainScoreboard().registerNewTeam("green").addEntry("Cara");

        // Colour codes, brackets and tags are stripped and the name lowercased for the key t:red,
        // while displayName gives back Red.
        assertEquals("t:red", teams.resolveKey(steve, true));
        assertEquals("Red", teams.displayName("t:red"));
        assertEquals("t:blue", teams.resolveKey(alex, true));
        // Cara gets no placeholder value, so her scoreboard team green is used; Dave has neither
        // and gets a solo key, p: plus his uuid.
        assertEquals("t:green", teams.resolveKey(cara, true));
        assertEquals("p:" + dave.getUniqueId(), teams.resolveKey(dave, true));
        // false as the second argument gives Steve his solo key even though he has a team.
        assertEquals("p:" + steve.getUniqueId(), teams.resolveKey(steve, false));
        // With soloists not allowed, a player with no team resolves to null.
        plugin.getConfig().set("teams.allow-soloists", false);
        assertNull(teams.resolveKey(dave, true));
    }

    @Test
    void kothAndRewardLoadFallBackAndKeepItems() throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        ConfigurationSection s = yml.createSection("k");
        // The unknown capture mode, schedule mode and reward type fall back to SOLO, MANUAL and
        // PLACEMENT, and the missing capture time falls back to 120 seconds.
        s.set("capture-mode", "squad");
        s.set("schedule.mode", "weekly");
        s.set("rewards.x.type", "bogus");
        Koth odd = Koth.load("k", s);
        assertEquals(List.of(Koth.CaptureMode.SOLO, Koth.ScheduleMode.MANUAL, Reward.Type.PLACEMENT, 120),
                List.of(odd.getCaptureMode(), odd.getScheduleMode(), odd.getRewards().get(0).getType(), odd.getCaptureSeconds()));

        Koth koth = new Koth("a");
        Reward r = new Reward();
        Reward.RewardItem item = new Reward.RewardItem();
        item.amount = 2;
        item.name = "<red>Prize</red>";
        item.enchants.put("SHARPNESS", 5);
        // An enchant name that matches none is expected to be dropped on load, while SHARPNESS
        // keeps level 5.
        item.enchants.put("bogus", 1);
        r.getItems().add(item);
        koth.getRewards().add(r);
        // Saving into a new k section replaces the odd one above.
        koth.save(yml.createSection("k"));
        // The saved item list is rewritten as the saved item, then a map with an unknown material,
        // then a bare string, so that loading meets each kind.
        yml.set("k.rewards.r0.items", Arrays.asList(((List<?>) yml.getList("k.rewards.r0.items")).get(0),
                Map.of("material", "NOT_A_THING"), "junk"));
        // A round trip through a file in the temp dir makes the load read YAML as it comes back
        // from disk.
        File file = new File(dir, "k.yml");
        yml.save(file);

        List<Reward.RewardItem> items = Koth.load("a", YamlConfiguration.loadConfiguration(file)
                .getConfigurationSection("k")).getRewards().get(0).getItems();
        // The string is skipped and the unknown material falls back to DIAMOND, while the first
        // item keeps its amount and only its known enchant.
        assertEquals(2, items.size());
        ItemStack stack = items.get(0).toItemStack();
        assertEquals(2, stack.getAmount());
        assertEquals(Map.of(Enchantment.SHARPNESS, 5), stack.getItemMeta().getEnchants());
        assertEquals(Material.DIAMOND, items.get(1).material);
    }

    @Test
    void createHonoursTheLimitAndTakenIds() {
        // A limit of 2 lets Alpha and Beta in and turns Gamma away.
        plugin.getConfig().set("max-koths", 2);
        KothManager koths = plugin.getKothManager();
        assertEquals("alpha", koths.create("Alpha").getId());
        // Ids are lowercased, so aLPHA clashes with alpha and create gives null.
        assertNull(koths.create("aLPHA"));
        // The display name keeps the case as typed.
        assertEquals("Beta", koths.create("Beta").getDisplayName());
        assertNull(koths.create("Gamma"));
        // Through the command, the refusal reaches the player with the limit in the message.
        steve.performCommand("koth create Gamma");
        assertTrue(saw(steve, "the most KOTHs allowed (2)"));
    }

    @Test
    void topPlaceholdersParseMetricFieldAndRank() {
        StatsManager stats = plugin.getStatsManager();
        UUID ann = UUID.randomUUID();
        // Ann has one win and 75 seconds held, and Bob has only 50 points, so each metric has a
        // different leader.
        stats.addWin(ann, "Ann");
        stats.addTime(ann, "Ann", 75);
        stats.addPoints(UUID.randomUUID(), "Bob", 50);
        PlaceholderHook hook = new PlaceholderHook(plugin);
        // Params read as top, an optional metric, a field and a rank. The default metric ranks Ann
        // first and an unknown metric falls back to it, 75 seconds shows as 1m 15s, and an empty
        // third place gives 0 and -. A rank of 0 or a rank that is not a number, too many parts,
        // or an unknown field each give null.
        String[] params = {"top_name_1", "top_points_name_1", "top_time_value_1", "top_value_3", "top_name_3",
            "top_bogus_name_1", "top_name_0", "top_name_x", "top_a_b_c_d", "top_points_rank_1"};
        String[] expected = {"Ann", "Bob", "1m 15s", "0", "-", "Ann", null, null, null, null};
        for (int i = 0; i < params.length; i++) {
            assertEquals(expected[i], hook.onRequest(steve, params[i]), params[i]);
        }
    }
}
