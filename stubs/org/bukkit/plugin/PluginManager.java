// Stand-in for the Paper API's org.bukkit.plugin.PluginManager: keeps the plug-ins and calls the
// @EventHandler methods of registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /** Disables every plug-in, the last loaded first. */
    public void disablePlugins() {
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            all.get(i).setEnabled(false);
        }
        handlers.clear();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, m));
            }
        }
    }

    /** Passes the event to every handler that takes its type, in registration order. */
    public <T extends Event> T callEvent(T event) {
        // Handlers run in registration order, unlike Bukkit, which orders them by EventPriority
        // and honours ignoreCancelled.
        for (Map.Entry<Listener, Method> h : new ArrayList<>(handlers)) {
            if (h.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    h.getValue().invoke(h.getKey(), event);
                } catch (InvocationTargetException e) {
                    // Bukkit logs a listener's exception and goes on to the next handler; this
                    // stub stops and throws.
                    throw new IllegalStateException("Listener failed on " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }
}
