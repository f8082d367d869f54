/*
 * Builds the orthodox sect palace blueprint by driving one OrthodoxArchitecture builder through a
 * fixed sequence: ground and perimeter, the entrance hall, pond gardens and galleries, a round
 * court, two terraces with library halls, and a four-tier tower holding the altar. finish then
 * turns the placements and the RESIDENTS list into a DemonicSectLayout.Plan. plan() builds this
 * once and hands every caller the same cached Plan.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.progression.SectActivities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The grand orthodox sect palace. */
public final class OrthodoxSectLayout {
    public static final int WIDTH = 113, DEPTH = 129, HEIGHT = 62, FOUNDATION = 24;
    /**
     * Sits in the tower's ground tier (t=0: y=7, r=13, so x 43..69, z 89..115), one block above
     * the stone-brick platform laid at y=8 over x 53..59, z 109..112.
     */
    public static final BlockPos ALTAR = new BlockPos(56, 9, 110);
    /**
     * Passed to finish. (53,20,103) matches the tier-1 cushion placed at y+1=20 (tier 1 has y=19);
     * (56,8,106) is inside the altar tier.
     */
    public static final List<BlockPos> RESIDENTS = List.of(
            new BlockPos(56, 8, 106), new BlockPos(50, 1, 23), new BlockPos(62, 1, 23),
            new BlockPos(56, 1, 61), new BlockPos(36, 2, 40), new BlockPos(76, 2, 40),
            new BlockPos(25, 4, 102), new BlockPos(87, 4, 102),
            new BlockPos(53, 20, 103), new BlockPos(56, 32, 104));
    /**
     * volatile so a Plan written inside the lock is fully visible to threads that read it without
     * locking.
     */
    private static volatile DemonicSectLayout.Plan cached;

    public static DemonicSectLayout.Plan plan() {
        // Double-checked locking: the second null check inside the lock stops two racing callers
        // from both running build.
        var p = cached; if (p == null) synchronized (OrthodoxSectLayout.class) {
            if (cached == null) cached = build(); p = cached;
        } return p;
    }

    private static DemonicSectLayout.Plan build() {
        OrthodoxArchitecture a = new OrthodoxArchitecture(WIDTH, DEPTH, HEIGHT, false);
        a.base(); a.perimeter(39, 73);
        // Central stone-brick axis with a polished diorite inlay, then the entrance hall.
        a.box(51,0,0,61,0,78,Blocks.STONE_BRICKS); a.box(54,0,0,58,0,78,Blocks.POLISHED_DIORITE);
        // Four x values by two z values give eight posts, y 1..9, framing the entrance hall
        // between x 39..73 and z 8..16.
        for (int x : new int[]{39,47,65,73}) for(int z:new int[]{8,16}) a.post(x,z,1,9);
        for (int z : new int[]{8,16}) a.beam(39,73,9,z);
        a.box(39,9,8,73,9,16,Blocks.DARK_OAK_PLANKS); a.roof(36,5,76,19,10);
        for (int z : new int[]{43,51,61,69}) a.hanging(z,6,12); a.box(50,7,7,62,8,7,Blocks.CHISELED_STONE_BRICKS);
        a.pavilion(17,15,4,1); a.pavilion(95,15,4,1);
        // Symmetric pond gardens with pavilions and walled bridges, then the side galleries.
        for (int cx : new int[]{36,76}) {
            a.pond(cx-12,28,cx+12,52); a.pavilion(cx,40,4,1); a.box(cx-13,1,39,cx+13,1,41,Blocks.POLISHED_DIORITE);
            // Walls skip cells with |x-cx|<=4, leaving a nine-wide opening at the pavilion; for
            // cx=36 that is x 32..40.
            for(int x=cx-12;x<=cx+12;x++) if(Math.abs(x-cx)>4){a.put(x,2,38,Blocks.DIORITE_WALL);a.put(x,2,42,Blocks.DIORITE_WALL);}
            for(int x:new int[]{cx-12,cx-6,cx+6,cx+12}) a.box(x,0,39,x,0,41,Blocks.STONE_BRICKS);
        }
        a.gallery(10,29,79); a.gallery(102,29,79);
        // A circular ceremonial court with a prismarine rim and central inlays.
        for(int x=41;x<=71;x++)for(int z=54;z<=73;z++){int dx=x-56,dz=z-64,r=dx*dx+dz*dz;
            if(r<=100)a.put(x,0,z,r>=75?Blocks.DARK_PRISMARINE:Math.abs(dx)>1&&Math.abs(dz)>1?Blocks.POLISHED_DIORITE:Blocks.CHISELED_STONE_BRICKS);}
        for(int x:new int[]{27,85}){a.cherry(x,64,8,5);a.bench(x,1,71,net.minecraft.core.Direction.NORTH);}
        for(int x:new int[]{40,72}){a.lampPost(x,0,58);a.lampPost(x,0,72);}
        // Two stacked terraces, each railed and reached by steps on the main axis.
        a.box(18,1,78,94,3,121,Blocks.STONE_BRICKS); a.box(18,3,78,94,3,121,Blocks.POLISHED_DIORITE);
        a.rail(18,78,94,121,3,true); a.stepsSouth(56,5,75,0,3);
        a.box(35,4,85,77,7,120,Blocks.STONE_BRICKS); a.box(35,7,85,77,7,120,Blocks.POLISHED_DIORITE);
        a.rail(35,85,77,120,7,true); a.stepsSouth(56,5,81,3,4);
        // Symmetric library halls on the lower terrace.
        for(int x:new int[]{20,81}){a.shell(x,94,x+11,112,3,6,false,true);
            a.box(x+3,3,91,x+8,3,93,Blocks.POLISHED_DIORITE);a.box(x+1,4,111,x+10,6,111,Blocks.BOOKSHELF);a.cushions(x+3,x+7,100,104,4);a.put(x+5,4,108,Blocks.LECTERN);}
        // Four-tier terraced tower; the ground tier holds the altar.
        for(int t=0;t<4;t++){int y=7+t*12,r=13-t*2; if(t>0)a.box(56-r,y-2,102-r,56+r,y-1,102+r,Blocks.DARK_OAK_PLANKS);
            a.shell(56-r,102-r,56+r,102+r,y,6,false,t==0);
            if(t==0){a.box(53,8,109,59,8,112,Blocks.STONE_BRICKS); a.put(ALTAR.getX(),ALTAR.getY(),ALTAR.getZ(),ModBlocks.ORTHODOX_SECT_ALTAR.get());
                for(int x=54;x<=58;x++)a.put(x,8,108,a.stair(Blocks.STONE_BRICK_STAIRS,net.minecraft.core.Direction.SOUTH));
                a.box(54,9,113,58,11,113,Blocks.CHISELED_STONE_BRICKS); a.cushions(48,64,96,100,8);}
            else{a.box(57-r,y+1,101+r,55+r,y+3,101+r,Blocks.BOOKSHELF); for(int x:new int[]{53,57}){a.put(x,y+1,100,Blocks.LECTERN);a.put(x,y+1,103,ModBlocks.CULTIVATION_CUSHION.get());}}}
        // The ladder from y 8 to 47 at (61,105) links all four tier levels.
        a.beam(43,69,13,102); for(int x:new int[]{49,56,63})a.hanging(x,11,102); a.ladder(61,105,8,47);
        for(int x:new int[]{35,77}){a.lampPost(x,3,81);}
        for(int x:new int[]{16,96})a.cherry(x,86,7,4);
        a.put(56,0,62,SectActivities.court(false)); a.put(25,4,108,SectActivities.desk(false));
        return a.finish(RESIDENTS);
    }
}
