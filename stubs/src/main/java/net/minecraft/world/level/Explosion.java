// Stand-in for Minecraft's Explosion (net.minecraft.world.level): centre, radius and the lists of affected blocks/players.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Collects non-air blocks inside the radius whose blast resistance is below the radius times 100. */
    public void explode() {
        // Picks blocks by a plain sphere and a resistance cut-off rather than Minecraft's decaying
        // rays. It hurts no entities, so hitPlayers stays empty.
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockPos pos = center.offset(dx, dy, dz);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.getBlock().getExplosionResistance() < radius * 100.0F) toBlow.add(pos);
        }
    }

    /** Removes the collected blocks unless the interaction keeps them. */
    public void finalizeExplosion(boolean spawnParticles) {
        // Drops, fire and spawnParticles are ignored here, unlike Minecraft.
        if (blockInteraction == BlockInteraction.KEEP) return;
        for (BlockPos pos : toBlow) level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public Level getLevel() { return level; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    public boolean isFire() { return fire; }
    public BlockInteraction getBlockInteraction() { return blockInteraction; }
    public boolean interactsWithBlocks() { return blockInteraction != BlockInteraction.KEEP; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public void clearToBlow() { toBlow.clear(); }
    public Map<Player, Vec3> getHitPlayers() { return hitPlayers; }
    public Entity getDirectSourceEntity() { return source; }

    /**
     * TNT and projectile sources give null here, whereas Minecraft follows them to their owner.
     */
    public LivingEntity getIndirectSourceEntity() { return source instanceof LivingEntity living ? living : null; }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
