/* Stand-in for the server API, not the real one. */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private final List<Listener> listeners = new ArrayList<Listener>();

  // Loads the main class that plugin.yml names from a jar (or a folder of classes) and constructs it.
  public JavaPlugin loadPlugin(File file) throws Exception {
    ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
    PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
    return (JavaPlugin) Class.forName(description.getMain(), true, loader).newInstance();
  }

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    listeners.add(listener);
  }

  // Calls each @EventHandler method whose parameter takes the event; a handler's exception is printed.
  public void callEvent(Event event) {
    for (Listener listener : listeners) {
      for (Method method : listener.getClass().getMethods()) {
        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
          try {
            method.invoke(listener, event);
          } catch (ReflectiveOperationException e) {
            Bukkit.getServer().out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
          }
        }
      }
    }
  }
}
