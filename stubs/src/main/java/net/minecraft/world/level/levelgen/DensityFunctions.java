// Stand-in for Minecraft's DensityFunctions (net.minecraft.world.level.levelgen): a few basic density functions.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    private DensityFunctions() {}

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction zero() {
        return new Constant(0.0);
    }

    /** Samples a noise at block coordinates scaled by the given factors. */
    public static DensityFunction noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) {
        return new Noise(noise, xzScale, yScale);
    }

    public record Constant(double value) implements DensityFunction.SimpleFunction {
        /**
         * Accepts any double here, whereas Minecraft's codec limits a constant to a fixed range.
         */
        public static final MapCodec<Constant> CODEC = Codec.DOUBLE.fieldOf("argument").xmap(Constant::new, Constant::value);

        @Override public double compute(DensityFunction.FunctionContext context) { return value; }
        @Override public double minValue() { return value; }
        @Override public double maxValue() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }

    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        public static final MapCodec<Noise> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.NoiseHolder.CODEC.fieldOf("noise").forGetter(Noise::noise),
                Codec.DOUBLE.fieldOf("xz_scale").forGetter(Noise::xzScale),
                Codec.DOUBLE.fieldOf("y_scale").forGetter(Noise::yScale)).apply(i, Noise::new));

        @Override
        public double compute(DensityFunction.FunctionContext context) {
            return noise.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }

        @Override
        public DensityFunction mapAll(DensityFunction.Visitor visitor) {
            return visitor.apply(new Noise(visitor.visitNoise(noise), xzScale, yScale));
        }

        @Override public double minValue() { return -maxValue(); }
        @Override public double maxValue() { return noise.maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }
}
