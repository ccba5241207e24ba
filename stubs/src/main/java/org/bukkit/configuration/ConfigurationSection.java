// Stand-in for the Paper server API: a section of a YAML configuration, read and written by dotted
// paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    /** Fills this section from a parsed YAML map, nested maps becoming sections. */
    protected void load(Map<?, ?> values) {
        values.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) {
                ConfigurationSection child = new ConfigurationSection();
                child.load(m);
                map.put(String.valueOf(k), child);
            } else {
                map.put(String.valueOf(k), v);
            }
        });
    }

    /**
     * Only values loaded or set here are seen; unlike Bukkit's sections, this stub keeps no
     * defaults to fall back on when a path is missing.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String first = path.substring(0, dot);
        if (!(map.get(first) instanceof ConfigurationSection)) map.put(first, new ConfigurationSection());
        ((ConfigurationSection) map.get(first)).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path, String def) {
        Object val = get(path);
        return val == null || val instanceof ConfigurationSection ? def : val.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    /** Elements that are numbers or numeric text; a missing list gives an empty one. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        if (!(get(path) instanceof List<?> list)) return result;
        for (Object o : list) {
            if (o instanceof Number n) {
                result.add(n.intValue());
            } else if (o instanceof String s) {
                try {
                    result.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    /** Elements that are text or plain values; a missing list gives an empty one. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (!(get(path) instanceof List<?> list)) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean) result.add(String.valueOf(o));
        }
        return result;
    }
}
