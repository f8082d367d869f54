/*
 * Surrounds a chunk's whole biome decoration pass with a BuildingDecorationGuard scope opened for
 * the decorating level. Try-with-resources closes the scope whether decoration returns or throws,
 * so the guard that setBlock consults does not carry over into the next chunk's decoration.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.BuildingDecorationGuard;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ChunkGenerator.class)
public abstract class BuildingDecorationScopeMixin {
	@WrapMethod(method = "applyBiomeDecoration")
	private void eternalCultivation$decorationScope(WorldGenLevel level, ChunkAccess chunk, StructureManager structures,
			Operation<Void> original) {
		try (BuildingDecorationGuard.Scope ignored = BuildingDecorationGuard.begin(level)) {
			original.call(level, chunk, structures);
		}
	}
}
