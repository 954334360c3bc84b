// Stand-in for the Vault plug-in with an economy behind it: a balance per player, registered as
// the Economy provider when it starts.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class Vault extends JavaPlugin implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        // Real Vault registers no Economy itself; an economy plug-in does, which this class plays
        // too.
        getServer().getServicesManager().register(Economy.class, this);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(amount, getBalance(player), false);
        }
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(amount, balance, true);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public String format(double amount) {
        return String.format("$%,.2f", amount);
    }
}
