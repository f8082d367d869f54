/*
 * Pure functions that compute and evaluate a palette code: 1 or 2 for single-path players (2 when
 * the path id is 2), or 100 plus a radius derived from the paid count for dual-path players.
 * demonic and darkness judge a point by its distance from the origin against the inner radius.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.data.CultivationData;

/** Shared pure rules for the inner world palette. */
public final class InnerWorldPalette {
    private InnerWorldPalette() {}

    public static int signature(CultivationData data, int paid) {
        return data.dualPathAccess()
                ? 100 + InnerWorldService.radius(Math.clamp(paid, 0, 98))
                : data.pathId() == 2 ? 2 : 1;
    }

    public static boolean dual(int palette) { return palette >= 100; }

    public static double innerRadius(int palette) {
        // Radii under 4 are raised to 4 before dividing by sqrt 2; palette 110 gives 10 / 1.414,
        // about 7.07.
        return Math.max(4, palette - 100) / Math.sqrt(2.0);
    }

    public static boolean demonic(int palette, double x, double z) {
        return palette == 2 || dual(palette)
                && x * x + z * z > innerRadius(palette) * innerRadius(palette);
    }

    public static double darkness(int palette, double x, double z) {
        if (!dual(palette)) return palette == 2 ? 1.0 : 0.0;
        double t = Math.clamp((Math.hypot(x, z) - innerRadius(palette) + 2.0) / 4.0, 0.0, 1.0);
        // t runs from 0 at two blocks inside the inner radius to 1 at two blocks outside, and
        // smoothstep eases both ends of that blend.
        return t * t * (3.0 - 2.0 * t);
    }

    public static int kiWisps(int paid, int realm) {
        // Capped at 48: paid 98 and realm 10 give 8 + 32 + 10 = 50, which is reduced to 48.
        return Math.min(48, 8 + Math.clamp(paid, 0, 98) / 3 + Math.clamp(realm, 0, 10));
    }
}
