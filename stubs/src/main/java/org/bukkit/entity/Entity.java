/* Stand-in for the server API, not the real one. */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Entity {
  protected final String name;
  protected Location location;
  private Entity passenger;
  protected Entity vehicle;

  public Entity(String name, Location location) {
    this.name = name;
    this.location = location;
  }

  public Location getLocation() {
    return location.clone();
  }

  // Moves the entity with no event.
  public void setLocation(Location location) {
    this.location = location;
  }

  public Entity getVehicle() {
    return vehicle;
  }

  // The passenger leaves any vehicle it had and rides this one; a player gets a teleport event.
  public boolean setPassenger(Entity passenger) {
    eject();
    if (passenger.vehicle != null) {
      passenger.vehicle.eject();
    }
    this.passenger = passenger;
    passenger.vehicle = this;
    Bukkit.getServer().out.println(passenger + " rides " + this);
    if (passenger instanceof Player) {
      ((Player) passenger).teleport(getLocation());
    }
    return true;
  }

  // Lets the passenger go with no event.
  public boolean eject() {
    if (passenger == null) {
      return false;
    }
    passenger.vehicle = null;
    passenger = null;
    return true;
  }

  public void remove() {
    eject();
    location.getWorld().getEntities().remove(this);
    Bukkit.getServer().out.println(this + " removed");
  }

  @Override
  public String toString() {
    return name;
  }
}
