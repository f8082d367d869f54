// Stand-in for Minecraft's RandomSource (net.minecraft.util): a seeded random number source backed by a 64-bit LCG.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new SimpleRandom(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().threadId());
    }

    static RandomSource create(long seed) {
        return new SimpleRandom(seed);
    }

    static RandomSource createNewThreadLocalInstance() {
        return create();
    }

    static RandomSource createThreadSafe() {
        return new SimpleRandom(System.nanoTime()) {
            @Override
            protected synchronized int next(int bits) {
                return super.next(bits);
            }
        };
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }

    default float triangle(float center, float spread) {
        return center + spread * (nextFloat() - nextFloat());
    }

    default void consumeCount(int count) {
        for (int i = 0; i < count; i++) nextInt();
    }

    /** Linear congruential generator with the classic 48-bit multiplier. */
    class SimpleRandom implements RandomSource {
        private static final long MULTIPLIER = 0x5DEECE66DL;
        private static final long MASK = (1L << 48) - 1;
        private long seed;
        private double nextGaussian;
        private boolean haveNextGaussian;

        public SimpleRandom(long seed) {
            setSeed(seed);
        }

        /**
         * This steps the same 48-bit LCG as Minecraft's LegacyRandomSource but without its guard.
         * The real class keeps the seed in an AtomicLong and throws when a compare-and-set fails
         * because two threads stepped it at once.
         */
        protected int next(int bits) {
            seed = seed * MULTIPLIER + 11L & MASK;
            return (int) (seed >>> 48 - bits);
        }

        @Override
        public RandomSource fork() {
            return new SimpleRandom(nextLong());
        }

        @Override
        public void setSeed(long seed) {
            this.seed = (seed ^ MULTIPLIER) & MASK;
            this.haveNextGaussian = false;
        }

        @Override
        public int nextInt() {
            return next(32);
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits;
            int value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override
        public long nextLong() {
            return ((long) next(32) << 32) + next(32);
        }

        @Override
        public boolean nextBoolean() {
            return next(1) != 0;
        }

        @Override
        public float nextFloat() {
            return next(24) * 5.9604645E-8F;
        }

        @Override
        public double nextDouble() {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }

        @Override
        public double nextGaussian() {
            if (haveNextGaussian) {
                haveNextGaussian = false;
                return nextGaussian;
            }
            double v1;
            double v2;
            double s;
            do {
                v1 = 2.0 * nextDouble() - 1.0;
                v2 = 2.0 * nextDouble() - 1.0;
                s = v1 * v1 + v2 * v2;
            } while (s >= 1.0 || s == 0.0);
            double multiplier = Math.sqrt(-2.0 * Math.log(s) / s);
            nextGaussian = v2 * multiplier;
            haveNextGaussian = true;
            return v1 * multiplier;
        }
    }
}
