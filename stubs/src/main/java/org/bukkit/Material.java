/* Stand-in for the server API, not the real one. */
package org.bukkit;

public enum Material {
  AIR(0, false), STONE(1, true), DIRT(3, true), COBBLESTONE(4, true), WOOD(5, true), PISTON_STICKY_BASE(29, true),
  PISTON_BASE(33, true), TORCH(50, false), WOOD_STAIRS(53, true), COBBLESTONE_STAIRS(67, true),
  SMOOTH_BRICK(98, true), STICK(280, false);

  private final int id;
  private final boolean solid;

  Material(int id, boolean solid) {
    this.id = id;
    this.solid = solid;
  }

  public boolean isSolid() {
    return solid;
  }

  // The material with the game's numeric id, or null.
  public static Material getMaterial(int id) {
    for (Material material : values()) {
      if (material.id == id) {
        return material;
      }
    }
    return null;
  }

  // The material of exactly this name, or null.
  public static Material getMaterial(String name) {
    try {
      return valueOf(name);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
