// Stand-in for Minecraft's DensityFunction (net.minecraft.world.level.levelgen): a 3D scalar field sampled per block.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Only compute yields values here, whereas Minecraft's interface also fills whole arrays of
 * samples through fillArray.
 */
public interface DensityFunction {
    double compute(FunctionContext context);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    /** A function with no child functions: mapping it just visits itself. */
    interface SimpleFunction extends DensityFunction {
        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder noise) {
            return noise;
        }
    }

    /** Noise parameters plus the bound noise instance; an unbound holder samples as 0. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, NormalNoise noise) {
        public static final Codec<NoiseHolder> CODEC = NormalNoise.NoiseParameters.CODEC
                .xmap(data -> new NoiseHolder(data, null), NoiseHolder::noiseData);

        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }

        public double getValue(double x, double y, double z) {
            return noise == null ? 0.0 : noise.getValue(x, y, z);
        }

        public double maxValue() {
            return noise == null ? 2.0 : noise.maxValue();
        }
    }
}
