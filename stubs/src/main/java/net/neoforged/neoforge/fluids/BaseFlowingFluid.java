// Stand-in for NeoForge's BaseFlowingFluid (net.neoforged.neoforge.fluids): a FlowingFluid configured from suppliers (type, forms, block, bucket).
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends Fluid> still;
    private final Supplier<? extends Item> bucket;
    private final Supplier<? extends LiquidBlock> block;
    private final int slopeFindDistance;
    private final int levelDecreasePerBlock;
    private final float explosionResistance;
    private final int tickRate;

    protected BaseFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
        this.flowing = properties.flowingFluid;
        this.still = properties.stillFluid;
        this.bucket = properties.bucket;
        this.block = properties.block;
        this.slopeFindDistance = properties.slopeFindDistance;
        this.levelDecreasePerBlock = properties.levelDecreasePerBlock;
        this.explosionResistance = properties.explosionResistance;
        this.tickRate = properties.tickRate;
    }

    public FluidType getFluidType() { return fluidType.get(); }
    @Override public Fluid getFlowing() { return flowing.get(); }
    @Override public Fluid getSource() { return still.get(); }
    @Override public Item getBucket() { return bucket != null ? bucket.get() : Items.AIR; }
    /**
     * These getters take no arguments here, while NeoForge's slope-distance, drop-off, tick-delay
     * and convert-to-source methods each take the level they are asked about.
     */
    public int getSlopeFindDistance() { return slopeFindDistance; }
    public int getDropOff() { return levelDecreasePerBlock; }
    public float getExplosionResistance() { return explosionResistance; }
    @Override public int getTickDelay() { return tickRate; }
    public boolean canConvertToSource() { return getFluidType().canConvertToSource(); }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        if (block == null) return Blocks.AIR.defaultBlockState();
        // Only the amount counts here. A flowing amount of 3 gives level 5, and an amount of 8 or
        // more gives 0. Unlike vanilla, a falling fluid gets no extra 8 in this stub.
        int level = isSource(state) ? 0 : Math.max(0, Math.min(15, 8 - getAmount(state)));
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }

    /** The still form; always amount 8. */
    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }

        @Override public boolean isSource(FluidState state) { return true; }
        @Override public int getAmount(FluidState state) { return 8; }
    }

    /** The flowing form; its amount is the LEVEL property (7 by default). */
    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getAmount(FluidState state) { return state.getValue(LEVEL); }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> stillFluid;
        private final Supplier<? extends Fluid> flowingFluid;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private float explosionResistance = 1;
        private int tickRate = 5;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.stillFluid = still;
            this.flowingFluid = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }
        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }
        public Properties slopeFindDistance(int slopeFindDistance) { this.slopeFindDistance = slopeFindDistance; return this; }
        public Properties levelDecreasePerBlock(int levelDecreasePerBlock) { this.levelDecreasePerBlock = levelDecreasePerBlock; return this; }
        public Properties explosionResistance(float explosionResistance) { this.explosionResistance = explosionResistance; return this; }
        public Properties tickRate(int tickRate) { this.tickRate = tickRate; return this; }
    }
}
