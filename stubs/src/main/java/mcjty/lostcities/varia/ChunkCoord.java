// Stand-in for Lost Cities' ChunkCoord (mcjty.lostcities.varia): a chunk position in a dimension.
package mcjty.lostcities.varia;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ChunkCoord(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
}
