/*
 * Pays out a finished session's reward tiers to the players behind each winning side. distribute
 * ranks the session's contribution entries by value, picks the winning keys for each tier, and
 * rolls the tier's chance once per key. It then expands each key through recipients into online
 * players and calls grant for each one. grant runs commands, gives items and money, and sends
 * messages using player, koth and team placeholders.
 */
package dev.jello.koth.reward;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.config.Messages;
import dev.jello.koth.integration.EconomyHook;
import dev.jello.koth.integration.TeamResolver;
import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothSession;
import dev.jello.koth.util.Text;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Distributes a session's rewards after it ends. Looks up the winning placement or
 * anyone who crossed a percentage threshold, then for each qualifying player runs the
 * configured commands, gives the items and money, and sends messages, all with
 * placeholders substituted.
 */
public final class RewardManager {

    private final JelloKoth plugin;
    private final TeamResolver teams;
    private final EconomyHook economy;

    public RewardManager(JelloKoth plugin, TeamResolver teams, EconomyHook economy) {
        this.plugin = plugin;
        this.teams = teams;
        this.economy = economy;
    }

    public void distribute(KothSession session) {
        // Nothing is paid when rewards are disabled, the KOTH has no tiers, or total contribution
        // is zero or less; the last check also keeps the share division below from dividing by
        // zero.
        if (!plugin.getConfig().getBoolean("rewards.enabled", true)) return;
        Koth koth = session.getKoth();
        List<Reward> rewards = koth.getRewards();
        if (rewards.isEmpty()) return;

        int total = session.totalContribution();
        if (total <= 0) return;
        boolean teamMode = koth.isTeamMode();

        // Rank participants (players or team keys) by contribution, best first.
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(session.getContribution().entrySet());
        // Sorting is stable, so entries with equal contribution keep the order the contribution
        // map yields them in.
        ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());

        for (Reward reward : rewards) {
            // Resolve the qualifying keys for this reward tier.
            List<String> winningKeys = new ArrayList<>();
            if (reward.getType() == Reward.Type.PLACEMENT) {
                // Place 1 maps to index 0; a place beyond the number of participants selects
                // nobody.
                int idx = reward.getPlace() - 1;
                if (idx >= 0 && idx < ranked.size()) winningKeys.add(ranked.get(idx).getKey());
            } else {
                for (Map.Entry<String, Integer> e : ranked) {
                    // Share is a percentage of the total: for example, 60 of 200 is 30.0, which
                    // qualifies for a 25% tier. Every key meeting the threshold wins, not just the
                    // top one.
                    double share = (e.getValue() * 100.0) / total;
                    if (share >= reward.getMinPercent()) winningKeys.add(e.getKey());
                }
            }

            for (String key : winningKeys) {
                // nextDouble(100) is in [0,100), so a 30% chance fires when the roll is below 30;
                // the roll happens once per winning key, so all members of a team win or lose
                // together.
                if (reward.getChance() < 100 && ThreadLocalRandom.current().nextDouble(100) >= reward.getChance()) {
                    continue; // chance roll failed for this winner
                }
                String sideName = teams.displayName(key);
                Set<UUID> recipients = recipients(session, key, teamMode);
                for (UUID id : recipients) {
                    Player player = Bukkit.getPlayer(id);
                    // Offline recipients are skipped and get nothing for this tier.
                    if (player == null) continue;
                    grant(koth, reward, player, sideName);
                }
            }
        }
    }

    /** All UUIDs that should receive a reward for this key (online members + actual participants). */
    private Set<UUID> recipients(KothSession session, String key, boolean teamMode) {
        // The LinkedHashSet merges resolver members with recorded session members, so a player
        // found both ways is rewarded once.
        Set<UUID> out = new LinkedHashSet<>();
        out.addAll(teams.onlineMembers(key, teamMode));
        for (UUID id : session.membersOf(key)) {
            if (Bukkit.getPlayer(id) != null) out.add(id);
        }
        return out;
    }

    private void grant(Koth koth, Reward reward, Player player, String sideName) {
        String name = player.getName();
        Map<String, String> ph = Messages.ph(
                "player", name,
                "koth", koth.getDisplayName(),
                "team", sideName);

        // Commands run as console with placeholders substituted.
        for (String cmd : reward.getCommands()) {
            String run = Text.replace(cmd, ph);
            // Each command is deferred to the next server tick, so commands run after this
            // method's items and messages, still in list order.
            Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), run));
        }

        // Items go to the player's inventory, dropping the overflow at their feet.
        for (Reward.RewardItem item : reward.getItems()) {
            ItemStack stack = item.toItemStack();
            // addItem returns the stacks that did not fit; those are dropped at the player's
            // location instead of being lost.
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(stack);
            for (ItemStack leftover : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }

        // The money message is sent only after a successful deposit, and only when the
        // reward.money text is non-empty; it adds an amount placeholder formatted by the economy.
        if (reward.getMoney() > 0 && economy.isEnabled() && economy.deposit(player, reward.getMoney())) {
            String moneyMsg = plugin.getMessages().raw("reward.money");
            if (moneyMsg != null && !moneyMsg.isEmpty()) {
                Map<String, String> mph = Messages.ph("player", name, "koth", koth.getDisplayName(),
                        "team", sideName, "amount", economy.format(reward.getMoney()));
                player.sendMessage(Text.parse(moneyMsg, mph));
            }
        }

        for (String msg : reward.getMessages()) {
            player.sendMessage(Text.parse(msg, ph));
        }

        String received = plugin.getConfig().getString("rewards.received-message", "");
        if (received != null && !received.isEmpty()) {
            player.sendMessage(Text.parse(received, ph));
        }
    }
}
