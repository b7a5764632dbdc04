/* Stand-in for the server API, not the real one. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class World {
  private final String name;
  private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();
  private final List<Entity> entities = new ArrayList<Entity>();
  private int lastArrow;

  public World(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  // One block object per position, air until set.
  public Block getBlockAt(final int x, final int y, final int z) {
    return blocks.computeIfAbsent(Arrays.asList(x, y, z), position -> new Block(this, x, y, z));
  }

  // The arrows in this world; players are kept by the server.
  public List<Entity> getEntities() {
    return entities;
  }

  // The arrow stands where it is spawned: the stand-in has no physics and no despawning.
  public Entity spawnArrow(Location location, Vector direction, float speed, float spread) {
    Entity arrow = new Entity("arrow " + ++lastArrow, location.clone());
    entities.add(arrow);
    return arrow;
  }
}
