// Stand-in for Minecraft's Climate (net.minecraft.world.level.biome): climate parameters sampled from density functions.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

public final class Climate {
    private Climate() {}

    /**
     * Takes a double and multiplies in double precision, unlike Minecraft, whose version takes a
     * float, so results can differ near boundaries.
     */
    public static long quantizeCoord(double value) {
        return (long) (value * 10000.0);
    }

    public static Sampler empty() {
        DensityFunction zero = DensityFunctions.zero();
        return new Sampler(zero, zero, zero, zero, zero, zero);
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        /** Samples at quart (4-block) coordinates. */
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return new TargetPoint(quantizeCoord(temperature.compute(at)), quantizeCoord(humidity.compute(at)),
                    quantizeCoord(continentalness.compute(at)), quantizeCoord(erosion.compute(at)),
                    quantizeCoord(depth.compute(at)), quantizeCoord(weirdness.compute(at)));
        }
    }
}
