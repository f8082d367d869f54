// Stand-in for Minecraft's EnderDragon (net.minecraft.world.entity.boss.enderdragon): the dragon mob with parts, phase and fight link.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;

public class EnderDragon extends Mob implements Enemy {
    private final EnderDragonPart[] subEntities;
    public final EnderDragonPart head;
    public final EnderDragonPart body;
    private final EnderDragonPhaseManager phaseManager;
    public int dragonDeathTime;
    @Nullable private EndDragonFight dragonFight;
    private BlockPos fightOrigin = BlockPos.ZERO;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        this.body = new EnderDragonPart(this, "body", 5.0F, 3.0F);
        this.subEntities = new EnderDragonPart[] {head, new EnderDragonPart(this, "neck", 3.0F, 3.0F), body,
                new EnderDragonPart(this, "tail1", 2.0F, 2.0F), new EnderDragonPart(this, "tail2", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail3", 2.0F, 2.0F), new EnderDragonPart(this, "wing1", 4.0F, 2.0F),
                new EnderDragonPart(this, "wing2", 4.0F, 2.0F)};
        this.phaseManager = new EnderDragonPhaseManager(this);
        setHealth(getMaxHealth());
        this.noPhysics = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0);
    }

    public EnderDragonPart[] getSubEntities() {
        return subEntities;
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(@Nullable EndDragonFight fight) {
        this.dragonFight = fight;
    }

    public BlockPos getFightOrigin() {
        return fightOrigin;
    }

    public void setFightOrigin(BlockPos origin) {
        this.fightOrigin = origin;
    }

    public boolean hurt(EnderDragonPart part, DamageSource source, float amount) {
        // Minecraft also refuses damage while dying, lets the current phase adjust it and drops
        // hits under 0.01. Here only the non-head split applies, for example 8 damage to a wing
        // gives 8 / 4 + min(8, 1) = 3.
        return hurt(source, part == head ? amount : amount / 4.0F + Math.min(amount, 1.0F));
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        phaseManager.setPhase(EnderDragonPhase.DYING);
    }

    @Override
    protected void tickDeath() {
        dragonDeathTime++;
        // Only the removal at tick 200 is kept; Minecraft also spawns particles and experience and
        // tells the dragon fight that the dragon was killed.
        if (dragonDeathTime >= 200) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("DragonPhase", phaseManager.getCurrentPhase().getPhase().getId());
        tag.putInt("DragonDeathTime", dragonDeathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("DragonPhase")) {
            phaseManager.setPhase(EnderDragonPhase.getById(tag.getInt("DragonPhase")));
        }
        dragonDeathTime = tag.getInt("DragonDeathTime");
    }
}
