// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public abstract class PlaceholderExpansion {

    public abstract @NotNull String getIdentifier();

    public abstract @NotNull String getAuthor();

    public abstract @NotNull String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value for the params after the identifier, or null when unknown. */
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        return null;
    }

    public boolean register() {
        PlaceholderAPI.register(this);
        return true;
    }
}
