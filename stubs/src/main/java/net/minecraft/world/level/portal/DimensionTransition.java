// Stand-in for Minecraft's DimensionTransition (net.minecraft.world.level.portal): where and how an entity arrives in another level.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
                                  boolean missingRespawnBlock, DimensionTransition.PostDimensionTransition postDimensionTransition) {
    /** Portal sound is a no-op in the stand-in; the callback exists so callers can tell the two apart. */
    public static final PostDimensionTransition DO_NOTHING = entity -> {};
    public static final PostDimensionTransition PLAY_PORTAL_SOUND = entity -> {};

    public DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, PostDimensionTransition post) {
        this(newLevel, pos, speed, yRot, xRot, false, post);
    }

    public DimensionTransition(ServerLevel newLevel, Entity entity, PostDimensionTransition post) {
        this(newLevel, entity.position(), Vec3.ZERO, entity.getYRot(), entity.getXRot(), false, post);
    }

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);

        default PostDimensionTransition then(PostDimensionTransition next) {
            return entity -> { onTransition(entity); next.onTransition(entity); };
        }
    }
}
