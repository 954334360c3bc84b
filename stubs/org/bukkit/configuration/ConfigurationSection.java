// Stand-in for the Paper API's org.bukkit.configuration.ConfigurationSection (with its memory
// implementation): values under dotted paths, sub-sections, and defaults read where a value is
// missing.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> values = new LinkedHashMap<>();
    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    /** The value at the path, else the default's, else null. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        Object value = dot < 0 ? values.get(path)
                : values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection s = values.get(head) instanceof ConfigurationSection c ? c : createSection(head);
            s.set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection s = new ConfigurationSection();
        set(path, s);
        return s;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> l ? l : null;
    }

    /** The list's entries as text; an empty list when there is none. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o != null) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    /** The section as nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }

    /** Fills the section from nested maps, as read. */
    protected void fromMap(Map<?, ?> map) {
        map.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) {
                createSection(k.toString()).fromMap(m);
            } else {
                values.put(k.toString(), v);
            }
        });
    }
}
