/* Stand-in for the server API, not the real one. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

// A plug-in's plugin.yml and config.yml are read from its own jar; its data folder is plugins/<name>/.
public abstract class JavaPlugin implements CommandExecutor {
  private final ClassLoader loader = getClass().getClassLoader();
  private final PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
  private final File configFile = new File(new File("plugins", description.getName()), "config.yml");
  private final Map<String, Command> commands = new HashMap<String, Command>();
  private FileConfiguration config;

  // Works from construction on: the saved config.yml if there is one, with the jar's as defaults.
  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(configFile);
    config.setDefaults(YamlConfiguration.loadConfiguration(loader.getResourceAsStream("config.yml")));
  }

  // Copies the jar's config.yml into the data folder, unless a file is there already.
  public void saveDefaultConfig() {
    if (configFile.exists()) {
      return;
    }
    configFile.getParentFile().mkdirs();
    try (InputStream in = loader.getResourceAsStream("config.yml")) {
      Files.copy(in, configFile.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Server getServer() {
    return Bukkit.getServer();
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  // A command that plugin.yml declares, else null. It runs this plug-in's onCommand until another executor is set.
  public Command getCommand(String name) {
    if (!description.getCommands().containsKey(name)) {
      return null;
    }
    return commands.computeIfAbsent(name, key -> new Command(key, this));
  }

  public abstract void onEnable();

  public abstract void onDisable();
}
