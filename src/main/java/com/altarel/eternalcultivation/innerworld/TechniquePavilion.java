/*
 * Handles technique-study requests for the private practice pavilion: travel there or back, choose
 * a comprehension style, or fire a cosmetic preview, then reply with a fresh study snapshot. The
 * pavilion sits 64 blocks along +x from the player's Inner World centre. build places it once in
 * empty space and marks it in the player's Inner World data, and near checks that mark plus
 * distance. Cooldowns are game-time stamps in a copy of the ascension tag, written back with
 * setData. Previews are handed to PracticeTechniquePreview, whose tick handler calls near to
 * cancel them once the player leaves.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.network.TechniqueStudyPayload;
import com.altarel.eternalcultivation.network.TechniqueStudySnapshot;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.technique.TechniqueComprehension;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server authority for the private cosmetic combat-art pavilion. */
public final class TechniquePavilion {
    private TechniquePavilion() {}
    /**
     * The pavilion floor centre is 64 blocks along +x from the Inner World centre, at the same
     * height.
     */
    public static BlockPos center(ServerPlayer p){return InnerWorldService.center(p).offset(64,0,0);}
    /**
     * Within 12 blocks (144 is 12 squared) of a pavilion already marked built in this player's Inner
     * World.
     */
    public static boolean near(ServerPlayer p){return InnerWorldService.inside(p)&&p.getData(ModAttachments.INNER_WORLD).getBoolean("PracticePavilionBuilt")&&p.distanceToSqr(Vec3.atCenterOf(center(p)))<144;}

    /**
     * Action codes are 0 to refresh the snapshot, 1 to preview, 2 to choose a style, 3 to travel
     * to the pavilion and 4 to return to the Worldheart. Any other code, or an unknown or
     * non-combat technique, is ignored with no reply.
     */
    public static void action(ServerPlayer p, TechniqueStudyPayload request) {
        if(!p.isAlive()||p.isSpectator()||request.action()<0||request.action()>4)return;
        int id=request.technique(); TechniqueDefinition[]all=TechniqueDefinition.values();
        if(id<0||id>=all.length||!all[id].isActiveCombatTechnique())return; TechniqueDefinition art=all[id];
        // Stamps use overworld game time so they stay comparable in whatever dimension the player
        // stands.
        CompoundTag journal=p.getData(ModAttachments.ASCENSION).copy(); long now=p.server.overworld().getGameTime();
        long last=journal.getLong("StudyActionAt");
        // Travel is limited to once per 5 ticks. A stored stamp later than now, as after a clock
        // reset, is ignored instead of blocking travel.
        if(request.action()>2&&journal.contains("StudyActionAt")&&last<=now&&now-last<5){
            PacketDistributor.sendToPlayer(p,new TechniqueStudySnapshot(id,TechniqueComprehension.choice(p,art),TechniqueComprehension.unlocked(p,art),near(p),"Please wait a moment before travelling again."));return;}
        // The stamp is written before travel is tried, so a refused travel also starts the wait.
        if(request.action()>2){journal.putLong("StudyActionAt",now);p.setData(ModAttachments.ASCENSION,journal);}
        // The default status comes from the check for style 1; an empty reason yields the generic
        // message.
        String reason=TechniqueComprehension.blockedReason(p,art,1); String status=reason.isEmpty()?"All three styles are available. Select a style below.":reason;
        // Peaceful means no remaining combat ticks, no active trial and no guardian-arena lock.
        // Both travel directions and previews require it.
        boolean peaceful=InnerWorldService.combatTicksRemaining(p)==0&&!CultivationTrials.active(p)&&!GuardianArena.locked(p);
        if(request.action()==3){
            // This is an inclusive 12-block radius around the Worldheart, whereas near uses a
            // strict one.
            if(peaceful&&InnerWorldService.inside(p)&&!(p.distanceToSqr(Vec3.atCenterOf(InnerWorldService.center(p)))>144)){
                // Lands the player on top of the chiseled centre block at yaw 0, with fall
                // distance cleared so no fall damage carries over.
                if(build(p)){BlockPos c=center(p);p.teleportTo(p.serverLevel(),c.getX()+.5,c.getY()+1,c.getZ()+.5,java.util.Set.of(),0,0);p.fallDistance=0;status="Private practice pavilion ready. Preview your learned arts; return here to choose styles.";}
                else status="Pavilion space is occupied. Nothing was replaced.";}
            else status="Enter your Inner World and approach your Worldheart, out of combat.";
        } else if(request.action()==4&&near(p)&&peaceful){BlockPos c=InnerWorldService.center(p);p.teleportTo(p.serverLevel(),c.getX()+2.5,c.getY()+1,c.getZ()+.5,java.util.Set.of(),90,0);p.fallDistance=0;}
        else if(request.action()==2){
            // On failure the status is the block reason for the requested style, not the style-1
            // default.
            status=TechniqueComprehension.choose(p,art,request.choice())?"Style selected: "+TechniqueComprehension.name(request.choice())+".":TechniqueComprehension.blockedReason(p,art,request.choice());}
        else if(request.action()==1){CultivationData d=p.getData(ModAttachments.CULTIVATION);long lastPreview=journal.getLong("StudyPreviewAt");if(!near(p)||!peaceful)status="Enter your private pavilion to preview techniques.";
            else if(!d.hasTechnique(art)||!d.allowsTechnique(art)||d.realmIndex()<art.requiredRealm().index())status="Learn this art and meet its realm/path requirements first.";
            else if(journal.contains("StudyPreviewAt")&&lastPreview<=now&&now-lastPreview<80)status="Let the previous preview finish (four seconds).";
            else{journal=p.getData(ModAttachments.ASCENSION).copy();journal.putLong("StudyPreviewAt",now);p.setData(ModAttachments.ASCENSION,journal);status=PracticeTechniquePreview.start(p,art)?"Cosmetic preview released. Base damage "+(int)(art.baseDamage()*TechniqueComprehension.damage(TechniqueComprehension.choice(p,art)))+"; combat bonuses and enemy defenses apply in real fights.":"The pavilion is busy; try again shortly.";} }
        // A preview needs the learned art, path permission and realm, and waits 80 ticks (four
        // seconds at 20 per second) after the last one. Its stamp is saved even when
        // PracticeTechniquePreview refuses because the pavilion is busy. The damage shown is base
        // damage times the chosen style's multiplier, truncated to an int. Only previews also echo
        // the status on the action bar.
        if(request.action()==1)p.displayClientMessage(Component.literal(status),true);
        PacketDistributor.sendToPlayer(p,new TechniqueStudySnapshot(id,TechniqueComprehension.choice(p,art),TechniqueComprehension.unlocked(p,art),near(p),status));
    }

    /**
     * Returns true when the pavilion stands. That is either an existing mark with an intact centre
     * block, or a fresh build into a 9x9x9 box, two below to six above the floor, that was all
     * air. A marked pavilion with a broken centre returns false and is not rebuilt.
     */
    private static boolean build(ServerPlayer p){
        CompoundTag tag=p.getData(ModAttachments.INNER_WORLD).copy();BlockPos c=center(p);if(tag.getBoolean("PracticePavilionBuilt"))return p.serverLevel().getBlockState(c).is(Blocks.CHISELED_STONE_BRICKS);
        // Any non-air block aborts before anything is placed, so no existing block is overwritten.
        for(BlockPos pos:BlockPos.betweenClosed(c.offset(-4,-2,-4),c.offset(4,6,4)))if(!p.serverLevel().getBlockState(pos).isAir())return false;
        // The 9x9 floor has a dark prismarine rim and smooth stone inside, over a 5x5 stone-brick
        // base one block down. All placement runs inside InnerWorldProtection.generate.
        InnerWorldProtection.generate(()->{for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++){Block floor=Math.abs(x)==4||Math.abs(z)==4?Blocks.DARK_PRISMARINE:Blocks.SMOOTH_STONE;p.serverLevel().setBlock(c.offset(x,0,z),floor.defaultBlockState(),Block.UPDATE_ALL);if(Math.abs(x)<3&&Math.abs(z)<3)p.serverLevel().setBlock(c.offset(x,-1,z),Blocks.STONE_BRICKS.defaultBlockState(),Block.UPDATE_ALL);}
        // Four corner posts stand at x and z of plus or minus 3 and rise four blocks above the
        // floor.
        p.serverLevel().setBlock(c,Blocks.CHISELED_STONE_BRICKS.defaultBlockState(),Block.UPDATE_ALL);for(int x:new int[]{-3,3})for(int z:new int[]{-3,3})for(int y=1;y<=4;y++)p.serverLevel().setBlock(c.offset(x,y,z),Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState(),Block.UPDATE_ALL);
        // Plank beams along the x=±3 and z=±3 lines at height 4 replace the post tops.
        for(int x=-3;x<=3;x++)for(int z:new int[]{-3,3})p.serverLevel().setBlock(c.offset(x,4,z),Blocks.DARK_OAK_PLANKS.defaultBlockState(),Block.UPDATE_ALL);for(int z=-3;z<=3;z++)for(int x:new int[]{-3,3})p.serverLevel().setBlock(c.offset(x,4,z),Blocks.DARK_OAK_PLANKS.defaultBlockState(),Block.UPDATE_ALL);
        // The slab roof at height 5 leaves the middle 3x3 open, because a cell is skipped only
        // when both |x| and |z| are below 2.
        for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++)if(Math.abs(x)>=2||Math.abs(z)>=2)p.serverLevel().setBlock(c.offset(x,5,z),Blocks.DARK_PRISMARINE_SLAB.defaultBlockState(),Block.UPDATE_ALL);
        // On the z=+3 side, each chain sits at height 3 above a hanging lantern at height 2.
        for(int x:new int[]{-2,2}){p.serverLevel().setBlock(c.offset(x,3,3),Blocks.CHAIN.defaultBlockState(),Block.UPDATE_ALL);p.serverLevel().setBlock(c.offset(x,2,3),Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING,true),Block.UPDATE_ALL);}});
        // The pavilion is marked built only if the centre block was actually placed.
        if(!p.serverLevel().getBlockState(c).is(Blocks.CHISELED_STONE_BRICKS))return false;tag.putBoolean("PracticePavilionBuilt",true);p.setData(ModAttachments.INNER_WORLD,tag);return true;}
}
