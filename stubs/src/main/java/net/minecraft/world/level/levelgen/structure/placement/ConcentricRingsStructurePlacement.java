// Stand-in for Minecraft's ConcentricRingsStructurePlacement (net.minecraft.world.level.levelgen.structure.placement): starts on rings around the origin.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    public static final MapCodec<ConcentricRingsStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(0, 1023).fieldOf("distance").forGetter(ConcentricRingsStructurePlacement::distance),
            Codec.intRange(0, 1023).fieldOf("spread").forGetter(ConcentricRingsStructurePlacement::spread),
            Codec.intRange(1, 4095).fieldOf("count").forGetter(ConcentricRingsStructurePlacement::count),
            Codec.INT.fieldOf("salt").forGetter(ConcentricRingsStructurePlacement::salt))
            .apply(instance, ConcentricRingsStructurePlacement::new));

    private final int distance;
    private final int spread;
    private final int count;

    public ConcentricRingsStructurePlacement(int distance, int spread, int count, int salt) {
        super(salt, 1.0F);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }

    public int distance() { return distance; }
    public int spread() { return spread; }
    public int count() { return count; }

    /**
     * Lays {@code count} chunks out on rings: the first ring holds {@code spread} positions, each later ring holds
     * more, at a radius growing by {@code distance} chunks per ring, with a seeded starting angle and jitter.
     */
    public List<ChunkPos> computeRingPositions(long seed) {
        List<ChunkPos> positions = new ArrayList<>(count);
        RandomSource random = RandomSource.create(seed ^ salt());
        double angle = random.nextDouble() * Math.PI * 2.0;
        int ring = 0, inRing = 0, perRing = Math.max(1, spread);
        for (int i = 0; i < count; i++) {
            // The radius here is distance*(2+3*ring) chunks, jittered by up to half a distance
            // either way; for example, distance 32 on ring 0 gives 64±16. Minecraft uses
            // 4*distance+6*distance*ring with up to 1.25 distance of jitter, and it nudges each
            // point toward a preferred biome, which this stub does not.
            double radius = distance * (2 + ring * 3) + (random.nextDouble() - 0.5) * distance;
            positions.add(new ChunkPos((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius)));
            angle += Math.PI * 2.0 / perRing;
            if (++inRing == perRing) {
                ring++;
                inRing = 0;
                perRing += 2 * perRing / (ring + 1);
                angle += random.nextDouble() * Math.PI * 2.0;
            }
        }
        return positions;
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        List<ChunkPos> positions = state.getRingPositionsFor(this);
        return positions != null && positions.contains(new ChunkPos(x, z));
    }

    @Override
    public StructurePlacementType<?> type() {
        return StructurePlacementType.CONCENTRIC_RINGS;
    }
}
