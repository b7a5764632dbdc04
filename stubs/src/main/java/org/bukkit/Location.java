/* Stand-in for the server API, not the real one. */
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location implements Cloneable {
  private final World world;
  private double x;
  private double y;
  private double z;
  private float yaw;
  private float pitch;

  public Location(World world, double x, double y, double z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  // Changes this location and returns it.
  public Location add(double x, double y, double z) {
    this.x += x;
    this.y += y;
    this.z += z;
    return this;
  }

  @Override
  public Location clone() {
    try {
      return (Location) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public Block getBlock() {
    return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
  }

  public World getWorld() {
    return world;
  }

  public double getY() {
    return y;
  }

  public float getYaw() {
    return yaw;
  }

  public float getPitch() {
    return pitch;
  }

  public void setYaw(float yaw) {
    this.yaw = yaw;
  }

  public void setPitch(float pitch) {
    this.pitch = pitch;
  }

  // Equal over world and position; the facing does not count.
  @Override
  public boolean equals(Object o) {
    // Bukkit's Location.equals also compares yaw and pitch.
    if (!(o instanceof Location)) {
      return false;
    }
    Location other = (Location) o;
    return world == other.world && x == other.x && y == other.y && z == other.z;
  }

  @Override
  public int hashCode() {
    return Objects.hash(world, x, y, z);
  }

  @Override
  public String toString() {
    // Prints only the coordinates, whereas Bukkit's Location.toString also names the world and the
    // facing.
    return x + " " + y + " " + z;
  }
}
