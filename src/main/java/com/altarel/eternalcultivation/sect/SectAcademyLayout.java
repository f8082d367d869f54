/*
 * Builds a small academy blueprint as a map from relative position to block state; the demon flag
 * only swaps the palette and altar block. Each box call writes every cell of an inclusive cuboid,
 * and a later box replaces earlier entries at the same position. So step order matters: the air
 * fill clears the volume before walls go in, and later air boxes cut doorways and hollow rooms out
 * of solid walls.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Small sect academy blueprint in a demonic or orthodox style. */
public final class SectAcademyLayout {
    private final Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
    /**
     * Bounds are inclusive, so a 0..30 box spans 31 blocks, and a single cell is written as x1=x2,
     * y1=y2, z1=z2.
     */
    private void box(int x1,int y1,int z1,int x2,int y2,int z2,Block b){for(int x=x1;x<=x2;x++)for(int y=y1;y<=y2;y++)for(int z=z1;z<=z2;z++)plan.put(new BlockPos(x,y,z),b.defaultBlockState());}
    public static Map<BlockPos,BlockState> create(boolean demon){
        SectAcademyLayout a=new SectAcademyLayout(); Block wall=demon?Blocks.POLISHED_BLACKSTONE_BRICKS:Blocks.SMOOTH_QUARTZ,roof=demon?Blocks.RED_NETHER_BRICKS:Blocks.DARK_PRISMARINE,pillar=demon?Blocks.CHISELED_POLISHED_BLACKSTONE:Blocks.QUARTZ_PILLAR,light=demon?Blocks.SHROOMLIGHT:Blocks.SEA_LANTERN;
        // The front wall stops at x=12 and resumes at x=18, leaving x 13..17 as the gate. Pillars
        // at 12 and 18 overwrite the wall ends and rise to y=5 beneath a roof lintel at y=6.
        int w=30,d=30,h=16; a.box(0,0,0,w,0,d,demon?Blocks.POLISHED_BLACKSTONE:Blocks.STONE_BRICKS);a.box(0,1,0,w,h-1,d,Blocks.AIR);a.box(0,1,0,0,3,d,wall);a.box(w,1,0,w,3,d,wall);a.box(0,1,d,w,3,d,wall);a.box(0,1,0,12,3,0,wall);a.box(18,1,0,w,3,0,wall);a.box(12,1,0,12,5,0,pillar);a.box(18,1,0,18,5,0,pillar);a.box(11,6,0,19,6,1,roof);a.box(14,0,1,16,0,26,demon?Blocks.CRIMSON_PLANKS:Blocks.PRISMARINE_BRICKS);
        // Two side cloisters, each with bookshelves and a cultivation cushion.
        for(int x:new int[]{3,23}){a.box(x,1,7,x+4,3,14,wall);a.box(x+1,1,8,x+3,3,13,Blocks.AIR);a.box(x==3?x+4:x,1,9,x==3?x+4:x,3,12,Blocks.AIR);a.box(x-1,4,6,x+5,4,15,roof);a.box(x,5,7,x+4,5,14,roof);a.box(x+1,1,13,x+3,2,13,Blocks.BOOKSHELF);a.box(x+2,1,10,x+2,1,10,ModBlocks.CULTIVATION_CUSHION.get());}
        // The main hall with windows, a stepped roof, bookshelves and the sect altar.
        a.box(9,1,18,21,5,28,wall);a.box(10,1,19,20,5,27,Blocks.AIR);a.box(13,1,18,17,4,18,Blocks.AIR);for(int x:new int[]{9,21}){a.box(x,2,21,x,4,25,demon?Blocks.RED_STAINED_GLASS:Blocks.CYAN_STAINED_GLASS);a.box(x,1,18,x,5,18,pillar);a.box(x,1,28,x,5,28,pillar);}for(int t=0;t<4;t++)a.box(7+t,6+t,16+t,23-t,6+t,30-t,roof);a.box(14,10,22,16,10,24,pillar);a.box(10,1,27,12,3,27,Blocks.BOOKSHELF);a.box(18,1,27,20,3,27,Blocks.BOOKSHELF);a.box(15,1,25,15,1,25,demon?ModBlocks.DEMONIC_SECT_ALTAR.get():ModBlocks.ORTHODOX_SECT_ALTAR.get());a.box(15,5,23,15,5,23,light);
        // Six lamp posts at x 3 and 27 by z 3, 17 and 27, each two pillar blocks topped with a
        // light at y=3.
        for(int x:new int[]{3,27})for(int z:new int[]{3,17,27}){a.box(x,1,z,x,2,z,pillar);a.box(x,3,z,x,3,z,light);}
        // Four extra cushions at y=1 in the open court between the two cloisters.
        for(int x:new int[]{11,19})for(int z:new int[]{8,12})a.box(x,1,z,x,1,z,ModBlocks.CULTIVATION_CUSHION.get());
        // The caller gets a read-only view of the insertion-ordered map.
        return Collections.unmodifiableMap(a.plan);
    }
}
