// Stand-in for Minecraft's Fluid (net.minecraft.world.level.material): a fluid type with its own state definition.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;
    private final Set<ResourceLocation> tags = new HashSet<>();

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}

    protected final void registerDefaultState(FluidState state) { this.defaultFluidState = state; }

    public final FluidState defaultFluidState() { return defaultFluidState; }

    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }

    public boolean isSource(FluidState state) { return false; }

    public int getAmount(FluidState state) { return 0; }

    public float getOwnHeight(FluidState state) { return getAmount(state) / 9.0F; }

    public boolean isSame(Fluid other) { return other == this; }

    public boolean isEmpty() { return false; }

    /** The bucket holding this fluid (none for the built-in fluids here). */
    public Item getBucket() { return Items.AIR; }

    public Fluid addTag(ResourceLocation tag) { tags.add(tag); return this; }

    /**
     * Checks tags added through addTag, unlike Minecraft, which looks the tag up on the fluid's
     * registry holder.
     */
    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag.location()); }

    public BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }

    /**
     * Fixed at 5 with no level argument, whereas in Minecraft each fluid supplies its own delay.
     */
    public int getTickDelay() { return 5; }

    protected float getExplosionResistance() { return 100.0F; }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getResourceKey(this).map(key -> key.location().toString()).orElse(getClass().getSimpleName()) + "}";
    }
}
