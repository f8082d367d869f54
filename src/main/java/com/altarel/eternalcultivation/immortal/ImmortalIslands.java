/*
 * Density function that shapes floating islands on a 448-block grid and exposes each cell's island
 * parameters. island() takes centre, radii, height, sect and layout from noise sampled only at the
 * cell indices, so every block in a cell sees the same Island. density() warps coordinates around
 * that island into an elliptical body with a raised top and a tapering underside. forState
 * rebuilds the function from a level's RandomState through the registered NOISE key, so gameplay
 * code can read cells without a generation context.
 */
package com.altarel.eternalcultivation.immortal;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.neoforge.registries.DeferredRegister;

public record ImmortalIslands(DensityFunction.NoiseHolder noise) implements DensityFunction.SimpleFunction {
    /**
     * CELL_CHUNKS equals CELL / 16, and ImmortalIslandPlacement relies on the two agreeing.
     */
    public static final int CELL = 448, CELL_CHUNKS = 28;
    public static final ResourceKey<NormalNoise.NoiseParameters> NOISE = ResourceKey.create(Registries.NOISE, ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "immortal_islands"));
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> TYPES = DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "eternal_cultivation");
    public static final MapCodec<ImmortalIslands> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(DensityFunction.NoiseHolder.CODEC.fieldOf("noise").forGetter(ImmortalIslands::noise)).apply(i, ImmortalIslands::new));
    static { TYPES.register("immortal_islands", () -> CODEC); }

    public static ImmortalIslands forState(RandomState state) {
        // The inline parameters only fill the holder; the sampled noise comes from the state's
        // NOISE key.
        return new ImmortalIslands(new DensityFunction.NoiseHolder(Holder.direct(new NormalNoise.NoiseParameters(-1, 1.0, 0.5, 0.25)), state.getOrCreateNoise(NOISE)));
    }
    private double n(double x, double y, double z) { return noise.getValue(x, y, z); }
    /**
     * Maps noise to 0..1 around 0.5: a sample of 0.25 gives 0.7, and samples beyond ±0.625 clamp
     * to the ends.
     */
    private double unit(double x, double y, double z) { return Mth.clamp(0.5 + n(x, y, z) * 0.8, 0.0, 1.0); }
    public Island island(int x, int z) {
        // floorDiv places x = -1 in cell -1, centred at -224, rather than in cell 0.
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        double ax = cx * CELL + CELL / 2.0, az = cz * CELL + CELL / 2.0;
        // Each parameter samples its own y offset so the values vary independently. The centre
        // shifts up to ±24 blocks, radii range 142–164 and 133–161, and height ranges 132–160.
        return new Island(cx, cz, ax + (unit(cx * 13.71, 31, cz * 11.93) - .5) * 48,
                az + (unit(cx * 19.17, 67, cz * 17.39) - .5) * 48,
                142 + unit(cx * 9.37, 101, cz * 13.73) * 22, 133 + unit(cx * 17.31, 151, cz * 7.91) * 28,
                132 + unit(cx * 11.11, 193, cz * 19.31) * 28, unit(cx*17.17,251,cz*23.31) > .5,
                Math.min(2, (int) (unit(cx * 7.33, 313, cz * 11.77) * 3)));
    }
    // One noise-distorted floating island per cell; everything outside it is air (-4).
    public double density(int x, int y, int z) {
        int lx = Math.floorMod(x, CELL), lz = Math.floorMod(z, CELL);
        // A 12-block border strip of every cell, and anything outside y 40–224, always gets -4.
        if (lx < 12 || lz < 12 || lx > CELL - 12 || lz > CELL - 12 || y < 40 || y > 224) return -4;
        Island island = island(x, z);
        // A domain warp of up to about 12 blocks bends the outline, and the warped offsets feed
        // both the angle and the radius.
        double wx = x - island.x() + 12.0 * n(x * .021, 17, z * .021);
        double wz = z - island.z() + 12.0 * n(x * .021, 73, z * .021);
        double angle = Math.atan2(wz, wx);
        // Three and five lobes, phased by cell index, wobble the shoreline by up to about 11%.
        double edge = 1 + .065 * Math.sin(angle * 3 + island.cellX()) + .045 * Math.cos(angle * 5 + island.cellZ());
        // r is 1 on the warped ellipse edge, and beyond 1.1 the point returns -4 without more
        // noise.
        double r = Math.sqrt(wx * wx / (island.radiusX() * island.radiusX()) + wz * wz / (island.radiusZ() * island.radiusZ())) / edge;
        if (r > 1.1) return -4;
        double core = Math.max(0, 1 - r * r);
        double top = island.height() + 11 * core + 7 * n(x * .021, 401, z * .021) + 2 * n(x * .079, 431, z * .079);
        double thickness = 7 + 76 * Math.pow(core, 0.72) + 11 * n(x * .029, 461, z * .029);
        double bottom = top - Math.max(5, thickness);
        // Positive only between bottom and top. At the centre, with the noise at zero, core is 1,
        // top is height + 11 and thickness is 83, so 3.5 blocks below the top body = min(0.5,
        // 79.5/11) = 0.5.
        double body = Math.min((top - y) / 7, (y - bottom) / 11);
        // coast turns negative past r = 1 and trims the rim; the final clamp matches minValue and
        // maxValue.
        double coast = (1 - r) * 7;
        double detail = .34 * (n(x * .067, y * .083, z * .067));
        return Mth.clamp(Math.min(body, coast) + detail, -4, 4);
    }
    @Override public double compute(DensityFunction.FunctionContext context) {
        return density(context.blockX(), context.blockY(), context.blockZ());
    }
    /**
     * The visitor sees the noise holder so world generation can supply the noise, and the result
     * is a new record.
     */
    @Override public DensityFunction mapAll(DensityFunction.Visitor visitor) { return visitor.apply(new ImmortalIslands(visitor.visitNoise(noise))); }
    @Override public double minValue() { return -4; } @Override public double maxValue() { return 4; }
    @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    public record Island(int cellX, int cellZ, double x, double z, double radiusX, double radiusZ, double height, boolean demonic, int layout) {}
}
