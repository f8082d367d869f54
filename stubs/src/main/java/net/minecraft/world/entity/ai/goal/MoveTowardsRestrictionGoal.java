// Stand-in for Minecraft's MoveTowardsRestrictionGoal (net.minecraft.world.entity.ai.goal): walks back inside the home radius.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.hasRestriction() && !mob.isWithinRestriction();
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        // Walks straight to the restriction centre, where vanilla picks a random spot up to 16
        // blocks toward it.
        BlockPos center = mob.getRestrictCenter();
        mob.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, speedModifier);
    }
}
