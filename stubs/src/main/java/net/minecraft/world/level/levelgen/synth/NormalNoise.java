// Stand-in for Minecraft's NormalNoise (net.minecraft.world.level.levelgen.synth): two offset Perlin stacks averaged into a roughly [-1, 1] value.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

public final class NormalNoise {
    private static final double INPUT_FACTOR = 1.0181268882175227;
    private final NoiseParameters parameters;
    private final PerlinNoise first;
    private final PerlinNoise second;
    private final double valueFactor;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        this.parameters = parameters;
        this.first = new PerlinNoise(random, parameters.firstOctave(), parameters.amplitudes());
        this.second = new PerlinNoise(random, parameters.firstOctave(), parameters.amplitudes());
        double max = first.maxValue() + second.maxValue();
        // Scales by 2 over the summed octave weights, unlike Minecraft, which uses one sixth over
        // an expected deviation taken from the octave span.
        this.valueFactor = max == 0.0 ? 0.0 : 2.0 / max;
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    public static NormalNoise create(RandomSource random, int firstOctave, double... amplitudes) {
        return create(random, new NoiseParameters(firstOctave, amplitudes[0], java.util.Arrays.copyOfRange(amplitudes, 1, amplitudes.length)));
    }

    public double getValue(double x, double y, double z) {
        return (first.getValue(x, y, z) + second.getValue(x * INPUT_FACTOR, y * INPUT_FACTOR, z * INPUT_FACTOR)) * valueFactor;
    }

    public double maxValue() {
        // Fixed at 2, whereas Minecraft derives it from both stacks' maxima and the value factor.
        return 2.0;
    }

    public NoiseParameters parameters() {
        return parameters;
    }

    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                Codec.DOUBLE.listOf().fieldOf("amplitudes").forGetter(NoiseParameters::amplitudes))
                .apply(instance, NoiseParameters::new));
        /**
         * Inline only; Minecraft's codec also takes a noise registry reference.
         */
        public static final Codec<Holder<NoiseParameters>> CODEC = DIRECT_CODEC.xmap(Holder::direct, Holder::value);

        public NoiseParameters {
            amplitudes = List.copyOf(amplitudes);
        }

        public NoiseParameters(int firstOctave, double firstAmplitude, double... otherAmplitudes) {
            this(firstOctave, amplitudeList(firstAmplitude, otherAmplitudes));
        }

        private static List<Double> amplitudeList(double first, double[] others) {
            List<Double> list = new ArrayList<>(others.length + 1);
            list.add(first);
            for (double value : others) list.add(value);
            return list;
        }
    }
}
