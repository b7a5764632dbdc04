/* Stand-in for the server API, not the real one. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// A plug-in's plugin.yml.
public class PluginDescriptionFile {
  private final Map<?, ?> yaml;

  public PluginDescriptionFile(InputStream stream) {
    yaml = new Yaml().load(stream);
  }

  /**
   * A missing key gives the text "null" here, where Bukkit rejects the file.
   */
  public String getName() {
    return String.valueOf(yaml.get("name"));
  }

  public String getMain() {
    return String.valueOf(yaml.get("main"));
  }

  public String getVersion() {
    return String.valueOf(yaml.get("version"));
  }

  public Map<?, ?> getCommands() {
    return (Map<?, ?>) yaml.get("commands");
  }

  public Map<?, ?> getPermissions() {
    return (Map<?, ?>) yaml.get("permissions");
  }
}
