/*
 * Exposes StructureManager's level field so the sect mixins can tell which level a structure
 * attempt runs in.
 */
package com.altarel.eternalcultivation.mixin;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureManager.class)
public interface StructureManagerLevelAccessor {

    @Accessor("level")
    LevelAccessor eternalCultivation$level();
}
