/*
 * Wires the plugin together on enable and takes it apart on disable. onEnable writes the default
 * config, then builds the managers in the order their constructors need them. Messages, the KOTH
 * list, stats and the economy come first. Team resolution and displays follow, shared by
 * notifications and sessions, and then the scheduler that starts sessions. It registers the three
 * listeners and the /koth command, and hooks PlaceholderAPI when it is present. The session loop
 * and the scheduler start only after all of that. Other parts reach each other through this
 * instance's getters, and the wand selection map is state shared by the wand listener and the
 * setregion command.
 */
package dev.jello.koth;

import dev.jello.koth.command.KothCommand;
import dev.jello.koth.config.Messages;
import dev.jello.koth.display.DisplayManager;
import dev.jello.koth.gui.GuiManager;
import dev.jello.koth.hook.PlaceholderHook;
import dev.jello.koth.integration.EconomyHook;
import dev.jello.koth.integration.TeamResolver;
import dev.jello.koth.koth.KothManager;
import dev.jello.koth.koth.SessionManager;
import dev.jello.koth.listener.KnockoutListener;
import dev.jello.koth.listener.MenuListener;
import dev.jello.koth.listener.WandListener;
import dev.jello.koth.notify.NotificationManager;
import dev.jello.koth.reward.RewardManager;
import dev.jello.koth.schedule.Scheduler;
import dev.jello.koth.stats.StatsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: builds the managers, joins them to the server and starts the session loop
 * and the scheduler.
 */
public final class JelloKoth extends JavaPlugin {

    /** Wand corners per player: index 0 is pos1, index 1 is pos2. */
    private final Map<UUID, Location[]> wandSelections = new HashMap<>();

    /**
     * Assigned in onEnable, so every getter below returns null until the plugin has been enabled.
     */
    private Messages messages;
    private KothManager kothManager;
    private StatsManager statsManager;
    private EconomyHook economyHook;
    private SessionManager sessionManager;
    private NotificationManager notificationManager;
    private Scheduler scheduler;

    @Override
    public void onEnable() {
        // Writes config.yml from the jar only when it is missing, so the managers below read
        // either the server's own file or the defaults.
        saveDefaultConfig();
        messages = new Messages(this);
        kothManager = new KothManager(this);
        statsManager = new StatsManager(this);
        economyHook = new EconomyHook(this);

        // Constructors take what they use, so the shared parts are built first.
        TeamResolver teams = new TeamResolver(this);
        DisplayManager displays = new DisplayManager(this);
        notificationManager = new NotificationManager(this, messages, displays);
        // The RewardManager is built inline and kept only by the session manager; no getter here
        // exposes it.
        sessionManager = new SessionManager(this, displays, new RewardManager(this, teams, economyHook),
                statsManager, messages, teams, notificationManager);
        // Built after the session manager because it is handed that manager to start events.
        scheduler = new Scheduler(this, kothManager, sessionManager);

        // Kept in a local so one listener instance both handles wand clicks and makes the wand
        // items that the command hands out.
        WandListener wand = new WandListener(this);
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(wand, this);
        pm.registerEvents(new MenuListener(), this);
        pm.registerEvents(new KnockoutListener(this), this);
        // getCommand returns null when plugin.yml declares no koth command, so enabling depends on
        // that declaration.
        getCommand("koth").setExecutor(new KothCommand(this, new GuiManager(this), wand));
        if (hasPlaceholderApi()) {
            new PlaceholderHook(this).register();
        }

        // Started last, once every listener and the command are registered.
        sessionManager.startLoop();
        scheduler.start();
    }

    @Override
    public void onDisable() {
        // Running events end without a result; only the displays are cleared.
        scheduler.shutdown();
        sessionManager.shutdown();
        // Both saves run after the shutdowns, so anything those calls change still reaches disk.
        kothManager.save();
        statsManager.save();
    }

    public boolean hasPlaceholderApi() {
        Plugin papi = getServer().getPluginManager().getPlugin("PlaceholderAPI");
        // A PlaceholderAPI that is installed but disabled counts as absent, and no hook is
        // registered against it.
        return papi != null && papi.isEnabled();
    }

    public Messages getMessages() {
        return messages;
    }

    public KothManager getKothManager() {
        return kothManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public EconomyHook getEconomyHook() {
        return economyHook;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Returns the live map rather than a copy; the wand listener and setregion read and write it
     * directly.
     */
    public Map<UUID, Location[]> getWandSelections() {
        return wandSelections;
    }
}
