// Stand-in for the Paper API's org.bukkit.command.Command.
package org.bukkit.command;

public class Command {
}
