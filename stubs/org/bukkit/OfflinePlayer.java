// Stand-in for the Paper API's org.bukkit.OfflinePlayer.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    /** The last known name, or null for a player this server never saw. */
    String getName();

    UUID getUniqueId();
}
