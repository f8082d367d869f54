/*
 * Makes StructureCheck report a structure start as absent wherever SectWorldgen.allowsStructure
 * rejects that structure for this checker's dimension. This matches the generation-side rule in
 * SectHallGenerationMixin, so lookups do not report starts that generation would refuse.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.sect.SectWorldgen;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StructureCheck.class)
public abstract class SectHallLocateMixin {

    /**
     * Dimension key of the level this StructureCheck serves, read from the vanilla field.
     */
    @Shadow @Final private ResourceKey<Level> dimension;

    @Inject(method = "checkStart", at = @At("HEAD"), cancellable = true)
    private void eternalCultivation$sectDimension(ChunkPos pos, Structure structure,
            StructurePlacement placement,
            boolean storeFailedPositions, CallbackInfoReturnable<StructureCheckResult> callback) {
        if (!SectWorldgen.allowsStructure(structure, dimension)) {
            // START_NOT_PRESENT returns early, so the chunk is treated as holding no start for
            // this structure.
            callback.setReturnValue(StructureCheckResult.START_NOT_PRESENT);
        }
    }
}
