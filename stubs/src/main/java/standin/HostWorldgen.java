// Stand-in for the game's structure generation: shipped worldgen/structure and structure_set files decoded with their types' codecs, and placing a structure as chunk generation does.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;

public final class HostWorldgen {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
    public static final ResourceKey<Biome> THE_VOID = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("the_void"));

    private HostWorldgen() {}

    /** The game's built-in biomes that the shipped files name: plains (in #minecraft:is_overworld) and the_void. */
    public static synchronized MappedRegistry<Biome> biomes() {
        MappedRegistry<Biome> registry = MappedRegistry.byKey(Registries.BIOME);
        if (registry == null) registry = new MappedRegistry<>(Registries.BIOME);
        for (ResourceKey<Biome> key : List.of(PLAINS, THE_VOID)) {
            if (!registry.containsKey(key)) registry.register(key, new Biome(0.8F, 0.4F, key == PLAINS, BiomeGenerationSettings.EMPTY));
        }
        TagKey<Biome> overworld = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_overworld"));
        if (registry.getTag(overworld).isEmpty()) registry.bindTag(overworld, List.of(registry.get(PLAINS)));
        return registry;
    }

    /** Decodes a worldgen/structure file with the codec of its "type" (a registered structure type). */
    public static Structure structure(JsonElement json) {
        biomes();
        String type = json.getAsJsonObject().get("type").getAsString();
        StructureType<?> structureType = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(type));
        if (structureType == null) throw new IllegalArgumentException("Unknown structure type " + type);
        return structureType.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    /** Every shipped worldgen/structure_set file whose structures and placement type are known. */
    public static List<Holder<StructureSet>> structureSets() {
        Registry<Structure> structures = Host.server().registryAccess().registryOrThrow(Registries.STRUCTURE);
        List<Holder<StructureSet>> sets = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : Host.data.entries("worldgen/structure_set").entrySet()) {
            try {
                JsonObject json = e.getValue().getAsJsonObject();
                List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
                for (JsonElement entry : json.getAsJsonArray("structures")) {
                    JsonObject o = entry.getAsJsonObject();
                    Holder<Structure> holder = structures.getHolder(ResourceLocation.parse(o.get("structure").getAsString())).orElseThrow();
                    entries.add(StructureSet.entry(holder, o.has("weight") ? o.get("weight").getAsInt() : 1));
                }
                sets.add(Holder.direct(new StructureSet(entries, placement(json.getAsJsonObject("placement")))));
            } catch (RuntimeException ex) {
                Host.dataRegistries.skipped.put(e.getKey().getNamespace() + "/worldgen/structure_set/" + e.getKey().getPath(), String.valueOf(ex));
            }
        }
        return sets;
    }

    private static StructurePlacement placement(JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        StructurePlacementType<?> placementType = switch (type.toString()) {
            case "minecraft:random_spread" -> StructurePlacementType.RANDOM_SPREAD;
            case "minecraft:concentric_rings" -> StructurePlacementType.CONCENTRIC_RINGS;
            default -> BuiltInRegistries.STRUCTURE_PLACEMENT.get(type);
        };
        if (placementType == null) throw new IllegalArgumentException("Unknown placement type " + type);
        MapCodec<? extends StructurePlacement> codec = placementType.codec();
        return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    /**
     * Gives a level without a generator one that reads its terrain from the level's own blocks, and a structure state with
     * every shipped structure set, as a level has when it starts.
     */
    public static ChunkGenerator generator(ServerLevel level) {
        if (level.getChunkSource().getGenerator() == null) {
            Holder<Biome> biome = biomes().getHolder(biome(level.dimension())).orElseThrow();
            level.getChunkSource().setGenerator(new LevelTerrain(level, new FixedBiomeSource(biome)),
                    level.getChunkSource().randomState(), null);
        }
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        if (level.getChunkSource().getGeneratorState() == null) {
            level.getChunkSource().setGenerator(generator, level.getChunkSource().randomState(), new ChunkGeneratorStructureState(
                    level.getChunkSource().randomState(), generator.getBiomeSource(), level.getSeed(), structureSets()));
        }
        if (level.structureManager() == null) {
            level.setStructureManager(new StructureManager(level, new StructureCheck(level.dimension(), level.registryAccess(),
                    generator, level.getChunkSource().getGeneratorState(), level, level.getStructureManager())));
        }
        return generator;
    }

    /** The biome a dimension file names (a flat generator's "biome" or a fixed biome source's); plains otherwise. */
    static ResourceKey<Biome> biome(ResourceKey<Level> dimension) {
        JsonElement json = Host.data.entries("dimension").get(dimension.location());
        JsonObject generator = json != null && json.getAsJsonObject().get("generator") instanceof JsonObject g ? g : new JsonObject();
        JsonObject settings = generator.get("settings") instanceof JsonObject o ? o : generator.get("biome_source") instanceof JsonObject o ? o : new JsonObject();
        ResourceKey<Biome> key = settings.has("biome") ? ResourceKey.create(Registries.BIOME, ResourceLocation.parse(settings.get("biome").getAsString())) : PLAINS;
        return biomes().containsKey(key) ? key : PLAINS;
    }

    /**
     * Places the structure with this id whose start falls in the chunk of {@code at}, as generation does (the game's
     * `/place structure`): the generator tries the start in that chunk (structure-start step), then each chunk the start
     * reaches gets its reference and its pieces post-processed into the level. Returns the start, invalid when none.
     */
    public static StructureStart place(ServerLevel level, String id, BlockPos at) {
        Host.boot();
        ChunkGenerator generator = generator(level);
        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Holder<Structure> structure = structures.getHolder(ResourceLocation.parse(id)).orElseThrow();
        ChunkPos chunkPos = new ChunkPos(at);
        StructurePlacement here = new StructurePlacement(0, 1.0F) {
            @Override protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
                return x == chunkPos.x && z == chunkPos.z;
            }
            @Override public StructurePlacementType<?> type() { return StructurePlacementType.RANDOM_SPREAD; }
        };
        ChunkGeneratorStructureState levelState = level.getChunkSource().getGeneratorState();
        ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(levelState.randomState(), generator.getBiomeSource(),
                level.getSeed(), List.of(Holder.direct(new StructureSet(structure, here))));
        return generate(level, generator, state, structure.value(), chunkPos);
    }

    /**
     * Explores the level as a player does: each chunk of the {@code chunks} x {@code chunks} square from the origin that a shipped
     * structure set's placement picks generates its structure starts (every set's, as generation does) until the structure with this
     * id starts; that start is then built into the level and returned (invalid when none started).
     */
    public static StructureStart explore(ServerLevel level, String id, int chunks) {
        Host.boot();
        ChunkGenerator generator = generator(level);
        Structure structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(id));
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        for (int x = 0; x < chunks; x++) for (int z = 0; z < chunks; z++) {
            int cx = x, cz = z;
            if (state.possibleStructureSets().stream().noneMatch(set -> set.value().placement().isStructureChunk(state, cx, cz))) continue;
            StructureStart start = generate(level, generator, state, structure, new ChunkPos(x, z));
            if (start.isValid()) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** The structure-start step for the chunk with these sets; the structure's start there, if valid, is placed in every chunk it reaches. */
    private static StructureStart generate(ServerLevel level, ChunkGenerator generator, ChunkGeneratorStructureState state, Structure structure,
            ChunkPos chunkPos) {
        StructureManager manager = level.structureManager();
        ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z);
        generator.createStructures(level.registryAccess(), state, manager, chunk, level.getStructureManager());
        StructureStart start = chunk.getStartForStructure(structure);
        if (start == null || !start.isValid()) return StructureStart.INVALID_START;
        BoundingBox box = start.getBoundingBox();
        RandomSource random = RandomSource.create(level.getSeed() ^ chunkPos.toLong());
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                ChunkAccess target = level.getChunk(cx, cz);
                manager.addReferenceForStructure(SectionPos.of(target.getPos(), level.getMinBuildHeight() >> 4), structure,
                        chunkPos.toLong(), target);
                BoundingBox chunkBox = new BoundingBox(cx << 4, level.getMinBuildHeight(), cz << 4, (cx << 4) + 15,
                        level.getMaxBuildHeight() - 1, (cz << 4) + 15);
                start.placeInChunk(level, manager, generator, random, chunkBox, target.getPos());
            }
        }
        return start;
    }

    /** A generator whose terrain is whatever the level already holds: heights come from the level's heightmaps. */
    public static final class LevelTerrain extends ChunkGenerator {
        private final ServerLevel level;

        public LevelTerrain(ServerLevel level, FixedBiomeSource biomes) {
            super(biomes);
            this.level = level;
        }

        @Override public int getSeaLevel() { return 63; }
        @Override public int getMinY() { return level.getMinBuildHeight(); }
        @Override public int getGenDepth() { return level.getHeight(); }

        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
            return level.getHeight(type, x, z);
        }

        @Override
        public void fillFromNoise(ChunkAccess chunk, RandomState random) {
            // The level's blocks are the terrain; nothing to fill.
        }
    }

    /** The ids of the shipped structures (for reports). */
    public static Set<ResourceLocation> structureIds() {
        return Host.server().registryAccess().registryOrThrow(Registries.STRUCTURE).keySet();
    }
}
