// Stand-in for Minecraft's PlacedFeature (net.minecraft.world.level.levelgen.placement): a configured feature plus its placement rules.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return placeWithContext(new PlacementContext(level, generator, Optional.empty()), random, origin);
    }

    public boolean placeWithBiomeCheck(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return placeWithContext(new PlacementContext(level, generator, Optional.of(this)), random, origin);
    }

    /** Runs every modifier in turn over the positions, then places the feature at each resulting position. */
    public boolean placeWithContext(PlacementContext context, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement)
            positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        ConfiguredFeature<?, ?> configured = feature.value();
        boolean placed = false;
        // Collecting every position before placing runs all modifiers' random draws first.
        // Minecraft's class places each position as the stream yields it, so modifier and feature
        // draws interleave there, and the same seed can give other results.
        for (BlockPos pos : positions.toList())
            placed |= configured.place(context.getLevel(), context.generator(), random, pos);
        return placed;
    }
}
