// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse.
package net.milkbowl.vault.economy;

public record EconomyResponse(double amount, double balance, boolean transactionSuccess) {
}
