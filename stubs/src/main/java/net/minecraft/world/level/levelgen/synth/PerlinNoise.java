// Stand-in for Minecraft's PerlinNoise (net.minecraft.world.level.levelgen.synth): several octaves of gradient noise summed.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

import net.minecraft.util.RandomSource;

public final class PerlinNoise {
    private final ImprovedNoise[] octaves;
    private final double[] amplitudes;
    private final int firstOctave;
    private final double maxValue;

    public PerlinNoise(RandomSource random, int firstOctave, List<Double> amplitudes) {
        this.firstOctave = firstOctave;
        this.amplitudes = amplitudes.stream().mapToDouble(Double::doubleValue).toArray();
        this.octaves = new ImprovedNoise[this.amplitudes.length];
        double max = 0.0;
        for (int i = 0; i < octaves.length; i++) {
            octaves[i] = new ImprovedNoise(random);
            max += Math.abs(this.amplitudes[i]) / (1 << i);
        }
        this.maxValue = max;
    }

    /** Octave i samples at frequency 2^(firstOctave + i) and is weighted by amplitude_i / 2^i. */
    public double getValue(double x, double y, double z) {
        double total = 0.0;
        double frequency = Math.pow(2.0, firstOctave);
        // Starts at 1, unlike Minecraft, which starts at 2^(n-1)/(2^n-1) for n amplitudes, so its
        // weights sum to 1.
        double weight = 1.0;
        for (int i = 0; i < octaves.length; i++) {
            if (amplitudes[i] != 0.0) total += amplitudes[i] * weight * octaves[i].noise(x * frequency, y * frequency, z * frequency);
            frequency *= 2.0;
            weight *= 0.5;
        }
        return total;
    }

    public double maxValue() {
        return maxValue;
    }

    public int firstOctave() {
        return firstOctave;
    }
}
