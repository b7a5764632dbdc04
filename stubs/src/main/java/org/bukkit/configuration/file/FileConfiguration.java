/* Stand-in for the server API, not the real one. */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// YAML maps read with dotted paths; keys match as strings, so a numeric key 53 is found as "53".
public abstract class FileConfiguration {
  private final Map<?, ?> root;
  private FileConfiguration defaults;

  protected FileConfiguration(Map<?, ?> root) {
    this.root = root == null ? new HashMap<Object, Object>() : root;
  }

  public void setDefaults(FileConfiguration defaults) {
    this.defaults = defaults;
  }

  public FileConfiguration options() {
    return this;
  }

  // Copying defaults matters only on saving, which the plug-in never does; get() reads them either way.
  public FileConfiguration copyDefaults(boolean value) {
    return this;
  }

  // The value at a dotted path, else the defaults' value there.
  public Object get(String path) {
    Object node = root;
    for (String key : path.split("\\.")) {
      Object child = null;
      if (node instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
          if (String.valueOf(entry.getKey()).equals(key)) {
            child = entry.getValue();
          }
        }
      }
      node = child;
    }
    return node == null && defaults != null ? defaults.get(path) : node;
  }

  public FileConfiguration getConfigurationSection(String path) {
    Object node = get(path);
    return node instanceof Map ? new YamlConfiguration((Map<?, ?>) node) : null;
  }

  // The keys of this level only; nothing here asks for the deep listing.
  public Set<String> getKeys(boolean deep) {
    Set<String> keys = new LinkedHashSet<String>();
    for (Object key : root.keySet()) {
      keys.add(String.valueOf(key));
    }
    return keys;
  }

  public List<String> getStringList(String path) {
    List<String> list = new ArrayList<String>();
    Object node = get(path);
    if (node instanceof List) {
      for (Object item : (List<?>) node) {
        list.add(String.valueOf(item));
      }
    }
    return list;
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  public String getString(String path) {
    Object node = get(path);
    return node == null ? null : String.valueOf(node);
  }

  public int getInt(String path) {
    Object node = get(path);
    return node instanceof Number ? ((Number) node).intValue() : 0;
  }
}
