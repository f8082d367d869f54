/*
 * Places a small pillar landmark during world generation, only in guardian dimensions. The realm
 * picks the required ground block, a height range and a two-block palette: Azure Expanse, Cinder
 * Heaven, or a default for the other guardian realms. In the Azure Expanse the base first sinks
 * through water to the seabed. A plus-shaped column is then filled upward. Only its centre reaches
 * the top, which gets a light block, while existing solid terrain is left untouched.
 */
package com.altarel.eternalcultivation.world;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GuardianRealmLandmarks extends Feature<NoneFeatureConfiguration> {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "eternal_cultivation");
    public static final Supplier<Feature<?>> TYPE = FEATURES.register("guardian_realm_landmarks", GuardianRealmLandmarks::new);
    public GuardianRealmLandmarks() { super(NoneFeatureConfiguration.CODEC); }
    @Override public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level(); ResourceKey<Level> dim = level.getLevel().dimension();
        if (!ModDimensions.isGuardian(dim)) return false;
        BlockPos base = ctx.origin(); boolean sea = dim.equals(ModDimensions.AZURE_EXPANSE); boolean ember = dim.equals(ModDimensions.CINDER_HEAVEN);
        // Steps down at most 22 blocks while the block below holds fluid, so the pillar stands on
        // the seabed and not on the water surface.
        if (sea) for (int i=0; i<22 && !level.getFluidState(base.below()).isEmpty(); i++) base = base.below();
        // The ground must match the realm: basalt for Cinder Heaven, sand for Azure Expanse, moss
        // block otherwise; any other ground cancels placement.
        if (!level.getBlockState(base.below()).is(ember ? Blocks.BASALT : sea ? Blocks.SAND : Blocks.MOSS_BLOCK)) return false;
        // nextInt(n) gives 0..n-1, so heights are 7..13 in Cinder Heaven, 3..6 in Azure Expanse
        // and 5..10 otherwise.
        int height = ember ? 7 + ctx.random().nextInt(7) : sea ? 3 + ctx.random().nextInt(4) : 5 + ctx.random().nextInt(6);
        for (int x=-1;x<=1;x++) for (int z=-1;z<=1;z++) for (int y=0;y<height;y++) {
            // edge is the Manhattan distance from the centre; corners (edge 2) are skipped, making
            // a plus shape, and the four arms stop at height-3. For example, height 7 gives a
            // centre at y 0..6 and arms at y 0..4.
            int edge = Math.abs(x)+Math.abs(z); if (edge == 2 || y >= height - edge*2) continue;
            // Skips positions the generating region may not write to.
            BlockPos at = base.offset(x,y,z); if (!level.ensureCanWrite(at)) continue;
            // Replaces only air, or in the sea realm any block holding fluid, so existing solid
            // blocks survive.
            BlockState old = level.getBlockState(at); if (!old.isAir() && !(sea && !old.getFluidState().isEmpty())) continue;
            // Because the arms end lower, only the centre column reaches y == height-1 and
            // receives the light block.
            Block block = ember ? (y == height-1 ? Blocks.SHROOMLIGHT : Blocks.BASALT) : sea ? (y == height-1 ? Blocks.SEA_LANTERN : Blocks.PRISMARINE) : (y == height-1 ? Blocks.MOSSY_STONE_BRICKS : Blocks.OBSIDIAN);
            level.setBlock(at, block.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Reports success even when every position was skipped.
        return true;
    }
}
