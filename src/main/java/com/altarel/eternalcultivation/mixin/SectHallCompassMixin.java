/*
 * Corrects the dimension list that the compass utility reports for sect halls, jade springs and
 * guardian sanctums, keeping only dimensions that SectWorldgen.allowsStructure accepts for the
 * structure. Any other structure keeps the original list. With require = 0, a missing target
 * method does not stop loading.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.sect.GuardianSanctumStructure;
import com.altarel.eternalcultivation.sect.JadeSpringStructure;
import com.altarel.eternalcultivation.sect.SectStructures;
import com.altarel.eternalcultivation.sect.SectWorldgen;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.chaosthedude.explorerscompass.util.StructureUtils", remap = false)
public abstract class SectHallCompassMixin {
	@Inject(
			method = "getGeneratingDimensionKeys",
			at = @At("RETURN"),
			cancellable = true,
			require = 0,
			remap = false
	)
	private static void eternalCultivation$accurateDimensions(ServerLevel level, Structure structure,
			CallbackInfoReturnable<List<ResourceLocation>> callback) {
		// Each dimension ResourceLocation is turned into a dimension ResourceKey before the check.
		// For example, if the original list holds two dimensions and only one is allowed, the
		// caller receives that single dimension.
		if (structure instanceof SectStructures.Hall
				|| structure instanceof JadeSpringStructure
				|| structure instanceof GuardianSanctumStructure) {
			// Keep only the dimensions where sect worldgen allows this structure.
			callback.setReturnValue(callback.getReturnValue().stream()
					.filter(dimension -> SectWorldgen.allowsStructure(structure,
							ResourceKey.create(Registries.DIMENSION, dimension)))
					.toList());
		}
	}
}
