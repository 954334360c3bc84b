/*
 * Watches every damage event and, when the victim is a player, checks each active session in turn.
 * Where the session's KOTH has knockout enabled and has a region containing the player, the player
 * is frozen in that session. A player standing in overlapping zones is frozen in each matching
 * session. The damage event itself is neither cancelled nor changed.
 */
package dev.jello.koth.listener;

import dev.jello.koth.JelloKoth;
import dev.jello.koth.koth.Koth;
import dev.jello.koth.koth.KothSession;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Knocks out players damaged inside a running zone: they are frozen for the KOTH's
 * knockout-freeze-seconds and add no progress meanwhile.
 */
public final class KnockoutListener implements Listener {

    private final JelloKoth plugin;

    public KnockoutListener(JelloKoth plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        for (KothSession session : plugin.getSessionManager().activeSessions()) {
            Koth koth = session.getKoth();
            if (koth.isKnockoutOnDamage() && koth.hasRegion() && koth.getRegion().containsPlayer(player)) {
                session.freeze(player.getUniqueId(), koth.getKnockoutFreezeSeconds());
            }
        }
    }
}
