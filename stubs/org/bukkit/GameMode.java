// Stand-in for the Paper API's org.bukkit.GameMode.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
