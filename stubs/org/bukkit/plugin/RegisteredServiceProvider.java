// Stand-in for the Paper API's org.bukkit.plugin.RegisteredServiceProvider.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(T getProvider) {
}
