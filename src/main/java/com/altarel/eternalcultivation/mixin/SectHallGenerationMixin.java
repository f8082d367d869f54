/*
 * Adds two hooks to chunk structure generation. The wrap handler runs the vanilla attempt for Hall
 * structures inside StructureSiteCheck.withHallSiteChecks and passes every other structure
 * straight through. The HEAD handler makes the attempt return false whenever
 * SectWorldgen.allowsStructure rejects the structure for the current level. Both handlers find the
 * level through the StructureManagerLevelAccessor cast.
 */
package com.altarel.eternalcultivation.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.altarel.eternalcultivation.sect.SectStructures;
import com.altarel.eternalcultivation.sect.SectWorldgen;
import com.altarel.eternalcultivation.sect.StructureSiteCheck;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkGenerator.class)
public abstract class SectHallGenerationMixin {

    @WrapMethod(method = "tryGenerateStructure")
    private boolean eternalCultivation$searchClearHallSite(StructureSet.StructureSelectionEntry structureSet,
            StructureManager structureManager, RegistryAccess registryAccess, RandomState random,
            StructureTemplateManager templateManager, long seed, ChunkAccess chunk, ChunkPos chunkPos, SectionPos sectionPos,
            Operation<Boolean> original) {
        // StructureManager has no getter for its level, so the accessor mixed into it supplies
        // one.
        LevelAccessor level = ((StructureManagerLevelAccessor) structureManager).eternalCultivation$level();
        // Attempts for non-Hall structures, or where the level is not a WorldGenLevel, call the
        // vanilla method unchanged with the same arguments.
        if (!(structureSet.structure().value() instanceof SectStructures.Hall) || !(level instanceof WorldGenLevel worldGenLevel)) {
            return original.call(structureSet, structureManager, registryAccess, random, templateManager, seed, chunk, chunkPos, sectionPos);
        }

        // The original call is passed as a supplier, so withHallSiteChecks runs it against the
        // server level from getLevel(), and its boolean becomes this method's result.
        return StructureSiteCheck.withHallSiteChecks(worldGenLevel.getLevel(),
                () -> original.call(structureSet, structureManager, registryAccess, random, templateManager, seed, chunk, chunkPos, sectionPos));
    }

    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void eternalCultivation$sectDimension(StructureSet.StructureSelectionEntry structureSet, StructureManager structureManager,
            RegistryAccess registryAccess, RandomState random, StructureTemplateManager templateManager,
            long seed, ChunkAccess chunk, ChunkPos chunkPos, SectionPos sectionPos, CallbackInfoReturnable<Boolean> callback) {
        if (!SectWorldgen.allowsStructure(structureSet.structure().value(),
                ((StructureManagerLevelAccessor) structureManager).eternalCultivation$level())) {
            // On a cancellable callback, setting the return value also ends the method, so nothing
            // is placed for this structure in this chunk.
            callback.setReturnValue(false);
        }
    }
}
