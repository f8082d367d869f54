// Stand-in for the game's block changes that events guard: a player mining a block, an explosion, a piston push.
package standin;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

public final class HostBlocks {
    private HostBlocks() {}

    /** The player mines the block: BlockEvent.BreakEvent first; returns false (block kept) when a handler cancelled it; outside creative it drops its loot. */
    public static boolean breakBlock(BlockPos pos) {
        ServerPlayer player = Host.serverPlayer();
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || Host.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            Host.tick(1);
            return false;
        }
        level.destroyBlock(pos, true, player, 512);
        if (!player.isCreative()) HostLoot.dropBlock(level, pos, state);
        Host.tick(1);
        return true;
    }

    /** An explosion in the player's level (as TNT does): Start (cancellable), then Detonate with the blocks it would break. */
    public static void explode(double x, double y, double z, float radius) {
        ServerLevel level = Host.level();
        Explosion explosion = new Explosion(level, null, x, y, z, radius, false, Explosion.BlockInteraction.DESTROY);
        if (Host.post(new ExplosionEvent.Start(level, explosion)).isCanceled()) return;
        explosion.explode();
        Host.post(new ExplosionEvent.Detonate(level, explosion, explosion.getToBlow(), new ArrayList<>()));
        explosion.finalizeExplosion(false);
        Host.tick(1);
    }

    /** A piston at pos extends toward dir: PistonEvent.Pre (cancellable), the block in front moves one step, then Post. */
    public static boolean piston(BlockPos pos, Direction dir) {
        ServerLevel level = Host.level();
        if (Host.post(new PistonEvent.Pre(level, pos, dir, PistonEvent.PistonMoveType.EXTEND)).isCanceled()) return false;
        BlockPos front = pos.relative(dir);
        BlockState moved = level.getBlockState(front);
        if (!moved.isAir()) {
            level.removeBlock(front, true);
            level.setBlock(front.relative(dir), moved, Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
        }
        Host.post(new PistonEvent.Post(level, pos, dir, PistonEvent.PistonMoveType.EXTEND));
        Host.tick(1);
        return true;
    }
}
