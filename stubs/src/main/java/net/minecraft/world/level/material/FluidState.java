// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material): a fluid plus property values.
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() { return owner; }
    public boolean isEmpty() { return owner.isEmpty(); }
    public boolean isSource() { return owner.isSource(this); }
    public boolean isSourceOfType(Fluid fluid) { return owner == fluid && owner.isSource(this); }
    public int getAmount() { return owner.getAmount(this); }
    public float getOwnHeight() { return owner.getOwnHeight(this); }
    public boolean is(Fluid fluid) { return owner == fluid; }
    /**
     * Reads the fluid's addTag set, not registry tags as in Minecraft.
     */
    public boolean is(TagKey<Fluid> tag) { return owner.is(tag); }
    public BlockState createLegacyBlock() { return owner.createLegacyBlock(this); }
}
