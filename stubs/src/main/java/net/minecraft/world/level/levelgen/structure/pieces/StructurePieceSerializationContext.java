// Stand-in for Minecraft's StructurePieceSerializationContext (net.minecraft.world.level.levelgen.structure.pieces): what piece (de)serialisation can see.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager) {
}
