/*
 * Builds fixed block layouts relative to the player's inner-world center and places them once the
 * player has paid at least 15. The layout is a hillside waterfall with a pool, shifted
 * WATERFALL_BACKSET blocks toward negative z, plus a carved approach strip between it and the
 * center. ensure reads the journal to choose which earlier layout may be standing (the unshifted
 * waterfall, an old fountain, or the current plan for a palette change), checks every block of it
 * and of the target, then rebuilds inside InnerWorldProtection.generate and records version and
 * palette. refreshGrass walks a square of columns, 64 per call, keeping its cursor in the journal.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.immortal.ImmortalContent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Permanent lake and waterfall in the inner world. */
public final class InnerWorldSanctuary {
    /**
     * Distance the waterfall moved toward negative z; relocatedPlan subtracts it and
     * containsColumn adds it back, so both must use the same value.
     */
    public static final int WATERFALL_BACKSET = 8;

    private InnerWorldSanctuary() {}
 /**
  * Stored as WaterfallVersion; a journal with a lower value still has the unshifted layout, and
  * ensure migrates it.
  */
 private static final int LAYOUT_VERSION = 2;



    /**
     * One row per z from -13 to -4 (index z+13), each the inclusive min and max x of the unshifted
     * footprint; row 0 is z=-13, covering x -2..1.
     */
    private static final int[][] BANKS = {
        {-2,1},{-4,2},{-4,3},{-5,4},{-5,4},{-4,5},{-5,5},{-4,4},{-4,3},{-2,2}
    };

    /**
     * PLAN is built from LEGACY_WATERFALL, so this field must be initialised first.
     */
    private static final java.util.Map<BlockPos,BlockState> LEGACY_WATERFALL = makeOriginalPlan();
    private static final java.util.Map<BlockPos,BlockState> PLAN = relocatedPlan();
    private static final java.util.Map<BlockPos,BlockState> OLD_FOUNTAIN = oldFountain();

    /**
     * Current footprint: the bank shape moved by the backset (z=-15 checks bank row z=-7, x
     * -5..5), plus the approach strip.
     */
    public static boolean containsColumn(int x, int z) {
        return oldColumn(x,z+WATERFALL_BACKSET) || approach(x,z);
    }
    private static boolean approach(int x,int z){
        // Strip from z -11 to -4 with x -2..2; x=3 is allowed from z -7 and x=-3 from z -8 toward
        // -11.
        return z>=-11&&z<=-4&&x>=-(z<=-8?3:2)&&x<=(z<=-7?3:2);
    }

    private static boolean oldColumn(int x,int z){
        // Columns outside z -13..-4 fail the row bounds test instead of indexing past BANKS.
        int row = z + 13;
        return row >= 0 && row < BANKS.length
                && x >= BANKS[row][0] && x <= BANKS[row][1];
    }

    /**
     * False until the journal records a placed waterfall; journals below the current version are
     * protected by the unshifted footprint until migrated.
     */
    public static boolean protectsColumn(net.minecraft.nbt.CompoundTag journal,int x,int z){
        return journal.getBoolean("SpiritWaterfall") && (
                journal.getInt("WaterfallVersion")<LAYOUT_VERSION?oldColumn(x,z):containsColumn(x,z));
    }

    private static java.util.Map<BlockPos,BlockState> relocatedPlan(){
        java.util.Map<BlockPos,BlockState> map=new LinkedHashMap<>();
        // Legacy entries land at z -21..-12, and the approach loop then fills z -11..-4, so the
        // two parts never overlap.
        LEGACY_WATERFALL.forEach((pos,state)->map.put(pos.offset(0,0,-WATERFALL_BACKSET),state));
        for(int z=-11;z<=-4;z++)for(int x=-3;x<=3;x++)if(approach(x,z)){
            // Edge columns at |x|==3 stop one block higher, at -3.
            int bottom=Math.abs(x)==3?-3:-4;
            // Carves a level path: air at y 0 and 1, grass at -1, dirt at -2, stone below.
            for(int y=bottom;y<=1;y++)map.put(new BlockPos(x,y,z),
                (y>=0?Blocks.AIR:y==-1?Blocks.GRASS_BLOCK:y==-2?Blocks.DIRT:Blocks.STONE)
                    .defaultBlockState());
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Pool footprint by row: narrow at z -10 and -5, widest on rows -8 and -7.
     */
    private static boolean lake(int x, int z) {
        return switch (z) {
            case -11 -> false; case -10 -> x >= -1 && x <= 0; case -9, -6 -> x >= -2 && x <= 2;
            case -8, -7 -> x >= -3 && x <= 3; case -5 -> x >= 0 && x <= 1; default -> false;
        };
    }

    private static BlockState rock(int x, int y, int z) {
        // Position hash giving a stable mix: of the 13 residues, 0-2 give andesite, 3 tuff, 4
        // mossy cobblestone and the other eight stone; (0,0,-11) gives 10, which is stone.
        int n = Math.floorMod(x * 17 + y * 11 + z * 31, 13);
        return (n < 3 ? Blocks.ANDESITE : n == 3 ? Blocks.TUFF : n == 4 ? Blocks.MOSSY_COBBLESTONE : Blocks.STONE).defaultBlockState();
    }
    private static java.util.Map<BlockPos,BlockState> makeOriginalPlan() {
        java.util.Map<BlockPos,BlockState> map = new LinkedHashMap<>();
        for (int z = -13; z <= -4; z++) {
            for (int x = BANKS[z + 13][0]; x <= BANKS[z + 13][1]; x++) {
                // Hill only on rows z -13..-10, peaking at 6 over x=-1, z=-12; x=0, z=-11 gives
                // round(6-1.25-1.65)=3, so rock fills y 0..2.
                int height = z <= -10 ? Math.max(0, (int) Math.round(6 - Math.abs(x + 1) * 1.25 - Math.abs(z + 12) * 1.65)) : 0;
                int margin = Math.min(x - BANKS[z + 13][0], BANKS[z + 13][1] - x);
                // Ground reaches one block deeper per step in from the bank edge, capped at two:
                // edge columns start at -3 and interior ones at -5.
                int bottom = -3 - Math.min(2, margin);
                for (int y = bottom; y <= 6; y++) {
                    BlockState state = Blocks.AIR.defaultBlockState();
                    if (y < -2) state = rock(x, y, z);
                    else if (y == -2) state = Blocks.DIRT.defaultBlockState();
                    else if (y == -1) state = Blocks.GRASS_BLOCK.defaultBlockState();
                    else if (y < height) state = rock(x, y, z);
                    // Pool columns override the base layers: a gravel or clay bed at -2, the water
                    // surface at -1, and air above.
                    if (lake(x, z)) {
                        if (y == -2) state = (Math.floorMod(x + z, 3) == 0 ? Blocks.GRAVEL : Blocks.CLAY).defaultBlockState();
                        if (y == -1) state = Blocks.WATER.defaultBlockState();
                        if (y >= 0) state = Blocks.AIR.defaultBlockState();
                        // The pool centre (|x|<=1 on rows -7 and -8) is one block deeper, with
                        // water at -2 over clay.
                        if (Math.abs(x) <= 1 && (z == -7 || z == -8)) {
                            if (y == -3) state = Blocks.CLAY.defaultBlockState();
                            if (y == -2) state = Blocks.WATER.defaultBlockState();
                        }
                    } else if (height > 0 && y == height - 1 && Math.floorMod(x + z, 3) == 0) {
                        state = Blocks.MOSS_BLOCK.defaultBlockState();
                    }
                    map.put(new BlockPos(x, y, z), state);
                }
            }
        }
        // A rock ledge holds the source water; a column of falling water drops from it into the pool.
        for (int x = -1; x <= 0; x++) {
            for (int y = 0; y < 4; y++) map.put(new BlockPos(x, y, -11), rock(x, y, -11));
            // Source block on top of the ledge at y 4, above the falling column in front of it.
            map.put(new BlockPos(x, 4, -11), Blocks.WATER.defaultBlockState());
            for (int y = 5; y <= 6; y++) map.put(new BlockPos(x, y, -11), Blocks.AIR.defaultBlockState());
            // Level 8 is the falling-water form, filling z=-10 from y 0 to 4.
            for (int y = 0; y <= 4; y++) map.put(new BlockPos(x, y, -10), Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8));
        }
        // Side pillars at x -2 and 1 overwrite earlier entries and are capped with moss at y 4.
        for (int x : new int[] {-2, 1}) for (int y = 0; y <= 4; y++) map.put(new BlockPos(x, y, -11), y == 4 ? Blocks.MOSS_BLOCK.defaultBlockState() : rock(x, y, -11));
        for (BlockPos p : List.of(new BlockPos(-4, 0, -8), new BlockPos(4, 0, -7), new BlockPos(3, 0, -5))) map.put(p, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
        map.put(new BlockPos(-4, 1, -8), Blocks.SOUL_LANTERN.defaultBlockState());
        map.put(new BlockPos(3, 1, -5), Blocks.SOUL_LANTERN.defaultBlockState());
        for (BlockPos p : List.of(new BlockPos(-2, 0, -7), new BlockPos(2, 0, -8))) map.put(p, Blocks.LILY_PAD.defaultBlockState());
        for (BlockPos p : List.of(new BlockPos(-3, 0, -5), new BlockPos(4, 0, -8), new BlockPos(2, 0, -4))) map.put(p, Blocks.AZURE_BLUET.defaultBlockState());
        return Collections.unmodifiableMap(map);
    }

    /**
     * A 5x5 basin centred on (0,-6): brick floor at y -1, water edged by slabs with brick corners
     * at y 0, a central pillar replacing the middle water, and lanterns on the corners.
     */
    private static java.util.Map<BlockPos,BlockState> oldFountain() {
        java.util.Map<BlockPos,BlockState> old = new LinkedHashMap<>();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            old.put(new BlockPos(x, -1, z - 6), Blocks.STONE_BRICKS.defaultBlockState());
            boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
            boolean corner = Math.abs(x) == 2 && Math.abs(z) == 2;
            old.put(new BlockPos(x, 0, z - 6), (corner ? Blocks.STONE_BRICKS : rim ? Blocks.STONE_BRICK_SLAB : Blocks.WATER).defaultBlockState());
        }
        old.put(new BlockPos(0, 0, -6), Blocks.POLISHED_ANDESITE.defaultBlockState());
        old.put(new BlockPos(0, 1, -6), Blocks.ANDESITE_WALL.defaultBlockState());
        old.put(new BlockPos(0, 2, -6), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        old.put(new BlockPos(0, 3, -6), Blocks.STONE_BRICK_SLAB.defaultBlockState());
        for (int x : new int[] {-2, 2}) for (int z : new int[] {-2, 2}) old.put(new BlockPos(x, 1, z - 6), Blocks.SOUL_LANTERN.defaultBlockState());
        return Collections.unmodifiableMap(old);
    }

    public static void ensure(ServerPlayer player) {
        // Works on a copy; each setData call stores it back as the whole journal.
        CompoundTag journal = InnerWorldService.journal(player).copy();
        boolean oldWaterfall=journal.getBoolean("SpiritWaterfall")&&journal.getInt("WaterfallVersion")<LAYOUT_VERSION;
        int palette=InnerWorldPalette.signature(
                player.getData(ModAttachments.CULTIVATION), InnerWorldService.paid(player));
        boolean recolor=journal.getBoolean("SpiritWaterfall")&&!oldWaterfall;
        // Stops when the current-version waterfall already has this palette, or before 15 paid.
        if((recolor&&journal.getInt("WaterfallPalette")==palette)
                ||InnerWorldService.paid(player)<15)return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (journal.getLong("WaterfallRetryAt") > now) return;
        // Throttle placement attempts to one every 600 ticks.
        journal.putLong("WaterfallRetryAt", now + 600L);
        // Saved before the checks below, so an aborted attempt also waits out the delay.
        player.setData(ModAttachments.INNER_WORLD, journal);
        BlockPos center = InnerWorldService.center(player);
        // Picks what may be standing: the legacy waterfall for old versions, the plan itself for a
        // palette change, the fountain when only SpiritFountain is set, and otherwise nothing.
        boolean migrating=journal.getBoolean("SpiritFountain")&&!oldWaterfall;java.util.Map<BlockPos,BlockState> previous=
                oldWaterfall?LEGACY_WATERFALL:recolor?PLAN:migrating?OLD_FOUNTAIN:java.util.Map.of();
        for (var entry : previous.entrySet()) {
            BlockState actual=level.getBlockState(center.offset(entry.getKey()));
            // Fountain blocks match by block type only; others must match the exact state or its
            // demonic tint, and any mismatch or block entity aborts the whole placement.
            boolean same=migrating?actual.is(entry.getValue().getBlock()):actual.equals(entry.getValue());
            boolean tinted=actual.equals(tinted(entry.getValue(),true));
            if((!same&&!tinted)||actual.hasBlockEntity())return;
        }
        for (var entry : PLAN.entrySet()) {
            BlockPos pos = center.offset(entry.getKey());
            BlockState actual = level.getBlockState(pos);
            int y=entry.getKey().getY();
            // Positions of the previous layout are overwritten anyway, so only the player check
            // applies to them.
            boolean replaced=previous.containsKey(entry.getKey());
            int x=entry.getKey().getX(), z=entry.getKey().getZ();
            // Mirrors the terrain surface used after 27 paid: beyond radius 6 the top is
            // round(sin(0.3x)*cos(0.27z)), between -1 and 1; x=5, z=-15 gives
            // round(0.997*-0.615)=-1.
            int nativeTop=InnerWorldService.paid(player)>=27&&Math.sqrt(x*x+z*z)>6?
                    (int)Math.round(Math.sin(x*0.3)*Math.cos(z*0.27)):0;
            // Terrain or flowers below that surface may be replaced; any other non-air block
            // outside the previous layout aborts.
            boolean natural=y<Math.max(0,nativeTop)&&(actual.is(Blocks.STONE)||actual.is(Blocks.DIRT)||
                    actual.is(Blocks.GRASS_BLOCK)||actual.is(Blocks.BLACKSTONE)||
                    actual.is(Blocks.CRIMSON_NYLIUM));
            boolean flower=y<=Math.max(0,nativeTop)&&(actual.is(Blocks.AZURE_BLUET)||
                    actual.is(Blocks.CRIMSON_ROOTS));
            if(!replaced&&!actual.isAir()&&!natural&&!flower)return;
            if(level.getBlockEntity(pos)!=null)return;
            // Never place a solid block where a non-spectating player stands.
            if (actual.getCollisionShape(level, pos).isEmpty()
                    && !entry.getValue().getCollisionShape(level, pos).isEmpty()) {
                // Only checked when a passable block would become solid.
                AABB volume = new AABB(pos);
                if (player.getBoundingBox().intersects(volume)
                        || level.players().stream().anyMatch(p -> !p.isSpectator()
                        && p.getBoundingBox().intersects(volume))) return;
            }
        }
        InnerWorldProtection.generate(() -> {
        // Restore the previous layout's blocks to natural terrain before placing the plan.
        previous.forEach((pos, state) -> {if(recolor)return;
            int x=pos.getX(),y=pos.getY(),z=pos.getZ();
            boolean demon=InnerWorldPalette.demonic(palette,x,z);
            // Same surface formula as above; with top -1, the column is grass or nylium at -2,
            // dirt at -3, and air from -1 up.
            int top=InnerWorldService.paid(player)>=27&&Math.sqrt(x*x+z*z)>6?
                    (int)Math.round(Math.sin(x*0.3)*Math.cos(z*0.27)):0;
            BlockState restored=(y>=top?Blocks.AIR
                    :y==top-1?(demon?Blocks.CRIMSON_NYLIUM:Blocks.GRASS_BLOCK)
                    :y==top-2?Blocks.DIRT:(demon?Blocks.BLACKSTONE:Blocks.STONE))
                    .defaultBlockState();
            level.setBlock(center.offset(pos), restored, Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
        });
        // Each column is tinted by its own palette test, so one plan may mix normal and demonic
        // blocks.
        PLAN.forEach((pos, state) -> level.setBlock(center.offset(pos),
                tinted(state,InnerWorldPalette.demonic(palette,pos.getX(),pos.getZ())), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS)); });
        journal.putBoolean("SpiritWaterfall", true);
        journal.putInt("WaterfallVersion",LAYOUT_VERSION);journal.remove("SpiritFountain");
        journal.remove("WaterfallRetryAt");
        journal.putInt("WaterfallPalette",palette);
        // Reset the grass tint state so the recolor sweep runs again.
        journal.remove("TerrainTint");journal.remove("TintInProgress");
        player.setData(ModAttachments.INNER_WORLD, journal);
    }
    
    /**
     * Maps a plan block to its demonic counterpart; states without one, such as water and air,
     * pass through unchanged.
     */
    private static BlockState tinted(BlockState state,boolean demon){
        if(demon&&state.is(Blocks.GRASS_BLOCK))return Blocks.CRIMSON_NYLIUM.defaultBlockState();
        if(demon&&state.is(Blocks.AZURE_BLUET))return Blocks.CRIMSON_ROOTS.defaultBlockState();
        if(demon&&state.is(Blocks.STONE))return Blocks.BLACKSTONE.defaultBlockState();
        if(demon&&state.is(Blocks.ANDESITE))return Blocks.BASALT.defaultBlockState();
        if(demon&&state.is(Blocks.TUFF))return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        if(demon&&state.is(Blocks.MOSSY_COBBLESTONE))return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if(demon&&state.is(Blocks.MOSS_BLOCK))return Blocks.NETHER_WART_BLOCK.defaultBlockState();
        if(demon&&state.is(Blocks.SOUL_LANTERN))
            return ImmortalContent.DEMON_LANTERN.get()
                    .defaultBlockState();
        return state;
    }

    /** Recolors grass and flowers to match the palette, one batch of columns per call. */
    public static void refreshGrass(ServerPlayer player){
        var key = ModAttachments.INNER_WORLD;
        CompoundTag journal=InnerWorldService.journal(player).copy();
        int palette=InnerWorldPalette.signature(
                player.getData(ModAttachments.CULTIVATION),InnerWorldService.paid(player));
        // Palette 1 is tinted the same as palette 0.
        int wanted=palette==1?0:palette;
        if(journal.contains("TerrainTint")&&journal.getInt("TerrainTint")==wanted
                &&!journal.getBoolean("TintInProgress"))return;
        // A new run or a changed target restarts at cursor 0 and fixes the radius: at most 36, at
        // least 21 when the waterfall exists so its footprint is reached, otherwise at least 4.
        if(!journal.getBoolean("TintInProgress")||journal.getInt("TintTarget")!=wanted){
            journal.putBoolean("TintInProgress",true);journal.putInt("TintTarget",wanted);
            journal.putInt("TintCursor",0);
        journal.putInt("TintRadius",Math.min(36,Math.max(Math.max(journal.getInt("TerrainRadius"),
                    journal.getInt("TerrainTarget")),journal.getBoolean("SpiritWaterfall")?21:4)));}
        // The cursor walks a (2r+1)^2 square row by row, 64 columns per call; r=21 gives 1849
        // columns, finished after 29 calls.
        int r=journal.getInt("TintRadius"),side=r*2+1,start=journal.getInt("TintCursor"),
                end=Math.min(side*side,start+64);
        ServerLevel level=player.serverLevel();BlockPos center=InnerWorldService.center(player);
        InnerWorldProtection.generate(()->{for(int i=start;i<end;i++){int x=i%side-r,z=i/side-r;
            // Skips corners outside the disc (x²+z² > r²+2r), but waterfall columns are always
            // visited.
            if(x*x+z*z>r*r+2*r&&!containsColumn(x,z))continue;
            final boolean demon=InnerWorldPalette.demonic(palette,x,z);
            // Only y -2..0 is examined, which covers every surface the nativeTop range can
            // produce.
            for(int y=-2;y<=0;y++){BlockPos pos=center.offset(x,y,z);BlockState state=level.getBlockState(pos);
                if(state.is(Blocks.GRASS_BLOCK)||state.is(Blocks.CRIMSON_NYLIUM)){
                    BlockState replacement=(demon?Blocks.CRIMSON_NYLIUM:Blocks.GRASS_BLOCK)
                            .defaultBlockState();
                    BlockState plant=level.getBlockState(pos.above());
                    // Block states are shared canonical instances, so this reference test skips
                    // blocks already in the wanted form.
                    if(state!=replacement)level.setBlock(pos,replacement,Block.UPDATE_CLIENTS|Block.UPDATE_SUPPRESS_DROPS);
                    if(plant.is(Blocks.AZURE_BLUET)||plant.is(Blocks.CRIMSON_ROOTS))
                        level.setBlock(pos.above(),(demon?Blocks.CRIMSON_ROOTS:
                                Blocks.AZURE_BLUET).defaultBlockState(),
                                Block.UPDATE_CLIENTS|Block.UPDATE_SUPPRESS_DROPS);
                    }}
        }
        });
        journal.putInt("TintCursor",end);
        // Completion records the tint and clears the progress keys; ensure removes TerrainTint to
        // force another sweep.
        if(end==side*side){journal.putInt("TerrainTint",wanted);journal.remove("TintInProgress");
            journal.remove("TintCursor");journal.remove("TintRadius");journal.remove("TintTarget");}
        player.setData(key,journal);
    }
}
