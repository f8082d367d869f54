// Stand-in for Lost Cities' Registration (mcjty.lostcities.setup): the registered city feature.
package mcjty.lostcities.setup;

import java.util.function.Supplier;
import mcjty.lostcities.worldgen.LostCityFeature;

public final class Registration {
    private static final LostCityFeature FEATURE = new LostCityFeature();
    public static final Supplier<LostCityFeature> LOSTCITY_FEATURE = () -> FEATURE;

    private Registration() {}
}
