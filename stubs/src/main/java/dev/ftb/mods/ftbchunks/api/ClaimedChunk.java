// Stand-in for FTB Chunks' ClaimedChunk (dev.ftb.mods.ftbchunks.api): one claimed chunk and who owns it.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.UUID;

public record ClaimedChunk(ChunkDimPos pos, UUID owner) {
}
