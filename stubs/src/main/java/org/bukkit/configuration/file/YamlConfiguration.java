/* Stand-in for the server API, not the real one. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
  public YamlConfiguration(Map<?, ?> root) {
    super(root);
  }

  // A missing file gives an empty configuration.
  public static YamlConfiguration loadConfiguration(File file) {
    try {
      return loadConfiguration(new FileInputStream(file));
    } catch (FileNotFoundException e) {
      return new YamlConfiguration(null);
    }
  }

  public static YamlConfiguration loadConfiguration(InputStream stream) {
    try (InputStream in = stream) {
      // Malformed YAML throws here, whereas Bukkit's loadConfiguration logs the error and returns
      // an empty configuration.
      return new YamlConfiguration(new Yaml().<Map<?, ?>>load(in));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
