/*
 * A FluidType that carries an ARGB tint and a choice between the vanilla lava and water textures.
 * It hands them to the client through initializeClient as fixed texture and colour extensions.
 */
package com.altarel.eternalcultivation.fluid;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidType;

public final class TintedFluidType extends FluidType {
	private final int tint;
	private final boolean lavaTexture;

	public TintedFluidType(Properties properties, int tint, boolean lavaTexture) {
		super(properties);
		this.tint = tint;
		this.lavaTexture = lavaTexture;
	}

	@Override
	public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
		// The texture paths are resolved in the vanilla namespace, so these fluids need no
		// textures of their own.
		ResourceLocation still = ResourceLocation.withDefaultNamespace(lavaTexture ? "block/lava_still" : "block/water_still");
		ResourceLocation flowing = ResourceLocation.withDefaultNamespace(lavaTexture ? "block/lava_flow" : "block/water_flow");
		consumer.accept(new IClientFluidTypeExtensions() {
			@Override
			public ResourceLocation getStillTexture() {
				return still;
			}

			@Override
			public ResourceLocation getFlowingTexture() {
				return flowing;
			}

			@Override
			public int getTintColor() {
				// The same tint is used for both the still and the flowing texture.
				return tint;
			}
		});
	}
}
