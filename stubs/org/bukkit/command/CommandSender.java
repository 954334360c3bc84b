// Stand-in for the Paper API's org.bukkit.command.CommandSender: a player or the console.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);
}
