/* Stand-in for the server API, not the real one. */
package org.bukkit.util;

public class Vector {
  // The stand-in's arrows do not fly, so the direction is not kept.
  public Vector(double x, double y, double z) {
  }
}
