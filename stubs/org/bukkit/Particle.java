// Stand-in for the Paper API's org.bukkit.Particle.
package org.bukkit;

public enum Particle {
    FLAME
}
