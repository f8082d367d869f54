// Stand-in for the client's copy of a level in an integrated server: blocks, block entities and time are read from the server level.
package standin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** The chunk and time packets are not modelled: the client sees the server's blocks and clock directly. Entities stay client-side. */
public class HostClientLevel extends ClientLevel {
    public final ServerLevel serverLevel;

    public HostClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), serverLevel.registryAccess());
        this.serverLevel = serverLevel;
        setDefaultSpawnPos(serverLevel.getSharedSpawnPos(), serverLevel.getSharedSpawnAngle());
    }

    @Override public BlockState getBlockState(BlockPos pos) { return serverLevel.getBlockState(pos); }
    @Override public FluidState getFluidState(BlockPos pos) { return serverLevel.getFluidState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return serverLevel.getBlockEntity(pos); }
    /** The recipe packet is not modelled either: the client reads the server's recipes. */
    @Override public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return serverLevel.getRecipeManager(); }
    @Override public long getGameTime() { return serverLevel.getGameTime(); }
    @Override public long getDayTime() { return serverLevel.getDayTime(); }
    @Override public long dayTime() { return serverLevel.getDayTime(); }
}
