// Stand-in for the Paper API's org.bukkit.command.PluginCommand: a command from plugin.yml, run by
// its executor (the plug-in itself until one is set).
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(JavaPlugin owner) {
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
