// Stand-in for Minecraft's Structure (net.minecraft.world.level.levelgen.structure): finds a start point and builds pieces.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(settingsCodec(instance)).apply(instance, factory));
    }

    public HolderSet<Biome> biomes() { return settings.biomes(); }
    public GenerationStep.Decoration step() { return settings.step(); }
    public TerrainAdjustment terrainAdaptation() { return settings.terrainAdaptation(); }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /** The generation point, kept only when the biome at its position is accepted by the context. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> isValidBiome(stub, context));
    }

    private static boolean isValidBiome(GenerationStub stub, GenerationContext context) {
        BlockPos pos = stub.position();
        return context.validBiome().test(context.biomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2,
                pos.getZ() >> 2, context.randomState().sampler()));
    }

    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templateManager, long seed, ChunkPos chunkPos,
            int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        GenerationContext context = new GenerationContext(registryAccess, generator, biomeSource, randomState,
                templateManager, seed, chunkPos, heightAccessor, validBiome);
        Optional<GenerationStub> stub = findValidGenerationPoint(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
            StructureStart start = new StructureStart(this, chunkPos, references, builder.build());
            if (start.isValid()) return start;
        }
        return StructureStart.INVALID_START;
    }

    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step,
            TerrainAdjustment terrainAdaptation) {
        /**
         * Unlike Minecraft's StructureSettings, this record has no spawn_overrides field, so the
         * record and this codec carry only the biomes, the step and the terrain adaptation.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                WorldgenCodecs.BIOME_LIST.fieldOf("biomes").forGetter(StructureSettings::biomes),
                WorldgenCodecs.enumCodec(GenerationStep.Decoration.class).fieldOf("step").forGetter(StructureSettings::step),
                WorldgenCodecs.enumCodec(TerrainAdjustment.class).optionalFieldOf("terrain_adaptation", TerrainAdjustment.NONE)
                        .forGetter(StructureSettings::terrainAdaptation))
                .apply(instance, StructureSettings::new));

        public StructureSettings(HolderSet<Biome> biomes) {
            this(biomes, GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.NONE);
        }
    }

    /** Codecs for the settings: biome lists resolve ids and "#tags" in the global biome registry. */
    private static final class WorldgenCodecs {
        /** A list of ids, or one id or "#tag" on its own. */
        static final Codec<List<String>> IDS = new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<String> ids) {
                return ids.size() == 1 ? Codec.STRING.encodeStart(ops, ids.get(0)) : Codec.STRING.listOf().encodeStart(ops, ids);
            }
            @Override public <T> DataResult<List<String>> parse(DynamicOps<T> ops, T input) {
                DataResult<String> one = Codec.STRING.parse(ops, input);
                return one.isSuccess() ? one.map(List::of) : Codec.STRING.listOf().parse(ops, input);
            }
        };
        static final Codec<HolderSet<Biome>> BIOME_LIST = IDS.comapFlatMap(WorldgenCodecs::decodeBiomes,
                WorldgenCodecs::encodeBiomes);

        static <E extends Enum<E>> Codec<E> enumCodec(Class<E> type) {
            // Names match here without regard to case, whereas Minecraft's enum codecs accept only
            // the exact lowercase serialized name.
            return Codec.STRING.comapFlatMap(name -> {
                for (E value : type.getEnumConstants())
                    if (value.name().equalsIgnoreCase(name)) return DataResult.success(value);
                return DataResult.error(() -> "Unknown " + type.getSimpleName() + ": " + name);
            }, value -> value.name().toLowerCase(java.util.Locale.ROOT));
        }

        private static DataResult<HolderSet<Biome>> decodeBiomes(List<String> ids) {
            // Biomes are looked up in a global registry found by key, not through the registry
            // lookup carried by the decoding ops as in Minecraft. So decoding works with plain ops
            // and fails only when no biome registry exists or an id is unknown.
            Registry<Biome> registry = MappedRegistry.byKey(Registries.BIOME);
            if (registry == null) return DataResult.error(() -> "No biome registry");
            if (ids.size() == 1 && ids.get(0).startsWith("#"))
                return DataResult.success(registry.getOrCreateTag(
                        TagKey.create(Registries.BIOME, ResourceLocation.parse(ids.get(0).substring(1)))));
            List<Holder<Biome>> holders = new ArrayList<>();
            for (String id : ids) {
                Optional<Holder.Reference<Biome>> holder = registry.getHolder(ResourceLocation.parse(id));
                if (holder.isEmpty()) return DataResult.error(() -> "Unknown biome: " + id);
                holders.add(holder.get());
            }
            return DataResult.success(HolderSet.direct(holders));
        }

        private static List<String> encodeBiomes(HolderSet<Biome> biomes) {
            if (biomes instanceof HolderSet.Named<Biome> named) return List.of("#" + named.key().location());
            List<String> ids = new ArrayList<>();
            for (Holder<Biome> holder : biomes) holder.unwrapKey().ifPresent(key -> ids.add(key.location().toString()));
            return ids;
        }
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, RandomSource random, long seed,
            ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
            // The random is seeded with seed XOR (chunk key × 341873128712). Minecraft instead
            // gives a worldgen random its large-feature seed for the chunk, so the same seed and
            // chunk yield different sequences here and in Minecraft.
            this(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager,
                    RandomSource.create(seed ^ chunkPos.toLong() * 341873128712L), seed, chunkPos, heightAccessor, validBiome);
        }
    }

    /** Where a structure starts and how its pieces are built; each builder call runs the generator afresh. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
