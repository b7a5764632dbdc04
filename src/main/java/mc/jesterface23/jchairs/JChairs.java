/*
 * Lets players sit on configured blocks by right-clicking them with a configured hand item: an
 * arrow is spawned at the chair block, the player is mounted on it, and a repeating scheduler task
 * re-spawns and re-mounts the arrow before it would despawn. Three maps keyed by the player's UUID
 * string hold the chair location, the current arrow and the task id, and removing() clears all
 * three together. Teleport, block break, piston, explosion, quit and the remove command all end
 * sitting through that same method. values() turns the config into the material lookups that the
 * click handler and the list commands read, so it runs on enable and again on reload.
 */
package mc.jesterface23.jchairs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class JChairs extends JavaPlugin implements Listener {

  /**
   * Captured when the plugin object is built; the reload command reassigns it, because
   * reloadConfig() replaces the object that getConfig() returns.
   */
  private FileConfiguration config = getConfig();
  private boolean breakableChair;
  private String messageColor;
  private Entity arrow = null;
  private int spawn;
  /**
   * The maps arrowUUID, sittingPlayersBlock and spawnHash share the same keys: a UUID is added to
   * all three in rightClickEvent and removed from all three in removing().
   */
  private HashMap<String, Entity> arrowUUID = new HashMap<String, Entity>();
  private HashMap<String, Location> sittingPlayersBlock = new HashMap<String, Location>();
  private HashMap<String, Integer> spawnHash = new HashMap<String, Integer>();
  /**
   * Maps each chair block type to the block types that may sit directly beneath it; only entries
   * that survive the filtering in values() remain.
   */
  private HashMap<Material, List<Material>> chairs = new HashMap<Material, List<Material>>();
  private List<Material> itemInHand = new ArrayList<Material>();
  /**
   * Holds UUIDs while their arrow is being re-spawned, so that dismountChair ignores any teleport
   * event raised for that player during the re-mount.
   */
  private List<String> dismountList = new ArrayList<String>();
  private File spigotFile = new File("spigot.yml");
  /**
   * Read once, when the plugin object is built, from spigot.yml in the server's working directory;
   * the reload command does not re-read it.
   */
  private YamlConfiguration yamlFile = YamlConfiguration.loadConfiguration(spigotFile);

  /*
   * Default settings and command. Grabs values.
   */
  public void onEnable() {
    /*
     * Config stuff/default
     */
    getConfig().options().copyDefaults(true);
    saveDefaultConfig();
    /*
     * Registering functions with Bukkit API.
     */
    getServer().getPluginManager().registerEvents(this, this);
    getCommand("jchairs").setExecutor(this);
    /*
     * Grab values from the config file.
     */
    values();
  }

  public void onDisable() {
    // Each seated player has a repeating task, so cancelling them stops arrows being re-spawned
    // after the plugin is disabled.
    for (String playerUUIDS : sittingPlayersBlock.keySet()) {
      cancelTask(spawnHash.get(playerUUIDS));
    }
    for (Entity removeArrows : arrowUUID.values()) {
      removeArrows.remove();
    }
  }

  /*
   * Cancels a scheduled task.
   */
  public void cancelTask(int taskId) {
    getServer().getScheduler().cancelTask(taskId);
  }

  /*
   * Simple "is integer".
   */
  public boolean isInt(String s) {
    try {
      Integer.parseInt(s);
      return true;
    } catch (NumberFormatException nfe) {
      return false;
    }
  }

  /*
   * Grab all values from config file.
   */
  public void values() {
    /*
     * Load chairs config. Clear HashMap. Parse all possible elements. Valid: Integer, String(IDs/Material) All
     * converted into Material type for HashMap.
     */
    chairs.clear();
    // Keys may be numeric ids or material names. Both branches build the same list of under-chair
    // materials, so "1" and "stone" configure the same chair.
    for (String chair : config.getConfigurationSection("Chairs").getKeys(false)) {
      if (isInt(chair)) {
        Material chairMaterial = Material.getMaterial(Integer.parseInt(chair));
        List<Material> underChairMaterial = new ArrayList<Material>();
        for (String underChair : config.getStringList("Chairs." + chair)) {
          if (isInt(underChair)) {
            underChairMaterial.add(Material.getMaterial(Integer.parseInt(underChair)));
          }
          // Each entry is tested twice instead of using else, but exactly one of the two tests is
          // true, so each entry adds one material.
          if (!isInt(underChair)) {
            underChairMaterial.add(Material.getMaterial(underChair.toUpperCase()));
          }
        }
        chairs.put(chairMaterial, underChairMaterial);
      }
      if (!isInt(chair)) {
        Material chairMaterial = Material.getMaterial(chair.toUpperCase());
        List<Material> underChairMaterial = new ArrayList<Material>();
        for (String underChair : config.getStringList("Chairs." + chair)) {
          if (isInt(underChair)) {
            underChairMaterial.add(Material.getMaterial(Integer.parseInt(underChair)));
          }
          if (!isInt(underChair)) {
            underChairMaterial.add(Material.getMaterial(underChair.toUpperCase()));
          }
        }
        chairs.put(chairMaterial, underChairMaterial);
      }
    }
    /*
     * Drop chairs whose chair or under-chair blocks are pistons, air or not solid.
     */
    for (Iterator<Material> iterator = chairs.keySet().iterator(); iterator.hasNext();) {
      Material chair = iterator.next();
      if (chair.equals(Material.PISTON_BASE) || chair.equals(Material.PISTON_STICKY_BASE) || chair.equals(Material.AIR)
          || !chair.isSolid()) {
        iterator.remove();
        continue;
      }
      // A chair is dropped as soon as any one of its under-chair materials is a piston, air or not
      // solid. The break stops the inner loop so that iterator.remove() runs only once.
      for (Material underChair : chairs.get(chair)) {
        if (!underChair.equals(Material.PISTON_BASE) && !underChair.equals(Material.PISTON_STICKY_BASE)
            && !underChair.equals(Material.AIR) && underChair.isSolid()) {
          continue;
        }
        iterator.remove();
        break;
      }
    }
    /*
     * Load item in hand config. Same as above in chairs config.
     */
    itemInHand.clear();
    for (String itemsInHand : config.getStringList("ItemInHand")) {
      if (isInt(itemsInHand)) {
        itemInHand.add(Material.getMaterial(Integer.parseInt(itemsInHand)));
      }
      if (!isInt(itemsInHand)) {
        itemInHand.add(Material.getMaterial(itemsInHand.toUpperCase()));
      }
    }
    /*
     * Grab values
     */
    breakableChair = config.getBoolean("BreakableChair");
    messageColor = config.getString("MessageColor").replaceAll("(&([a-fl-o0-9]))", "\u00A7$2");
  }

  /*
   * String "player" is removed from appropriate list. Arrows despawn.
   */
  public void removing(String player) {
    cancelTask(spawnHash.get(player));
    spawnHash.remove(player);
    // Despawning the arrow also leaves the player standing on the chair block.
    arrowUUID.get(player).remove();
    arrowUUID.remove(player);
    sittingPlayersBlock.remove(player);
  }

  /*
   * Help message shown based on /jchairs command.
   */
  public void helpMessage(CommandSender sender) {
    sender.sendMessage(messageColor + "JChairs " + getDescription().getVersion());
    // jchairs.* is checked by hand next to each specific node, so a holder of only the wildcard
    // still sees every line.
    if (sender.hasPermission("jchairs.use") || sender.hasPermission("jchairs.*")) {
      sender.sendMessage(messageColor + "You have the ablity to sit in a chair.");
    }
    if (sender.hasPermission("jchairs.breakoverride") || sender.hasPermission("jchairs.*")) {
      sender.sendMessage(messageColor + "You have the ability to break unbreakable chairs.");
    }
    sender.sendMessage(messageColor + "Commands:");
    sender.sendMessage(messageColor + "/JChairs - A list of JChair permissions and commands.");
    if (sender.hasPermission("jchairs.chairlist") || sender.hasPermission("jchairs.*")) {
      sender.sendMessage(messageColor + "/JChairs ChairList - A list of all chair and chair enabler block types.");
    }
    if (sender.hasPermission("jchairs.handitems") || sender.hasPermission("jchairs.*")) {
      sender.sendMessage(messageColor + "/JChairs HandItems - A list of items that can be used to enter a chair.");
    }
    if (sender.hasPermission("jchairs.remove") || sender.hasPermission("jchairs.*")) {
      sender
          .sendMessage(messageColor + "/JChairs Remove/Remove All/Remove (Player) - Remove a player from a chair.");
    }
    if (sender.hasPermission("jchairs.reload") || sender.hasPermission("jchairs.*")) {
      sender.sendMessage(messageColor + "/JChairs Reload - Reloads JChairs config.");
    }
  }

  /*
   * Right clicking.
   */
  @EventHandler
  public void rightClickEvent(final PlayerInteractEvent e) {
    if (!e.getPlayer().hasPermission("jchairs.use")) { // If player doesn't have permission to use chairs, stop event
      return;
    }
    // Stops a second player from sitting on a chair block that someone already occupies. It also
    // stops the current occupant from clicking it again.
    if (!sittingPlayersBlock.isEmpty() && e.getAction() == Action.RIGHT_CLICK_BLOCK // If right clicked a chair player
                                                                                    // is sitting in, stop event
        && sittingPlayersBlock.containsValue(e.getClickedBlock().getLocation())) {
      return;
    }
    // The right click counts as sitting only when all of these hold: the block is a chair type,
    // the block below is one of its allowed bases, the player holds a listed item, and the space
    // above the chair is not solid.
    if (e.getAction() == Action.RIGHT_CLICK_BLOCK // If right clicking a valid chair on a valid block with a valid
                                                  // item
        && chairs.containsKey(e.getClickedBlock().getType())
        && chairs.get(e.getClickedBlock().getType()).contains(
            e.getClickedBlock().getLocation().add(0, -1, 0).getBlock().getType())
        && itemInHand.contains(e.getPlayer().getItemInHand().getType())
        && !e.getClickedBlock().getLocation().add(0, 1, 0).getBlock().getType().isSolid()) { // If the block above
                                                                                             // the chair isnt solid
      final World world = e.getPlayer().getWorld();
      final String playerUUID = e.getPlayer().getUniqueId().toString();
      // Spawned at the centre of the block, with an upward vector, a speed of 1 and a spread of 0.
      arrow = world.spawnArrow(e.getClickedBlock().getLocation().add(.5, 0, .5), new Vector(0, 1, 0), 1, 0);
      arrow.setPassenger(e.getPlayer()); // Add player as arrow passenger
      sittingPlayersBlock.put(playerUUID, e.getClickedBlock().getLocation()); // Add sitting player to respected list
      arrowUUID.put(playerUUID, arrow); // Add arrow to respected list
      /*
       * On Spigot the chair arrow respawn rate follows the arrow despawn rate from spigot.yml.
       */
      int chairRespawnRate = 0;
      if (spigotFile.exists() && (Bukkit.getVersion().contains("git-Spigot"))) {
        Set<String> worlds = yamlFile.getConfigurationSection("world-settings").getKeys(false);
        if (worlds.contains(world.getName())) {
          chairRespawnRate = yamlFile.getInt("world-settings." + world.getName() + ".arrow-despawn-rate");
        }
        // Falls back to the default world settings only when the current world has no section of
        // its own.
        if ((!(worlds.contains(world.getName()))) && (worlds.contains("default"))) {
          chairRespawnRate = yamlFile.getInt("world-settings.default.arrow-despawn-rate");
        }
      }
      if (Bukkit.getVersion().contains("git-Bukkit")) { // On Bukkit, default the chair arrow respawn rate to 1200
        chairRespawnRate = 1200;
      }
      /*
       * Repeating task that respawns the chair arrow shortly before it would despawn.
       */
      spawn = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
        public void run() {
          // The player is listed while the old arrow is swapped for the new one, so that
          // dismountChair does not treat the re-mount as leaving the chair.
          dismountList.add(e.getPlayer().getUniqueId().toString());
          arrow = world.spawnArrow(e.getClickedBlock().getLocation().add(.5, 0, .5), new Vector(0, 1, 0), 1, 0);
          arrow.setPassenger(e.getPlayer());
          arrowUUID.put(e.getPlayer().getUniqueId().toString(), arrow);
          dismountList.remove(e.getPlayer().getUniqueId().toString());
        }
      }, chairRespawnRate - 3, chairRespawnRate - 3);
      // The returned task id is stored per player so that removing() can cancel exactly this task.
      spawnHash.put(playerUUID, spawn);
      return;
    }
  }

  /*
   * Dismount, player improperly dismounting chair (can move).
   */
  @EventHandler
  public void dismountChair(PlayerTeleportEvent e) {
    // Any teleport whose target Y is NaN is cancelled, whether or not the player is seated.
    if (Double.isNaN(e.getTo().getY())) { // Cancel teleports to an invalid location
      e.setCancelled(true);
    }
    String playerUUID = e.getPlayer().getUniqueId().toString();
    // A teleport for a seated player counts as leaving the chair, unless the player is in the
    // middle of an arrow respawn.
    if ((sittingPlayersBlock.containsKey(playerUUID)) && (!dismountList.contains(playerUUID))) {
      // The player is moved to the centre of the chair block and keeps the current view direction.
      // add() shifts the stored Location itself, but that entry is removed right after by
      // removing().
      Location location = sittingPlayersBlock.get(playerUUID).add(.5, 0, .5);
      location.setPitch(e.getPlayer().getLocation().getPitch());
      location.setYaw(e.getPlayer().getLocation().getYaw());
      e.setTo(location);
      removing(playerUUID);
      return;
    }
  }

  /*
   * Chair Breaking. If the chair block or the block under it is broken, the player is knocked off the chair and the
   * arrow removed. Unbreakable chairs cancel the break unless the player may override it.
   */
  @EventHandler
  public void breakChair(BlockBreakEvent e) {
    String player;
    // The first branch runs when chairs are breakable or the breaker has the override permission.
    // It releases the sitter and lets the break go ahead.
    if (breakableChair
        || (!(breakableChair) && (e.getPlayer().hasPermission("jchairs.breakoverride")))) {
      if (sittingPlayersBlock.containsValue(e.getBlock().getLocation())) {
        player = null;
        // Finds which UUID is seated at the broken location; containsValue has already ensured
        // that the loop finds one.
        for (String playerUUID : sittingPlayersBlock.keySet()) {
          Location blockLoc = sittingPlayersBlock.get(playerUUID);
          if (blockLoc.equals(e.getBlock().getLocation())) {
            player = playerUUID;
          }
        }
        removing(player);
        return;
      }
      // The broken block is the base under a chair, so the chair itself is one block higher.
      if (sittingPlayersBlock.containsValue(e.getBlock().getLocation().add(0, 1, 0))) {
        player = null;
        for (String playerUUID : sittingPlayersBlock.keySet()) {
          Location blockLoc = sittingPlayersBlock.get(playerUUID);
          if (blockLoc.equals(e.getBlock().getLocation().add(0, 1, 0))) {
            player = playerUUID;
          }
        }
        removing(player);
        return;
      }
    }
    // Reached only when chairs are unbreakable and the player has no override. The event is then
    // cancelled, so neither the chair nor its base can be broken while someone sits there.
    if (!(breakableChair)) {
      if ((sittingPlayersBlock.containsValue(e.getBlock().getLocation()))
          || (sittingPlayersBlock.containsValue(e.getBlock().getLocation().add(0, 1, 0)))) {
        e.setCancelled(true);
        return;
      }
    }
  }

  /*
   * Piston extending. Used to check if a chair gets moved by a piston. Player is removed from sitting, arrow despawns.
   * Original breakable chair bool does not matter.
   */
  @EventHandler
  public void pistonUnderChair(BlockPistonExtendEvent e) {
    for (Block pushedBlocks : e.getBlocks()) {
      // Iterates over a copy of the keys, because removing() deletes entries from
      // sittingPlayersBlock during the loop.
      for (String playerUUID : new ArrayList<String>(sittingPlayersBlock.keySet())) {
        Location chairLocation = sittingPlayersBlock.get(playerUUID);
        // A seated player is released when either the chair block or its base is among the blocks
        // being pushed.
        if ((pushedBlocks.getLocation().equals(chairLocation))
            || (pushedBlocks.getLocation().equals(chairLocation.clone().add(0, -1, 0)))) {
          removing(playerUUID);
        }
      }
    }
  }

  /*
   * Explosion check.
   */
  @EventHandler
  public void explosion(EntityExplodeEvent e) {
    /*
     * breakableChair == true Remove chair & player/arrow if chair blocks exploded
     */
    if (breakableChair) {
      // A copy of the keys is needed here because removing() changes the map while it is being
      // iterated.
      for (String playerUUID : new ArrayList<String>(sittingPlayersBlock.keySet())) {
        Location chairLocation = sittingPlayersBlock.get(playerUUID);
        if ((e.blockList().contains(chairLocation.getBlock()))
            || (e.blockList().contains(chairLocation.clone().add(0, -1, 0).getBlock()))) {
          removing(playerUUID);
        }
      }
    }
    /*
     * breakableChair == false remove blocks from e.blockList
     */
    if (!(breakableChair)) {
      // Here the map is not modified, so the key set is iterated directly. Taking both blocks out
      // of the explosion's block list leaves the chair and its base standing.
      for (String playerUUID : sittingPlayersBlock.keySet()) {
        Location chairLocation = sittingPlayersBlock.get(playerUUID);
        if ((e.blockList().contains(chairLocation.getBlock()))
            || (e.blockList().contains(chairLocation.clone().add(0, -1, 0).getBlock()))) {
          e.blockList().remove(chairLocation.getBlock());
          e.blockList().remove(chairLocation.clone().add(0, -1, 0).getBlock());
        }
      }
    }
  }

  /*
   * Logout
   */
  @EventHandler
  public void logOut(PlayerQuitEvent e) {
    String playerUUID = e.getPlayer().getUniqueId().toString();
    if (sittingPlayersBlock.containsKey(playerUUID)) {
      // Without this, the player's task would keep re-spawning an arrow for a player who is no
      // longer online.
      removing(playerUUID);
      return;
    }
  }

  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if (cmd.getName().equalsIgnoreCase("jchairs")) {
      // Returning false from onCommand lets Bukkit print the command's usage message. The success
      // paths return true.
      if ((args.length == 0) || (args[0].equalsIgnoreCase("help"))) {
        helpMessage(sender);
        return true;
      }
      /*
       * What to do with: /jchairs remove ___ First: no player and looking at chair. Second: all. Last: specified
       * player, if player found.
       */
      if (args[0].equalsIgnoreCase("remove") && (sender.hasPermission("jchairs.remove"))) {
        Location blockInSight;
        String playerUUID;
        if ((args.length == 1) && (sender instanceof Player)) {
          // Looks as far as the loaded view distance in blocks plus 8. For example, a view
          // distance of 10 gives a range of 168 blocks.
          blockInSight =
              ((Player) sender).getTargetBlock(null, ((getServer().getViewDistance() * 16) + 8)).getLocation();
          // Compares the targeted block's location with each stored chair location through
          // Location.equals.
          if (sittingPlayersBlock.values().contains(blockInSight)) {
            Location blockLocation;
            for (Iterator<String> iterator = sittingPlayersBlock.keySet().iterator(); iterator.hasNext();) {
              playerUUID = iterator.next();
              blockLocation = sittingPlayersBlock.get(playerUUID);
              if (blockInSight.equals(blockLocation)) {
                sender.sendMessage(messageColor
                    + Bukkit.getServer().getOfflinePlayer(UUID.fromString(playerUUID)).getName()
                    + " was removed from a chair.");
                removing(playerUUID);
                return true;
              }
            }
          }
          sender.sendMessage(messageColor + "This block is not a chair.");
          return false;
        }
        // A console sender with no second argument cannot target a block, so the command ends
        // here.
        if (args.length == 1) { // The console has no chair in sight
          return false;
        }
        if (args[1].equalsIgnoreCase("all")) {
          if (sittingPlayersBlock.isEmpty()) {
            sender.sendMessage(messageColor + "There are no players in a chair.");
            return false;
          }
          // Iterates over a copy of the keys because removing() shrinks the map. The names are
          // looked up as offline players, so they still resolve for players who have left.
          for (String playerUUIDS : new ArrayList<String>(sittingPlayersBlock.keySet())) {
            sender.sendMessage(messageColor
                + Bukkit.getServer().getOfflinePlayer(UUID.fromString(playerUUIDS)).getName()
                + " was removed from a chair.");
            removing(playerUUIDS);
          }
          return true;
        }
        if (!(args[1].isEmpty())) {
          try {
            // Bukkit's getPlayer returns null when no online player matches. The resulting
            // exception lands in the catch block and is reported as "not a player".
            playerUUID = Bukkit.getServer().getPlayer(args[1]).getUniqueId().toString();
            if (!(sittingPlayersBlock.keySet().contains(playerUUID))) {
              sender.sendMessage(messageColor + args[1] + " is not sitting in a chair.");
              return false;
            }
            sender.sendMessage(messageColor + args[1] + " was removed from a chair.");
            removing(playerUUID);
            return true;
          } catch (Exception ex) {
            sender.sendMessage(messageColor + args[1] + " is not a player.");
            return false;
          }
        }
        return false;
      }
      /*
       * Reload config
       */
      if (args[0].equalsIgnoreCase("reload") && (sender.hasPermission("jchairs.reload"))) {
        reloadConfig();
        config = getConfig();
        // Rebuilds the chair and hand-item lists from the new config. Players who are already
        // seated stay seated.
        values();
        sender.sendMessage(messageColor + "JChairs has reloaded.");
        return true;
      }
      /*
       * Chair list config
       */
      if (args[0].equalsIgnoreCase("chairList") && (sender.hasPermission("jchairs.chairlist"))) {
        sender.sendMessage(messageColor + "The available chairs are:");
        for (Material chair : chairs.keySet()) {
          List<String> chairList = new ArrayList<String>();
          List<String> underChairList = new ArrayList<String>();
          for (Material underChair : chairs.get(chair)) {
            underChairList.add(underChair.toString());
          }
          chairList.add(chair.toString() + ": " + underChairList);
          // Each chair is sent as its own line, with brackets removed and underscores turned into
          // spaces.
          sender.sendMessage(messageColor + chairList.toString().replace("[", "").replace("]", "").replace("_", " "));
        }
        return true;
      }
      /*
       * Hand items config
       */
      if (args[0].equalsIgnoreCase("handitems") && (sender.hasPermission("jchairs.handitems"))) {
        List<String> handItems = new ArrayList<String>();
        for (Material handItem : itemInHand) {
          handItems.add(handItem.toString());
        }
        sender.sendMessage(messageColor + "The items used to sit in a chair are: "
            + handItems.toString().replace("[", "").replace("]", "").replace("_", " "));
        return true;
      }
      // Also reached when an unknown subcommand is used or when the sender lacks permission for
      // the one that was given.
      helpMessage(sender);
      return false;
    } else {
      return false;
    }
  }

}
