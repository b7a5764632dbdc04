/*
 * Drives the JChairs plug-in through the Server class's action lines and checks what it prints.
 * start writes spigot.yml and the plug-in's config.yml in the working folder, then builds a Server
 * that loads the plug-in from the classes folder, and sets up a chair and two players. run feeds
 * actions and returns only their output, because it clears the shared buffer first. setUp prepares
 * every test this way; tests that need other settings call start again, which replaces that
 * server.
 */
package mc.jesterface23.jchairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

/*
 * Runs the plug-in on the stand-in server, loaded from target/classes (the tests run in target/), with typed actions.
 */
public class JChairsTest {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private Server server;

  /**
   * The files are written before the Server is built, because its constructor already enables the
   * plug-in. The chair is a wooden stair at 0 64 0 standing on wood. The join action widens op's
   * jchairs.* to the children that plugin.yml lists for it.
   */
  private void start(String version, String spigot, String config) throws Exception {
    write("spigot.yml", spigot);
    write("plugins/JChairs/config.yml", config);
    server = new Server(version, new PrintStream(out, true, "UTF-8"), new File("classes"));
    run("block 0 64 0 WOOD_STAIRS", "block 0 63 0 WOOD", "join alice jchairs.use", "join op jchairs.*");
  }

  private static void write(String path, String text) throws Exception {
    File file = new File(path).getAbsoluteFile();
    // Deleting first means a null text leaves behind no file from an earlier test.
    file.delete();
    if (text != null) {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
  }

  private static String config(String from, String to) throws Exception {
    // Makes one plain text replacement on the default config.yml from the classes folder;
    // config("", "") returns it unchanged.
    return new String(Files.readAllBytes(new File("classes/config.yml").toPath()), StandardCharsets.UTF_8).replace(from, to);
  }

  private String run(String... lines) {
    out.reset();
    for (String line : lines) {
      server.run(line);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  @Before
  public void setUp() throws Exception {
    start("git-Spigot", "world-settings:\n  world:\n    arrow-despawn-rate: 20\n  default:\n    arrow-despawn-rate: 30\n",
        null);
  }

  @Test
  public void enableSavesTheDefaultConfig() throws Exception {
    assertEquals(config("", ""), new String(Files.readAllBytes(new File("plugins/JChairs/config.yml").toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void rightClickSitsOnAnArrowAtTheChairCentre() {
    assertEquals("alice rides arrow 1\nalice moved to 0.5 64.0 0.5 facing 0.0 0.0\n", run("right alice 0 64 0"));
  }

  @Test
  public void sittingIsRefused() {
    run("join bob");
    // Each step must print nothing: bob lacks the permission, a left click, a stick in hand, dirt
    // under the stair, stone above it. The torch put back last does not block the sit on the next
    // line, since otherwise the op's attempt below would print.
    assertEquals("", run("right bob 0 64 0", "left alice 0 64 0", "hold alice STICK", "right alice 0 64 0",
        "hold alice AIR", "block 0 63 0 DIRT", "right alice 0 64 0", "block 0 63 0 WOOD", "block 0 65 0 STONE",
        "right alice 0 64 0", "block 0 65 0 TORCH"));
    run("right alice 0 64 0");
    assertEquals("", run("right op 0 64 0", "right alice 0 64 0"));
  }

  @Test
  public void theArrowIsSwappedThreeTicksBeforeTheWorldsDespawnRate() {
    run("right alice 0 64 0");
    // The swap falls at tick 17, three ticks before the world section's 20, which wins over the
    // default section's 30.
    assertEquals("", run("tick 16"));
    assertTrue(run("tick 1").startsWith("alice rides arrow 2\n"));
    assertTrue(run("cmd console jchairs remove all").contains("alice was removed from a chair."));
  }

  /**
   * Ticks one at a time until the output names arrow 2 and returns that tick, or returns -1 after
   * 1999 ticks.
   */
  private int swapTick(String version, String spigot) throws Exception {
    start(version, spigot, null);
    run("right alice 0 64 0");
    for (int tick = 1; tick < 2000; tick++) {
      if (run("tick 1").contains("arrow 2")) {
        return tick;
      }
    }
    return -1;
  }

  @Test
  public void respawnPeriodFromTheDefaultSectionOrBukkit() throws Exception {
    // With only a default section the swap comes at 30 - 3 = 27. With a Bukkit version string and
    // no spigot.yml it comes at 1197, three ticks before 1200.
    assertEquals(27, swapTick("git-Spigot", "world-settings:\n  default:\n    arrow-despawn-rate: 30\n"));
    assertEquals(1197, swapTick("git-Bukkit", null));
  }

  @Test
  public void leavingTheArrowPutsThePlayerOnTheChairAndFreesIt() {
    run("right alice 0 64 0", "look alice 3 70 3 90 10");
    // She was moved to 3 70 3 facing 90 10, yet she lands on the chair centre and keeps that
    // facing.
    assertEquals("alice leaves arrow 1\narrow 1 removed\nalice moved to 0.5 64.0 0.5 facing 90.0 10.0\n",
        run("dismount alice"));
    assertTrue(run("right op 0 64 0").contains("op rides arrow 2"));
    // The plug-in is the only listener, so this cancelled teleport to a NaN height comes from it.
    assertEquals("alice's teleport was cancelled\n", run("tp alice 0 NaN 0"));
  }

  @Test
  public void breakingTheChairOrTheBlockUnderItUnseats() {
    run("right alice 0 64 0");
    assertEquals("arrow 1 removed\ndestroyed 0.0 64.0 0.0\n", run("break alice 0 64 0"));
    run("block 0 64 0 WOOD_STAIRS", "right alice 0 64 0");
    assertEquals("arrow 2 removed\ndestroyed 0.0 63.0 0.0\n", run("break alice 0 63 0"));
  }

  @Test
  public void unbreakableChairsKeepTheirBlocksButToTheOverride() throws Exception {
    start("git-Spigot", null, config("BreakableChair: true", "BreakableChair: false"));
    run("right alice 0 64 0");
    assertEquals("break cancelled\n", run("break alice 0 63 0"));
    // Of the three listed blocks only 5 5 5 is destroyed, so the chair and its base were taken off
    // the list, and no arrow is removed.
    assertEquals("destroyed 5.0 5.0 5.0\n", run("explode 0 64 0 0 63 0 5 5 5"));
    // op's permissions let it break the chair even with BreakableChair false.
    assertEquals("arrow 1 removed\ndestroyed 0.0 64.0 0.0\n", run("break op 0 64 0"));
  }

  @Test
  public void aPistonPushingTheChairOrTheBlockUnderItUnseats() {
    run("right alice 0 64 0");
    assertEquals("arrow 1 removed\n", run("piston 0 63 0"));
    run("right alice 0 64 0");
    assertEquals("arrow 2 removed\n", run("piston 0 64 0"));
  }

  @Test
  public void anExplosionUnseats() {
    run("right alice 0 64 0");
    assertEquals("arrow 1 removed\ndestroyed 0.0 63.0 0.0\n", run("explode 0 63 0"));
  }

  @Test
  public void quittingUnseats() {
    run("right alice 0 64 0");
    assertEquals("arrow 1 removed\n", run("quit alice"));
  }

  @Test
  public void disableRemovesTheArrowsAndStopsTheirRespawn() {
    run("right alice 0 64 0");
    // Thirty ticks after onDisable pass the swap point of tick 17, and no arrow 2 appears.
    assertEquals("arrow 1 removed\n", run("stop", "tick 30"));
  }

  @Test
  public void helpListsWhatTheSenderMay() {
    assertEquals("[alice] §6JChairs 1.0\n[alice] §6You have the ablity to sit in a chair.\n[alice] §6Commands:\n"
        + "[alice] §6/JChairs - A list of JChair permissions and commands.\n/jchairs returned true\n",
        run("cmd alice jchairs"));
    assertEquals(10, run("cmd op jchairs help").split("\n").length);
  }

  @Test
  public void removeUnseatsTheChairLookedAtAPlayerOrAll() {
    // From eye height 65.62 at yaw 180 and pitch 24, the view runs toward -z and falls about 0.41
    // per block travelled. z drops below 1 just past 2.74 blocks, at y about 64.5, which is inside
    // the stair at 0 64 0.
    run("right alice 0 64 0", "look op 0.5 64 3.5 180 24");
    assertEquals("[op] §6alice was removed from a chair.\narrow 1 removed\n/jchairs returned true\n",
        run("cmd op jchairs remove"));
    run("right alice 0 64 0");
    assertTrue(run("cmd op jchairs remove Alice").contains("arrow 2 removed"));
    run("right alice 0 64 0");
    assertTrue(run("cmd op jchairs remove all").contains("arrow 3 removed"));
  }

  @Test
  public void removeErrorsAndMissingPermissionsShowMessages() {
    // op still faces yaw 0 and pitch 0 from the join point, so the view runs level at y 65.62
    // through air and meets no chair.
    assertEquals("[op] §6This block is not a chair.\n/jchairs returned false\n", run("cmd op jchairs remove"));
    assertTrue(run("cmd op jchairs remove all").contains("There are no players in a chair."));
    assertTrue(run("cmd op jchairs remove alice").contains("alice is not sitting in a chair."));
    assertTrue(run("cmd op jchairs remove nobody").contains("nobody is not a player."));
    assertTrue(run("cmd alice jchairs reload").endsWith("commands.\n/jchairs returned false\n"));
  }

  @Test
  public void reloadReadsTheEditedConfig() throws Exception {
    write("plugins/JChairs/config.yml", config("'&6'", "'&c'"));
    assertEquals("[console] §cJChairs has reloaded.\n/jchairs returned true\n", run("cmd console jchairs reload"));
  }

  @Test
  public void chairListShowsEachChairWithTheBlocksUnderIt() {
    String list = run("cmd console jchairs chairlist");
    assertTrue(list.startsWith("[console] §6The available chairs are:\n"));
    assertTrue(list.contains("[console] §6WOOD STAIRS: WOOD, STONE\n"));
    assertTrue(list.contains("[console] §6COBBLESTONE STAIRS: COBBLESTONE, SMOOTH BRICK\n"));
  }

  @Test
  public void handItemsListsTheItems() {
    assertEquals("[console] §6The items used to sit in a chair are: AIR\n/jchairs returned true\n",
        run("cmd console jchairs handitems"));
  }

  @Test
  public void configTakesIdsAndNamesDropsBadChairsAndConvertsColourCodes() throws Exception {
    // Ids and lower-case names both work, as keys and in the lists. Only the 53 and smooth_brick
    // chairs survive, which the four-line count shows: heading, two chairs, returned line.
    start("git-Spigot", null, "Chairs:\n  53: [5, stone]\n  smooth_brick: [1]\n  29: [1]\n  50: [1]\n  0: [1]\n"
        + "  67: [33]\nItemInHand: [280, AIR]\nBreakableChair: true\nMessageColor: '&4&l'\n");
    String list = run("cmd console jchairs chairlist");
    assertTrue(list.contains("§4§lWOOD STAIRS: WOOD, STONE\n"));
    assertTrue(list.contains("§4§lSMOOTH BRICK: STONE\n"));
    assertEquals(4, list.split("\n").length);
    assertTrue(run("cmd console jchairs handitems").contains("are: STICK, AIR"));
  }
}
