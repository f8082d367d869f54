// Stand-in for Minecraft's LightningBolt (net.minecraft.world.entity): a short-lived bolt entity, visual flag only.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    public void setCause(@Nullable ServerPlayer cause) {
        this.cause = cause;
    }

    @Nullable
    public ServerPlayer getCause() {
        return cause;
    }

    @Override
    public void tick() {
        super.tick();
        // On its first server tick a real (not visual-only) bolt hurts what stands where it struck.
        if (life == 2 && !visualOnly && !level().isClientSide) {
            for (Entity hit : level().getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                hit.hurt(damageSources().lightningBolt(), 5.0F);
            }
        }
        if (--life < 0) {
            discard();
        }
    }
}
