// Stand-in for Minecraft's FlowingFluid (net.minecraft.world.level.material): a source/flowing fluid pair with LEVEL and FALLING.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 8);

    protected FlowingFluid() {
        super();
        registerDefaultState(stateDefinition.any().setValue(FALLING, false));
    }

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) { builder.add(FALLING); }

    /** The flowing form of this fluid (itself unless a subclass pairs it). */
    public Fluid getFlowing() { return this; }

    /** The still (source) form of this fluid (itself unless a subclass pairs it). */
    public Fluid getSource() { return this; }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().trySetValue(FALLING, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().trySetValue(LEVEL, amount).trySetValue(FALLING, falling);
    }

    @Override
    public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }

    @Override
    public int getAmount(FluidState state) {
        return isSource(state) ? 8 : state.hasProperty(LEVEL) ? state.getValue(LEVEL) : 8;
    }
}
