// Stand-in for NeoForge's DynamicFluidContainerModel (net.neoforged.neoforge.client.model): only the bucket tint handler is provided.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidType;

public final class DynamicFluidContainerModel {
    private DynamicFluidContainerModel() {}

    /** Tints layer 1 (the fluid layer) of a bucket with its fluid type's client tint. */
    public static class Colors implements ItemColor {
        @Override
        public int getColor(ItemStack stack, int tintIndex) {
            if (tintIndex != 1 || !(stack.getItem() instanceof BucketItem bucket)) return 0xFFFFFFFF;
            FluidType type = FluidType.of(bucket.content);
            return type == null ? 0xFFFFFFFF : type.clientExtensions().getTintColor();
        }
    }
}
