// Stand-in for Minecraft's Block (net.minecraft.world.level.block): state definition, default state and plain placement hooks.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Item form of each block, filled when a BlockItem is made for it. */
    public static final Map<Block, Item> ITEM_BY_BLOCK = new HashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private ResourceLocation id;
    private final Set<ResourceLocation> tags = new HashSet<>();

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /**
     * Only returns the state here; Minecraft's version also spawns break particles and raises a
     * game event.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    /**
     * Empty here, so nothing drops; Minecraft's version awards the mined stat, adds exhaustion and
     * drops the block's loot.
     */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {}

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}

    /**
     * Empty here, so landing does no harm; Minecraft's version makes the entity take ordinary fall
     * damage.
     */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {}

    public boolean isPossibleToRespawnInThis(BlockState state) { return !state.blocksMotion() && !state.liquid(); }

    /**
     * Tests identity with the shared full cube, so an equal shape built elsewhere gives false;
     * Minecraft compares the geometry.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) { return shape == Shapes.block(); }

    // ---- identity, tags and item form ----

    /** Called when the block is registered (vanilla table or a registry). */
    public void setRegistryName(ResourceLocation id) { if (this.id == null) this.id = id; }

    public ResourceLocation getRegistryName() {
        if (id == null) BuiltInRegistries.BLOCK.getResourceKey(this).ifPresent(key -> id = key.location());
        return id;
    }

    public Block addTag(ResourceLocation tag) { tags.add(tag); return this; }

    /** Built-in tags given at registration, or tags bound in the block registry. */
    public boolean isInTag(TagKey<Block> tag) { return tags.contains(tag.location()) || BuiltInRegistries.BLOCK.isInTag(tag, this); }

    public Set<ResourceLocation> getTags() { return tags; }

    public String getDescriptionId() {
        ResourceLocation name = getRegistryName();
        return name == null ? "block.unregistered" : "block." + name.getNamespace() + "." + name.getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public Item asItem() { return ITEM_BY_BLOCK.getOrDefault(this, Items.AIR); }

    @Override
    public String toString() {
        ResourceLocation name = getRegistryName();
        return "Block{" + (name == null ? getClass().getSimpleName() : name) + "}";
    }
}
