// Stand-in for Vault's net.milkbowl.vault.economy.Economy.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * The real interface has many more methods, withdrawals among them.
 */
public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    String format(double amount);
}
