// Stand-in for Minecraft's RandomState (net.minecraft.world.level.levelgen): the per-world seeded noises and climate sampler.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    /** Used for noise keys the parameter lookup does not know. */
    public static final NormalNoise.NoiseParameters FALLBACK_PARAMETERS = new NormalNoise.NoiseParameters(-4, 1.0, 1.0, 1.0, 1.0);

    private final long seed;
    private final Function<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise.NoiseParameters> parameters;
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> noises = new ConcurrentHashMap<>();
    private final Map<DensityFunction, DensityFunction> wired = new ConcurrentHashMap<>();
    private final Climate.Sampler sampler;

    private RandomState(long seed, Function<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise.NoiseParameters> parameters) {
        this.seed = seed;
        this.parameters = parameters;
        this.sampler = Climate.empty();
    }

    /**
     * With no parameter lookup, every key gets FALLBACK_PARAMETERS. Minecraft's factory also needs
     * the world's noise settings and a parameter registry.
     */
    public static RandomState create(long seed) {
        return new RandomState(seed, key -> null);
    }

    public static RandomState create(long seed,
            Function<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise.NoiseParameters> parameters) {
        return new RandomState(seed, parameters);
    }

    public long seed() {
        return seed;
    }

    /**
     * A key the lookup does not know falls back to FALLBACK_PARAMETERS here, where Minecraft's
     * lookup fails on a key that is not registered.
     */
    public NormalNoise getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        return noises.computeIfAbsent(key, k -> {
            NormalNoise.NoiseParameters params = parameters.apply(k);
            long noiseSeed = seed ^ (k.location().toString().hashCode() * 0x9E3779B97F4A7C15L);
            return NormalNoise.create(RandomSource.create(noiseSeed), params != null ? params : FALLBACK_PARAMETERS);
        });
    }

    /** Binds every unbound noise inside the function to a noise seeded from this state. */
    public DensityFunction wire(DensityFunction function) {
        return wired.computeIfAbsent(function, f -> f.mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction f) {
                return f;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder noise) {
                if (noise.noise() != null) return noise;
                NormalNoise.NoiseParameters params = noise.noiseData().value();
                return new DensityFunction.NoiseHolder(noise.noiseData(),
                        NormalNoise.create(RandomSource.create(seed ^ params.hashCode()), params));
            }
        }));
    }

    /**
     * Always the empty climate sampler here, whereas Minecraft's state builds its sampler from the
     * router's climate functions.
     */
    public Climate.Sampler sampler() {
        return sampler;
    }
}
