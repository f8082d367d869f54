// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block plus property values; queries go to the block.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return owner.isInTag(tag); }

    public boolean isAir() { return owner.properties().isAir(); }

    public boolean liquid() { return owner.properties().isLiquid(); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public boolean canOcclude() { return owner.properties().canOcclude(); }

    public boolean blocksMotion() { return owner.hasCollision() && !isAir(); }

    /**
     * The forceSolidOn and forceSolidOff flags are ignored here; Minecraft's solidity check
     * honours them before it falls back to the shape.
     */
    public boolean isSolid() { return blocksMotion() && !liquid(); }

    public boolean canBeReplaced() { return owner.properties().isReplaceable() || isAir(); }

    public boolean ignitedByLava() { return owner.properties.ignitedByLava; }

    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresTool(); }

    public int getLightEmission() { return owner.properties().lightEmission(this); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.defaultDestroyTime(); }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.defaultMapColor(); }

    public SoundType getSoundType() { return owner.properties().getSoundType(); }

    public PushReaction getPistonPushReaction() { return owner.getPistonPushReaction(this); }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    /** A face is sturdy when one collision box covers that whole face of the block. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        // Each collision box is tested on its own, so a face that two boxes cover only together is
        // not sturdy here. Minecraft tests the combined support shape of the face instead.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) if (coversFace(box, direction)) return true;
        return false;
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return isFullCube(getCollisionShape(level, pos)); }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude() && isFullCube(getShape(level, pos)); }

    /**
     * This stub applies the same rule to every block, since its Properties offer no predicate to
     * change it; in Minecraft, Properties can replace the redstone-conductor and suffocation tests
     * per block.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return blocksMotion() && isCollisionShapeFullBlock(level, pos); }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) { return blocksMotion() && isCollisionShapeFullBlock(level, pos); }

    private static final double EPS = 1.0E-6;

    private static boolean isFullCube(VoxelShape shape) {
        for (AABB box : shape.toAabbs()) {
            if (box.minX <= EPS && box.minY <= EPS && box.minZ <= EPS && box.maxX >= 1 - EPS && box.maxY >= 1 - EPS && box.maxZ >= 1 - EPS) return true;
        }
        return false;
    }

    private static boolean coversFace(AABB box, Direction direction) {
        boolean positive = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        return switch (direction.getAxis()) {
            case X -> (positive ? box.maxX >= 1 - EPS : box.minX <= EPS) && spans(box.minY, box.maxY) && spans(box.minZ, box.maxZ);
            case Y -> (positive ? box.maxY >= 1 - EPS : box.minY <= EPS) && spans(box.minX, box.maxX) && spans(box.minZ, box.maxZ);
            case Z -> (positive ? box.maxZ >= 1 - EPS : box.minZ <= EPS) && spans(box.minX, box.maxX) && spans(box.minY, box.maxY);
        };
    }

    private static boolean spans(double min, double max) { return min <= EPS && max >= 1 - EPS; }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(this, level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.empty()); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getCollisionShape(this, level, pos, context); }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { owner.onPlace(this, level, pos, oldState, movedByPiston); }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { owner.onRemove(this, level, pos, newState, movedByPiston); }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighbor, neighborPos, movedByPiston);
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }
}
