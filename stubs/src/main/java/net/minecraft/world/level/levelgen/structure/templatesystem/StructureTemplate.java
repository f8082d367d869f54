// Stand-in for Minecraft's StructureTemplate (net.minecraft.world.level.levelgen.structure.templatesystem): a saved block layout.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    /**
     * One flat position-to-state map, unlike Minecraft's palettes of block-info lists.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private String author = "?";

    public Map<BlockPos, BlockState> blocks() { return blocks; }
    public void setBlock(BlockPos localPos, BlockState state) { blocks.put(localPos.immutable(), state); }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
}
