/* Stand-in for the game server, not the real thing: it loads one plug-in and takes typed actions. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * This class loads and drives one plug-in itself, whereas Bukkit's Server is an interface that the
 * running game implements.
 */
public class Server {
  // Where the messages sent to senders, and what the server does, are printed.
  public final PrintStream out;
  private final String version;
  private final World world = new World("world");
  private final PluginManager pluginManager = new PluginManager();
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final Map<UUID, Player> players = new HashMap<UUID, Player>();
  private final List<Player> online = new ArrayList<Player>();
  private final JavaPlugin plugin;
  private int currentTick;
  private final CommandSender console = new CommandSender() {
    public void sendMessage(String message) {
      out.println("[console] " + message);
    }

    public boolean hasPermission(String name) {
      return true;
    }
  };

  // Loads the plug-in from a jar (or a folder of classes) and enables it.
  public Server(String version, PrintStream out, File plugin) throws Exception {
    this.version = version;
    this.out = out;
    Bukkit.setServer(this);
    this.plugin = pluginManager.loadPlugin(plugin);
    this.plugin.onEnable();
  }

  // Started in the server folder with the plug-in jar's path; reads one action a line until stop or the end.
  public static void main(String[] args) throws Exception {
    Server server = new Server(System.getProperty("version", "git-Spigot-stand-in (MC: 1.7.10)"), System.out,
        new File(args[0]));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    do {
      line = in.readLine();
    } while (server.run(line == null ? "stop" : line));
  }

  public String getVersion() {
    return version;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  /**
   * Always 10 here; Bukkit's Server returns the view distance set in the server's properties.
   */
  public int getViewDistance() {
    return 10;
  }

  // Any player that has joined, online or not.
  public Player getOfflinePlayer(UUID id) {
    // Null for a player who never joined, whereas Bukkit's getOfflinePlayer returns an object even
    // for an unknown player.
    return players.get(id);
  }

  // An online player by that name, else null.
  public Player getPlayer(String name) {
    // Matches whole names only, ignoring case; Bukkit's getPlayer also takes the best prefix match
    // among online players.
    for (Player player : online) {
      if (player.getName().equalsIgnoreCase(name)) {
        return player;
      }
    }
    return null;
  }

  // Carries out one action (see the README); an exception is printed and the server goes on. False once stopped.
  public boolean run(String line) {
    String[] w = line.trim().split("\\s+");
    Player player = w.length > 1 ? getPlayer(w[1]) : null;
    try {
      switch (w[0]) {
        case "block":
          block(w, 1).setType(Material.valueOf(w[4]));
          break;
        case "join":
          Set<String> permissions = new HashSet<String>();
          for (String permission : Arrays.asList(w).subList(2, w.length)) {
            permissions.add(permission);
            Object node = plugin.getDescription().getPermissions().get(permission);
            // Every child named under a permission is granted, one level deep and whatever its
            // true or false value. Bukkit grants a child only when it is set true, and it resolves
            // nested children too.
            if (node instanceof Map && ((Map<?, ?>) node).get("children") instanceof Map) {
              for (Object child : ((Map<?, ?>) ((Map<?, ?>) node).get("children")).keySet()) {
                permissions.add(String.valueOf(child));
              }
            }
          }
          player = new Player(w[1], new Location(world, 0.5, 64, 0.5), permissions);
          players.put(player.getUniqueId(), player);
          online.add(player);
          break;
        case "hold":
          player.setItemInHand(new ItemStack(Material.valueOf(w[2])));
          break;
        case "look":
          Location location = at(w, 2);
          location.setYaw(Float.parseFloat(w[5]));
          location.setPitch(Float.parseFloat(w[6]));
          player.setLocation(location);
          break;
        case "right":
        case "left":
          Action action = w[0].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK;
          pluginManager.callEvent(new PlayerInteractEvent(player, action, block(w, 2)));
          break;
        case "dismount":
          player.leaveVehicle();
          break;
        case "tp":
          player.teleport(at(w, 2));
          break;
        case "break":
          BlockBreakEvent breaking = new BlockBreakEvent(block(w, 2), player);
          pluginManager.callEvent(breaking);
          if (breaking.isCancelled()) {
            out.println("break cancelled");
          } else {
            destroy(Arrays.asList(breaking.getBlock()));
          }
          break;
        case "piston":
          pluginManager.callEvent(new BlockPistonExtendEvent(blocks(w)));
          break;
        case "explode":
          EntityExplodeEvent explosion = new EntityExplodeEvent(blocks(w));
          pluginManager.callEvent(explosion);
          destroy(explosion.blockList());
          break;
        case "quit":
          pluginManager.callEvent(new PlayerQuitEvent(player));
          online.remove(player);
          break;
        case "tick":
          for (int n = Integer.parseInt(w[1]); n > 0; n--) {
            scheduler.mainThreadHeartbeat(++currentTick);
          }
          break;
        case "cmd":
          CommandSender sender = w[1].equals("console") ? console : player;
          out.println("/" + w[2] + " returned "
              + plugin.getCommand(w[2]).execute(sender, w[2], Arrays.copyOfRange(w, 3, w.length)));
          break;
        case "status":
          for (Player each : online) {
            Location at = each.getLocation();
            out.println(each.getName() + " at " + at + " facing " + at.getYaw() + " " + at.getPitch()
                + (each.getVehicle() == null ? "" : " riding " + each.getVehicle()));
          }
          for (Entity arrow : world.getEntities()) {
            out.println(arrow + " at " + arrow.getLocation());
          }
          break;
        case "stop":
          plugin.onDisable();
          return false;
        default:
          out.println("unknown action " + w[0]);
      }
    } catch (Exception e) {
      out.println(e);
    }
    return true;
  }

  private Location at(String[] w, int from) {
    return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]),
        Double.parseDouble(w[from + 2]));
  }

  private Block block(String[] w, int from) {
    return at(w, from).getBlock();
  }

  private List<Block> blocks(String[] w) {
    List<Block> blocks = new ArrayList<Block>();
    for (int from = 1; from + 2 < w.length; from += 3) {
      blocks.add(block(w, from));
    }
    return blocks;
  }

  private void destroy(List<Block> blocks) {
    for (Block block : blocks) {
      block.setType(Material.AIR);
      out.println("destroyed " + block.getLocation());
    }
  }
}
