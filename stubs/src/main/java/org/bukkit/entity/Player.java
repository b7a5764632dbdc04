/* Stand-in for the server API, not the real one. */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;

public class Player extends Entity implements CommandSender {
  private final Set<String> permissions;
  private ItemStack itemInHand = new ItemStack(Material.AIR);

  public Player(String name, Location location, Set<String> permissions) {
    super(name, location);
    this.permissions = permissions;
  }

  public UUID getUniqueId() {
    return UUID.nameUUIDFromBytes(name.getBytes());
  }

  public String getName() {
    return name;
  }

  public World getWorld() {
    return location.getWorld();
  }

  public ItemStack getItemInHand() {
    return itemInHand;
  }

  public void setItemInHand(ItemStack item) {
    itemInHand = item;
  }

  // The first non-air block along the view from eye height within maxDistance, else the last one looked through.
  // Only air is see-through: JChairs passes no transparent set.
  public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
    double yaw = Math.toRadians(location.getYaw());
    double pitch = Math.toRadians(location.getPitch());
    Location eye = getLocation().add(0, 1.62, 0);
    Block block = eye.getBlock();
    for (double distance = 0; distance <= maxDistance; distance += 0.05) {
      block = eye.clone().add(-Math.sin(yaw) * Math.cos(pitch) * distance, -Math.sin(pitch) * distance,
          Math.cos(yaw) * Math.cos(pitch) * distance).getBlock();
      if (block.getType() != Material.AIR) {
        return block;
      }
    }
    return block;
  }

  public void sendMessage(String message) {
    Bukkit.getServer().out.println("[" + name + "] " + message);
  }

  public boolean hasPermission(String permission) {
    return permissions.contains(permission);
  }

  // Fires a PlayerTeleportEvent; unless it is cancelled, the player moves to its getTo().
  public boolean teleport(Location to) {
    PlayerTeleportEvent event = new PlayerTeleportEvent(this, to);
    Bukkit.getServer().getPluginManager().callEvent(event);
    if (event.isCancelled()) {
      Bukkit.getServer().out.println(name + "'s teleport was cancelled");
      return false;
    }
    location = event.getTo();
    Bukkit.getServer().out.println(name + " moved to " + location + " facing " + location.getYaw() + " "
        + location.getPitch());
    return true;
  }

  // Leaving a vehicle is a teleport to where the player is.
  public boolean leaveVehicle() {
    Entity left = vehicle;
    if (left == null) {
      return false;
    }
    left.eject();
    Bukkit.getServer().out.println(name + " leaves " + left);
    return teleport(getLocation());
  }
}
