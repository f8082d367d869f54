// Stand-in for Minecraft's Fluids (net.minecraft.world.level.material): the vanilla fluid constants.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class Fluids {
    public static final Fluid EMPTY = new EmptyFluid();
    public static final FlowingFluid FLOWING_WATER = new Basic(false, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER);
    public static final FlowingFluid WATER = new Basic(true, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER);
    /**
     * Lava keeps Fluid's tick delay of 5 here, where Minecraft uses 30, or 10 in ultrawarm levels.
     */
    public static final FlowingFluid FLOWING_LAVA = new Basic(false, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA);
    public static final FlowingFluid LAVA = new Basic(true, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA);

    static {
        // Tags are attached in code here, whereas Minecraft's water and lava fluid tags come from
        // data pack tag files.
        ResourceLocation water = ResourceLocation.withDefaultNamespace("water");
        ResourceLocation lava = ResourceLocation.withDefaultNamespace("lava");
        WATER.addTag(water);
        FLOWING_WATER.addTag(water);
        LAVA.addTag(lava);
        FLOWING_LAVA.addTag(lava);
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("empty"), EMPTY);
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("flowing_water"), FLOWING_WATER);
        Registry.register(BuiltInRegistries.FLUID, water, WATER);
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("flowing_lava"), FLOWING_LAVA);
        Registry.register(BuiltInRegistries.FLUID, lava, LAVA);
    }

    private Fluids() {}

    /** A vanilla fluid half (source or flowing) linked to its partner and its liquid block. */
    private static final class Basic extends FlowingFluid {
        private final boolean source;
        private final Supplier<FlowingFluid> still;
        private final Supplier<FlowingFluid> flowing;
        private final Supplier<net.minecraft.world.level.block.Block> block;

        Basic(boolean source, Supplier<FlowingFluid> still, Supplier<FlowingFluid> flowing, Supplier<net.minecraft.world.level.block.Block> block) {
            this.source = source;
            this.still = still;
            this.flowing = flowing;
            this.block = block;
            registerDefaultState(stateDefinition.any().setValue(FALLING, false).setValue(LEVEL, 8));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // The source flag is not set yet while the super constructor runs, so both halves carry LEVEL;
            // the source half simply keeps it at 8.
            builder.add(LEVEL);
        }

        @Override public Fluid getFlowing() { return flowing.get(); }
        @Override public Fluid getSource() { return still.get(); }
        @Override public boolean isSource(FluidState state) { return source; }

        @Override
        public BlockState createLegacyBlock(FluidState state) {
            int amount = getAmount(state);
            // A flowing, non-falling state with amount 8 gives level 1 here, where Minecraft's
            // legacy level gives 8 - 8 = 0.
            int level = source ? 0 : Math.max(1, 8 - amount) + (state.getValue(FALLING) ? 8 : 0);
            return block.get().defaultBlockState().trySetValue(LiquidBlock.LEVEL, Math.min(level, 15));
        }
    }
}
