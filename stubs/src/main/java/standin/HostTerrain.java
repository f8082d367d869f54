// Stand-in for the game's terrain generators: a dimension whose generator is "minecraft:noise" gets a generator built from its noise_settings file, a "minecraft:flat" one its layers.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class HostTerrain {
    private HostTerrain() {}

    /**
     * Gives the level a NoiseBasedChunkGenerator when its dimension file names a shipped noise_settings file: the final_density
     * decoded with its registered density function type (noise ids resolved to the shipped worldgen/noise files), the default
     * block and fluid, sea level and noise height. The level then fills each new chunk from it (surface rules are not applied).
     * A flat dimension gets its layers instead.
     */
    static void attach(ServerLevel level, JsonElement dimension) {
        if (!(dimension instanceof JsonObject json) || !(json.get("generator") instanceof JsonObject generator)) return;
        String type = generator.has("type") ? generator.get("type").getAsString() : "";
        if (type.equals("minecraft:flat")) {
            flat(level, generator.getAsJsonObject("settings"));
            return;
        }
        if (!type.equals("minecraft:noise") || !(generator.get("settings") instanceof JsonPrimitive settingsId)) return;
        JsonElement settingsJson = Host.data.entries("worldgen/noise_settings").get(ResourceLocation.parse(settingsId.getAsString()));
        if (!(settingsJson instanceof JsonObject settings)) return;
        try {
            DensityFunction density = density(settings.getAsJsonObject("noise_router").get("final_density"));
            JsonObject noise = settings.getAsJsonObject("noise");
            Holder<net.minecraft.world.level.biome.Biome> biome = HostWorldgen.biomes().getHolder(HostWorldgen.PLAINS).orElseThrow();
            NoiseBasedChunkGenerator chunkGenerator = new NoiseBasedChunkGenerator(new FixedBiomeSource(biome), density,
                    block(settings.get("default_block")), block(settings.get("default_fluid")), settings.get("sea_level").getAsInt(),
                    noise.get("min_y").getAsInt(), noise.get("height").getAsInt());
            Registry<NormalNoise.NoiseParameters> noises = Host.server().registryAccess().registryOrThrow(Registries.NOISE);
            level.getChunkSource().setGenerator(chunkGenerator, RandomState.create(level.getSeed(), key -> noises.get(key.location())), null);
        } catch (RuntimeException e) {
            Host.dataRegistries.skipped.put(settingsId.getAsString() + " (noise generator)", String.valueOf(e));
        }
    }

    /** A flat generator: its layers ("block" repeated "height" times) stacked from the bottom of the level, in its biome; each new chunk is filled from it. */
    private static void flat(ServerLevel level, JsonObject settings) {
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement element : settings.getAsJsonArray("layers")) {
            JsonObject layer = element.getAsJsonObject();
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.get("block").getAsString())).defaultBlockState();
            for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(state);
        }
        Holder<net.minecraft.world.level.biome.Biome> biome = HostWorldgen.biomes().getHolder(HostWorldgen.biome(level.dimension())).orElseThrow();
        level.getChunkSource().setGenerator(new FlatLevelSource(new FixedBiomeSource(biome), layers, level.getMinBuildHeight(), level.getHeight()),
                level.getChunkSource().randomState(), null);
    }

    private static DensityFunction density(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) return DensityFunctions.constant(json.getAsDouble());
        JsonObject object = json.getAsJsonObject().deepCopy();
        ResourceLocation type = ResourceLocation.parse(object.get("type").getAsString());
        MapCodec<? extends DensityFunction> codec = BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(type);
        if (codec == null) throw new IllegalArgumentException("Unknown density function type " + type);
        Map<ResourceLocation, JsonElement> noises = Host.data.entries("worldgen/noise");
        if (object.get("noise") instanceof JsonPrimitive id && noises.containsKey(ResourceLocation.parse(id.getAsString()))) {
            object.add("noise", noises.get(ResourceLocation.parse(id.getAsString())));
        }
        return codec.codec().parse(JsonOps.INSTANCE, object).getOrThrow();
    }

    private static BlockState block(JsonElement json) {
        if (!(json instanceof JsonObject o) || !o.has("Name")) return Blocks.AIR.defaultBlockState();
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(o.get("Name").getAsString())).defaultBlockState();
    }
}
