/*
 * Runs an immortal NPC's technique combat on the server. Each tick it checks the target, then
 * either advances the current cast or picks a new art. A cast winds up for WINDUP ticks while an
 * orange particle ring marks the aimed spot. It is then released once, with a swing and broadcast
 * visuals, and lands at impactAt, where it deals damage only if the target is still inside the
 * mark and not behind blocks. Per-art cooldowns, the global nextCast delay and the unseen counter
 * are state shared by tick, cancel and impact. The static helpers supply rank stats, capped
 * damage, weapon loadouts and the list of arts allowed for a path and weapon.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.effect.NpcTechniquePresentation;
import com.altarel.eternalcultivation.effect.TechniqueSounds;
import com.altarel.eternalcultivation.effect.WeaponManifestations;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.altarel.eternalcultivation.technique.WeaponCompatibility;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ImmortalCombat {
    /**
     * Of these fields, this class reads only scale (multiplies an art's base damage), cap (upper
     * bound on that damage) and recovery (ticks before the next cast after an impact).
     */
    public record Stats(int health, int melee, int armor, int toughness, float scale, int cap, int recovery) {}
    private static final List<Stats> STATS = List.of(new Stats(6000,90,26,12,.55F,450,60),new Stats(18000,160,32,18,.9F,900,45),new Stats(45000,260,40,24,1.3F,1500,30));
    public static final int WINDUP = 32;
    /**
     * Out-of-range ranks clamp, so stats(-1) returns the rank 0 entry and stats(7) the rank 2
     * entry.
     */
    public static Stats stats(int rank) { return STATS.get(Math.clamp(rank,0,2)); }
    private static final DustParticleOptions WARNING = new DustParticleOptions(new Vector3f(1f,.35f,.08f),1.2f);
    private final ImmortalEntity npc;
    /**
     * Holds the tick at which each art is ready again; an art with no entry counts as ready,
     * because getOrDefault gives 0.
     */
    private final EnumMap<TechniqueDefinition,Integer> cooldowns = new EnumMap<>(TechniqueDefinition.class);
    private TechniqueDefinition casting;
    private LivingEntity victim;
    private Vec3 origin, aim;
    /**
     * releaseAt, impactAt and nextCast are absolute npc.tickCount values; unseen counts
     * consecutive ticks without line of sight.
     */
    private int releaseAt, impactAt, nextCast, unseen;
    private boolean released;
    public ImmortalCombat(ImmortalEntity npc) { this.npc = npc; }
    public boolean busy() { return casting != null; }
    public TechniqueDefinition casting() { return casting; }
    public static CultivationPath path(boolean demonic) { return demonic ? CultivationPath.DEMONIC : CultivationPath.ORTHODOX; }
    // Unarmed immortals fall back to fist and palm arts.
    public static List<TechniqueDefinition> arts(boolean demonic, ItemStack weapon) {
        var category = WeaponCompatibility.detectCategory(weapon);
        // The art must match the path and be an active combat technique; when detectCategory gives
        // null, only FIST and PALM arts qualify.
        return Arrays.stream(TechniqueDefinition.values()).filter(t -> t.path()==path(demonic) && t.isActiveCombatTechnique() && (category==null ? t.category()==TechniqueCategory.FIST || t.category()==TechniqueCategory.PALM : t.category()==category)).toList();
    }
    /**
     * For example, base damage 1000 at rank 1 gives 1000*0.9 = 900, exactly the cap; at rank 0 it
     * gives 550, cut to 450; a negative base gives 0, and tick never picks an art whose damage is
     * 0.
     */
    public static float damage(int rank, TechniqueDefinition art) { Stats s=stats(rank); return Math.max(0f, Math.min(s.cap(), art.baseDamage()*s.scale())); }
    public static ItemStack loadout(boolean demonic, int style) {
        // floorMod keeps negative styles in 0..2, so style -1 maps to 2 and yields an empty hand,
        // which arts() turns into fist and palm techniques.
        return switch (Math.floorMod(style,3)) { case 0 -> new ItemStack(Items.NETHERITE_SWORD); case 1 -> demonic ? weapon("divinerpg:shadow_saber", Items.NETHERITE_AXE, TechniqueCategory.SABER) : weapon("cataclysm:ancient_spear", Items.TRIDENT, TechniqueCategory.SPEAR); default -> ItemStack.EMPTY; };
    }
    // Uses the modded weapon when it is installed and of the expected category, otherwise the vanilla fallback.
    private static ItemStack weapon(String id, Item fallback, TechniqueCategory type) {
        // An id that is not registered resolves to air, and then the fallback is used.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); ItemStack stack=new ItemStack(item); return item == Items.AIR || WeaponCompatibility.detectCategory(stack)!=type ? new ItemStack(fallback) : stack;
    }
    // Target must be in reach (40 blocks) and, when the immortal is leashed, both stay near its home.
    public boolean valid(LivingEntity target) {
        // Distances are compared squared: the target must be within 40 blocks; creative and
        // spectator players are excluded; a leashed immortal must be within 40 blocks of its home
        // centre and the target within 48.
        return npc.isAlive() && target != null && target.isAlive() && target.level() == npc.level() && npc.canAttack(target) && (!(target instanceof Player p) || (!p.isCreative() && !p.isSpectator())) && npc.distanceToSqr(target) <= 40*40 && (!npc.hasRestriction() || npc.getRestrictCenter().distToCenterSqr(npc.position()) < 40*40 && npc.getRestrictCenter().distToCenterSqr(target.position()) < 48*48);
    }
    /**
     * cancel() holds off the next cast for 20 ticks, and the cooldown set when the cancelled cast
     * began stays in place.
     */
    private void cancel() { if (casting!=null) NpcTechniquePresentation.clear(npc,true); casting=null; victim=null; origin=null; aim=null; released=false; nextCast=npc.tickCount+20; }
    public void tick() {
        if (!(npc.level() instanceof ServerLevel level)) return;
        // With AI off or no valid target, any cast is dropped and the target cleared.
        if (npc.isNoAi() || !valid(npc.getTarget())) { cancel(); npc.setTarget(null); return; }
        // The target is dropped on the 41st consecutive tick without line of sight.
        LivingEntity target=npc.getTarget(); int now=npc.tickCount; boolean visible=npc.hasLineOfSight(target); unseen = visible ? 0 : unseen+1; if (unseen>40) { cancel(); npc.setTarget(null); unseen=0; return; }
        if (casting != null) {
            // A cast aborts if the target changed, went out of sight, or the held weapon no longer
            // allows the art.
            if (target != victim || !visible || !arts(npc.demonic(), npc.getMainHandItem()).contains(casting)) { cancel(); return; }
            npc.getNavigation().stop(); npc.getLookControl().setLookAt(target,30,30);
            // Every 10 ticks the presentation is refreshed with the ticks left until impact.
            if (now%10==0) NpcTechniquePresentation.refresh(npc,casting,origin,aim,impactAt-now,radius());
            // Wind-up: keep marking the target area until release.
            if (now < releaseAt) { if (now%5==0) warning(level); return; }
            // The released flag limits this to the first tick after wind-up; weapon arts broadcast
            // the manifestation plan along origin-to-aim, other arts one STRIKE payload lasting
            // handImpact+10 ticks.
            if (!released) { npc.swing(InteractionHand.MAIN_HAND,true); if (casting.isWeaponTechnique()) for (CultivationVisualPayload visual : WeaponManifestations.plan(npc,casting,origin,aim.subtract(origin))) visual.broadcast(level); else new CultivationVisualPayload(CultivationVisualPayload.STRIKE,casting.ordinal(),npc.getId(),origin,aim,TechniqueChoreography.handImpact(casting)+10,(float)radius()).broadcast(level); released=true; }
            // Equality means the release sound plays only on that one tick.
            if (now == releaseAt + TechniqueChoreography.preparation(casting)) TechniqueSounds.release(level,origin,casting);
            // After the impact the next cast waits for recovery, for example 30 ticks at rank 2;
            // released is reset only when the next cast starts.
            if (now >= impactAt) { impact(level,target); NpcTechniquePresentation.clear(npc,false); casting=null; victim=null; nextCast=now+stats(npc.rank()).recovery(); }
            return;
        }
        if (!visible || now < nextCast) return;
        // Pick the strongest ready art that can reach the target.
        TechniqueDefinition art = arts(npc.demonic(), npc.getMainHandItem()).stream().filter(t -> cooldowns.getOrDefault(t,0) <= now && npc.distanceTo(target) <= Math.min(32, t.range()) + .5 && damage(npc.rank(),t) > 0).max(Comparator.comparingDouble(TechniqueDefinition::baseDamage)).orElse(null);
        // With nothing ready, it checks again in 10 ticks rather than every tick.
        if (art == null) { nextCast=now+10; return; }
        // aim is fixed at the target's centre when the cast starts, so a target that moves off the
        // mark before impact avoids the hit.
        casting=art; victim=target; origin=npc.getEyePosition(); aim=target.getBoundingBox().getCenter(); released=false; releaseAt=now+WINDUP;
        // Weapon arts add travel time of one tick per 2 blocks, e.g. a target 9 blocks away adds
        // ceil(4.5) = 5, giving impact at now+32+preparation+5; other arts add a fixed 9.
        impactAt=releaseAt + TechniqueChoreography.preparation(art) + (art.isWeaponTechnique() ? Math.max(1,(int)Math.ceil(origin.distanceTo(aim)/2.0)) : 9);
        NpcTechniquePresentation.begin(npc,art,origin,aim,impactAt-now,radius());
        // The cooldown is at least 80 ticks and is counted from the start of the cast, so the
        // wind-up uses part of it.
        cooldowns.put(art,now + Math.max(80,art.cooldownTicks())); npc.getNavigation().stop(); warning(level);
        if (target instanceof ServerPlayer p) p.displayClientMessage(Component.literal(npc.getName().getString()+" prepares "+art.displayName()+" — dodge the orange mark!"),true);
    }
    /**
     * Weapon arts use a narrow 0.9 ring; area arts use 35% of areaRadius clamped to 1.5..3.5, e.g.
     * 6 gives 2.1 and 2 gives 0.7, raised to 1.5.
     */
    private double radius() { return casting.isWeaponTechnique() ? .9 : Math.clamp(casting.areaRadius()*.35,1.5,3.5); }
    /**
     * Twelve particles at 30-degree steps form the ring, 0.8 below the aim point.
     */
    private void warning(ServerLevel level) { for (int i=0;i<12;i++) { double a=i*Math.PI/6, r=radius(); level.sendParticles(WARNING,aim.x+Math.cos(a)*r,aim.y-.8,aim.z+Math.sin(a)*r,1,0,0,0,0); } }
    private void impact(ServerLevel level, LivingEntity target) {
        // The target is checked again, so a target that became invalid takes no sound, burst or
        // damage.
        if (!valid(target)) return; TechniqueSounds.impact(level,aim,casting);
        // A weapon art needs the segment from origin to aim to cross the target's box grown by
        // 0.6; an area art needs the target's centre within radius of aim.
        boolean hit = casting.isWeaponTechnique() ? target.getBoundingBox().inflate(.6).clip(origin,aim).isPresent() : target.getBoundingBox().getCenter().distanceToSqr(aim) <= radius()*radius();
        // Blocks with colliders between the eye origin and the target's centre stop the hit;
        // fluids are ignored.
        boolean clear = level.clip(new ClipContext(origin,target.getBoundingBox().getCenter(),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,npc)).getType()==HitResult.Type.MISS;
        if (!casting.isWeaponTechnique()) new CultivationVisualPayload(CultivationVisualPayload.BURST,casting.ordinal(),npc.getId(),aim,aim,12,(float)radius()).broadcast(level);
        // Knockback, pushing away from the immortal, is applied only when hurt reports that damage
        // was dealt.
        if (hit && clear && target.hurt(npc.damageSources().mobAttack(npc),damage(npc.rank(),casting))) target.knockback(.4,npc.getX()-target.getX(),npc.getZ()-target.getZ());
    }
}
