// Stand-in for FTB Chunks' ClaimedChunkManager (dev.ftb.mods.ftbchunks.api): the claims; interactions by non-owners in claims are prevented.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> claims = new HashMap<>();

    public ClaimedChunk getChunk(ChunkDimPos pos) { return claims.get(pos); }

    public void claim(ChunkDimPos pos, UUID owner) { claims.put(pos, new ClaimedChunk(pos, owner)); }

    public void unclaim(ChunkDimPos pos) { claims.remove(pos); }

    /**
     * Ignores hand, protection kind and target, blocking any non-owner, unlike FTB Chunks, which
     * checks team permissions.
     */
    public boolean shouldPreventInteraction(Entity actor, InteractionHand hand, BlockPos pos, Protection protection, Entity targetEntity) {
        ClaimedChunk chunk = getChunk(new ChunkDimPos(actor.level(), pos));
        return chunk != null && !chunk.owner().equals(actor.getUUID());
    }
}
