/*
 * Grows a fixed set of six decorative landscape features (trees, stone monuments and floating
 * islets) inside a player's Inner World as more is paid into it. Static builders produce
 * per-palette maps of relative position to block state, cached in PLANS. tick places at most one
 * feature's blocks per call, in batches of 64, and keeps the done palette, target palette, cursor
 * and retry time in the player's INNER_WORLD journal tag. finalForm unlocks the sixth feature, and
 * awaken records the earned form once. protectsColumn answers whether an (x, z) column belongs to
 * a started or finished feature.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.immortal.ImmortalContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class WorldheartEvolution {
  private WorldheartEvolution() { }
  /**
   * Payment thresholds, one per feature index 0 to 5: tick unlocks feature i once paid reaches
   * GATES[i], and index 5 (98) also requires a non-zero finalForm.
   */
  private static final int[] GATES = {9, 27, 45, 63, 81, 98};
  private static final Map<Integer, List<Map<BlockPos, BlockState>>> PLANS = new HashMap<>();
  /**
   * Per-feature sets of packed (x, z) columns, built lazily on the first protectsColumn call.
   */
  private static List<Set<Long>> COLUMNS;

  public static int finalForm(ServerPlayer p) {
    // Returns 1 for path 1 with the elixir flag and 2 for path 2 with the book flag. Both need
    // paid at least 98, realm index at least 10 and stage at least 9; anything else gives 0.
    if (!InnerWorldService.enabled() || InnerWorldService.paid(p) < 98) return 0;
    CultivationData d = p.getData(ModAttachments.CULTIVATION);
    if (d.realmIndex() < 10 || d.stage() < 9) return 0;
    CompoundTag journey = p.getData(ModAttachments.IMMORTAL_JOURNEY);
    if (d.pathId() == 1 && journey.getBoolean("ImmortalElixirAbsorbed")) return 1;
    if (d.pathId() == 2 && journey.getBoolean("DemonicBookMastered")) return 2;
    return 0;
  }

  public static String title(int form) { return form == 1 ? "Heaven Within" : form == 2 ? "Sovereign of the Abyss" : "Growing Inner World"; }
  /**
   * Counts only the first five gates, so the result runs from 0 to 5; for example, paid 50 passes
   * 9, 27 and 45 and gives 3.
   */
  public static int milestone(int paid) { int n = 0; for (int i = 0; i < 5; i++) if (paid >= GATES[i]) n++; return n; }

  public static void awaken(ServerPlayer p) {
    int form = finalForm(p);
    if (form == 0) return;
    // The journal is copied, changed and written back with setData. The per-form flag makes the
    // message appear only once for each form.
    var j = InnerWorldService.journal(p).copy();
    String key = "FinalFormEarned" + form;
    if (j.getBoolean(key)) return;
    j.putBoolean(key, true);
    p.setData(ModAttachments.INNER_WORLD, j);
    p.sendSystemMessage(Component.literal("Your Worldheart has become " + title(form) + ". The final celestial landscape will unfold inside your Inner World."));
  }

  public static void tick(ServerPlayer p) {
    if (!InnerWorldService.inside(p)) return;
    int paid = InnerWorldService.paid(p), palette = InnerWorldPalette.signature(p.getData(ModAttachments.CULTIVATION), paid);
    var plans = plans(palette);
    // The pure light and dark plans let the scan recognise blocks placed earlier under any
    // palette, including a mixed one.
    var light = plans(1);
    var dark = plans(2);
    ServerLevel level = p.serverLevel();
    BlockPos center = InnerWorldService.center(p);
    CompoundTag j = InnerWorldService.journal(p).copy();
    long now = level.getGameTime();
    ArrayList<AABB> bodies = new ArrayList<>();
    if (p.isAlive() && !p.isSpectator()) bodies.add(p.getBoundingBox());
    for (var visitor : level.players())
      if (visitor != p && visitor.isAlive() && !visitor.isSpectator() && visitor.blockPosition().distSqr(center) < 4096.0)
        bodies.add(visitor.getBoundingBox());
    for (int feature = 0; feature < GATES.length; feature++) {
      if (paid < GATES[feature] || feature == 5 && finalForm(p) == 0) continue;
      // The generated terrain must already reach the radius that belongs to this gate before the
      // feature may grow.
      if (j.getInt("TerrainRadius") < InnerWorldService.radius(GATES[feature])) continue;
      String key = "Evo" + feature;
      int done = j.getInt(key + "Done"), target = j.getInt(key + "Target"), cursor = j.getInt(key + "Cursor");
      // Skips a feature that is finished in the current palette with no pending target, and one
      // whose retry time has not yet come.
      if ((done == palette && target == 0) || j.getLong(key + "Retry") > now) continue;
      Map<BlockPos, BlockState> plan = plans.get(feature);
      boolean known = done > 0 || target > 0;
      // A palette change restarts the cursor at 0, so the whole plan is rewritten in the new
      // palette.
      if (target != palette) { cursor = 0; target = palette; }
      boolean clear = true;
      boolean occupied = false;
      for (var e : plan.entrySet()) {
        BlockPos at = center.offset(e.getKey());
        BlockState actual = level.getBlockState(at);
        // The scan checks every plan position before each batch, and any block entity blocks the
        // whole feature.
        if (level.getBlockEntity(at) != null) {
          clear = false;
          break;
        }
        // Only a solid block placed into an empty collision space is tested against the bodies, so
        // a standing player delays only those placements.
        if (actual.getCollisionShape(level, at).isEmpty() && !e.getValue().getCollisionShape(level, at).isEmpty()) {
          var volume = new AABB(at);
          if (bodies.stream().anyMatch(volume::intersects)) { clear = false; occupied = true; break; }
        }
        boolean planted = known && (actual.equals(light.get(feature).get(e.getKey())) || actual.equals(dark.get(feature).get(e.getKey())));
        // On a first placement, every position must be natural. After that, each position must
        // hold a planted block from either palette, or a natural block while nothing has finished
        // yet.
        if (known ? !planted && !(done == 0 && natural(actual, e.getKey())) : !natural(actual, e.getKey())) { clear = false; break; }
      }
      // A body in the way retries after 20 ticks, and any other obstruction retries after 600.
      if (!clear) { j.putLong(key + "Retry", now + (occupied ? 20 : 600)); p.setData(ModAttachments.INNER_WORLD, j); continue; }
      // Places at most 64 blocks per tick; the cursor keeps the progress in the journal.
      var entries = new ArrayList<>(plan.entrySet());
      int end = Math.min(entries.size(), cursor + 64);
      int from = cursor;
      InnerWorldProtection.generate(() -> {
        for (int i = from; i < end; i++) {
          var e = entries.get(i);
          // Flag 18 combines the client update (2) with the skipping of neighbour shape updates
          // (16).
          level.setBlock(center.offset(e.getKey()), e.getValue(), 18);
        }
      });
      j.remove(key + "Retry");
      if (end == entries.size()) {
        j.putInt(key + "Done", palette);
        j.remove(key + "Target");
        j.remove(key + "Cursor");
      } else {
        j.putInt(key + "Target", palette);
        j.putInt(key + "Cursor", end);
      }
      p.setData(ModAttachments.INNER_WORLD, j);
      // Returning here lets at most one feature progress per tick; the cursor resumes the rest on
      // later ticks.
      return;
    }
  }

  /**
   * Treats air as replaceable at any height, flowers at y 1 or below, grass or nylium at y 0, and
   * stone, blackstone, dirt, grass or nylium below 0.
   */
  private static boolean natural(BlockState state, BlockPos relative) {
    if (state.isAir()) return true;
    if (relative.getY() <= 1 && (state.is(Blocks.AZURE_BLUET) || state.is(Blocks.CRIMSON_ROOTS))) return true;
    if (relative.getY() == 0 && (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.CRIMSON_NYLIUM))) return true;
    return relative.getY() < 0 && (state.is(Blocks.STONE) || state.is(Blocks.BLACKSTONE) || state.is(Blocks.DIRT)
        || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.CRIMSON_NYLIUM));
  }

  /**
   * Uses only the light plans. Every builder places the same positions whatever the palette, so
   * these columns match every palette. Columns count only where the plan has blocks at y 0 or
   * lower.
   */
  public static boolean protectsColumn(CompoundTag j, int x, int z) {
    if (COLUMNS == null) COLUMNS = plans(1).stream().map(plan -> {
      Set<Long> columns = new HashSet<>();
      for (BlockPos p : plan.keySet()) if (p.getY() <= 0) columns.add(column(p.getX(), p.getZ()));
      return Set.<Long>copyOf(columns);
    }).toList();
    for (int i = 0; i < GATES.length; i++)
      if ((j.getInt("Evo" + i + "Done") > 0 || j.getInt("Evo" + i + "Target") > 0) && COLUMNS.get(i).contains(column(x, z)))
        return true;
    return false;
  }

  /**
   * Packs x into the high 32 bits and z into the low 32 bits as unsigned, so each pair gets a
   * distinct key; x 1, z -1 gives 0x1FFFFFFFF.
   */
  private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

  private static List<Map<BlockPos, BlockState>> plans(int palette) {
    var known = PLANS.get(palette);
    // Uses get and put rather than computeIfAbsent because makePlans calls plans(1) and plans(2)
    // recursively, and a HashMap rejects changes made during computeIfAbsent.
    if (known != null) return known;
    var made = makePlans(palette);
    PLANS.put(palette, made);
    return made;
  }

  private static List<Map<BlockPos, BlockState>> makePlans(int palette) {
    // A dual palette keeps the light plan's order and positions, and takes the dark block wherever
    // demonic(palette, x, z) holds.
    if (InnerWorldPalette.dual(palette)) {
      var light = plans(1);
      var dark = plans(2);
      List<Map<BlockPos, BlockState>> result = new ArrayList<>();
      for (int i = 0; i < 6; i++) {
        Map<BlockPos, BlockState> mixed = new LinkedHashMap<>();
        for (var e : light.get(i).entrySet()) {
          BlockPos p = e.getKey();
          mixed.put(p, InnerWorldPalette.demonic(palette, p.getX(), p.getZ()) ? dark.get(i).get(p) : e.getValue());
        }
        result.add(Collections.unmodifiableMap(mixed));
      }
      return List.copyOf(result);
    }
    boolean demon = palette == 2;
    List<Map<BlockPos, BlockState>> all = new ArrayList<>();
    for (int feature = 0; feature < 6; feature++) {
      Map<BlockPos, BlockState> map = new LinkedHashMap<>();
      switch (feature) {
        case 0 -> tree(map, 6, -1, 1, 4, demon);
        case 1 -> {
          tree(map, -10, -1, 6, 5, demon);
          monument(map, 9, -1, 7, demon);
        }
        case 2 -> {
          islet(map, 22, 8, 9, 3, demon);
          islet(map, -21, 7, -12, 2, demon);
        }
        case 3 -> { tree(map, -18, -1, -6, 6, demon); monument(map, -13, -1, 14, demon); monument(map, 16, -1, -10, demon); }
        case 4 -> { islet(map, 34, 8, -23, 4, demon); tree(map, 34, 8, -23, 4, demon); islet(map, -35, 5, 21, 4, demon); monument(map, -35, 5, 21, demon); }
        case 5 -> {
          int[][] places = {{45, 9, 4}, {25, 12, 39}, {-22, 7, 41}, {-45, 11, -3}, {-24, 6, -40}, {24, 13, -40}};
          for (int i = 0; i < places.length; i++) {
            var a = places[i];
            islet(map, a[0], a[1], a[2], i % 2 == 0 ? 4 : 3, demon);
            if (i % 2 == 0) tree(map, a[0], a[1], a[2], 4, demon); else monument(map, a[0], a[1], a[2], demon);
          }
        }
      }
      Map<BlockPos, BlockState> ordered = new LinkedHashMap<>();
      // Sorting by y places lower blocks first across batches. The sort is stable, so blocks on
      // the same layer keep their insertion order.
      map.entrySet().stream().sorted(Comparator.comparingInt(e -> e.getKey().getY())).forEach(e -> ordered.put(e.getKey(), e.getValue()));
      all.add(Collections.unmodifiableMap(ordered));
    }
    return List.copyOf(all);
  }

  private static void put(Map<BlockPos, BlockState> m, int x, int y, int z, Block b) { m.put(new BlockPos(x, y, z), b.defaultBlockState()); }

  /**
   * Later puts overwrite earlier ones at the same position, so the trunk and the lantern replace
   * crown blocks.
   */
  private static void tree(Map<BlockPos, BlockState> m, int x, int y, int z, int height, boolean demon) {
    var trunk = demon ? Blocks.STRIPPED_CRIMSON_STEM : Blocks.STRIPPED_BIRCH_LOG;
    var crown = demon ? Blocks.NETHER_WART_BLOCK : Blocks.WARPED_WART_BLOCK;
    put(m, x, y - 1, z, demon ? Blocks.BLACKSTONE : Blocks.STONE);
    put(m, x, y, z, demon ? Blocks.CRIMSON_NYLIUM : Blocks.GRASS_BLOCK);
    // The crown spans three layers, shifted one block in +x, as a diamond with |dx|+|dz| up to 3
    // (2 on the top layer), with a hole wherever 7dx+3dz+dy is a multiple of 11.
    for (int dy = height - 1; dy <= height + 1; dy++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
      if (Math.abs(dx) + Math.abs(dz) + (dy == height + 1 ? 1 : 0) <= 3 && Math.floorMod(dx * 7 + dz * 3 + dy, 11) != 0) put(m, x + dx + 1, y + dy, z + dz, crown);
    for (int dy = 1; dy <= height; dy++) put(m, x, y + dy, z, trunk);
    put(m, x + 1, y + height - 1, z, trunk); put(m, x + 2, y + height - 1, z, trunk); put(m, x - 1, y + height - 2, z, trunk);
    put(m, x - 1, y + height - 1, z, crown); put(m, x + 1, y + height, z, demon ? Blocks.SHROOMLIGHT : Blocks.SEA_LANTERN);
  }

  /**
   * Builds a 3x3 stone footing and brick floor, then a three-block column of chiseled block, mod
   * block and lantern above the center.
   */
  private static void monument(Map<BlockPos, BlockState> m, int x, int y, int z, boolean demon) {
    for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
      put(m, x + dx, y - 1, z + dz, demon ? Blocks.BLACKSTONE : Blocks.STONE);
      put(m, x + dx, y, z + dz, demon ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.MOSSY_STONE_BRICKS);
    }
    put(m, x, y + 1, z, demon ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.CHISELED_STONE_BRICKS);
    put(m, x, y + 2, z, demon ? ImmortalContent.ECLIPSE.get() : ImmortalContent.ASTRAL.get());
    put(m, x, y + 3, z, demon ? ImmortalContent.DEMON_LANTERN.get() : ImmortalContent.LANTERN.get());
  }

  private static void islet(Map<BlockPos, BlockState> m, int x, int y, int z, int radius, boolean demon) {
    for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
      // A sine wobble moves the edge by up to 0.45 around radius minus 0.3, which gives an
      // irregular outline.
      double edge = radius - 0.3 + 0.45 * Math.sin(dx * 1.7 + dz * 0.9);
      double r = Math.sqrt(dx * dx + dz * dz);
      if (r > edge) continue;
      // The islet is deepest at the center and thins outward. With radius 4, r 0 gives depth 5 and
      // r 4 gives depth 2, since ceil(0.44) is 1.
      int depth = 1 + (int) Math.ceil((1 - r / (radius + 0.5)) * 4);
      for (int dy = -depth; dy <= 0; dy++) put(m, x + dx, y + dy, z + dz,
          dy == 0 ? (demon ? Blocks.CRIMSON_NYLIUM : Blocks.GRASS_BLOCK) : dy == -1 ? Blocks.DIRT : demon ? Blocks.BLACKSTONE : Math.floorMod(dx + dz + dy, 4) == 0 ? Blocks.ANDESITE : Blocks.STONE);
    }
  }
}
