/*
 * Builds three fixed weapon models (sword, saber and spear), each a list of coloured mesh parts,
 * once when the class is initialised. Every part comes from a fresh TechniqueHandMesh.Builder. The
 * part helper extrudes a 2D outline between -depth and +depth and can draw stroked lines on both
 * faces. The detail helper adds strokes on both faces with no solid, and diamond is part with a
 * four-point rhombus outline. Each model wraps an unmodifiable copy of its list, so the shared
 * static models cannot be altered through parts().
 */
package com.altarel.eternalcultivation.client;

import java.util.ArrayList;
import java.util.List;

/** Weapon models built from extruded outlines with stroked details on both faces. */
public final class TechniqueWeaponMesh {
    /**
     * Packed RGB colours. As compile-time constants they already hold their values when the model
     * fields below are built.
     */
    private static final int SILVER = 0xb9d9e5, GOLD = 0xddbe7c, JADE = 0x419fad;
    public record Part(TechniqueHandMesh.Mesh mesh, int color) {}
    public record Model(List<Part> parts) {}
    public static final Model SWORD = sword(), SABER = saber(), SPEAR = spear();
    private TechniqueWeaponMesh() {}

    private static Model sword() {
        List<Part> p = new ArrayList<>();
        // Outline points are (x, y) pairs with the blade tip at y 3.28. The detail array is a flat
        // x, y polyline, here a centre line from y .44 to 2.84.
        part(p, SILVER, .075, .018, new double[][]{{-.20,.22},{-.26,.54},{-.17,2.66},{0,3.28},{.17,2.66},{.26,.54},{.20,.22}},
                new double[][]{{0,.44,0,2.84}});
        part(p, GOLD, .115, .022, new double[][]{{-.12,-.06},{-.36,.04},{-.64,.32},{-.52,.44},{-.30,.24},{0,.14},{.30,.24},{.52,.44},{.64,.32},{.36,.04},{.12,-.06}});
        part(p, JADE, .085, .025, new double[][]{{-.12,-.84},{-.13,-.10},{.13,-.10},{.12,-.84}},
                new double[][]{{-.07,-.65,.07,-.52,-.07,-.39,.07,-.26}});
        // The diamond outline is (x, y-length), (x-half, y), (x, y+length), (x+half, y); for the
        // gold pommel that gives (0,-1.20), (-.18,-.98), (0,-.76) and (.18,-.98).
        diamond(p, GOLD, 0,-.98,.18,.22,.10); diamond(p, JADE, 0,.28,.13,.24,.145);
        detail(p, GOLD, .085, 0,.58,-.10,.85, 0,1.12,.10,.85, 0,.58); detail(p, GOLD, .085, 0,1.17,-.08,1.43, 0,1.73,.08,1.43, 0,1.17);
        detail(p, GOLD, .085, 0,1.83,0,2.73);
        return new Model(List.copyOf(p));
    }

    private static Model saber() {
        List<Part> p = new ArrayList<>();
        part(p, SILVER, .105, .025, new double[][]{{-.15,.18},{-.13,1.15},{.07,2.21},{.36,2.98},{.69,3.55},{.86,2.87},{.79,2.08},{.55,1.15},{.29,.18}});
        detail(p, GOLD, .120, -.03,.44,.04,1.20,.24,2.17,.57,3.03); detail(p, GOLD, .120, .10,.75,.31,.91,.16,1.14,.36,1.31,.23,1.54);
        part(p, GOLD, .14, .022, new double[][]{{-.15,-.08},{-.40,.04},{-.46,.28},{-.30,.19},{.12,.12},{.45,.18},{.63,.35},{.60,.10},{.35,-.05}});
        part(p, JADE, .095, .023, new double[][]{{-.13,-.87},{-.13,-.11},{.14,-.11},{.12,-.87}}, new double[][]{{-.07,-.73,.07,-.57,-.07,-.41,.07,-.25}});
        diamond(p, GOLD,0,-1,.19,.18,.12); diamond(p, JADE,.04,.18,.12,.21,.16);
        return new Model(List.copyOf(p));
    }

    private static Model spear() {
        List<Part> p = new ArrayList<>();
        part(p, JADE, .075, .025, new double[][]{{-.09,-2.18},{-.09,1.30},{.09,1.30},{.09,-2.18}});
        part(p, SILVER, .100, .024, new double[][]{{0,3.26},{-.19,2.59},{-.35,1.94},{-.25,1.56},{0,1.29},{.25,1.56},{.35,1.94},{.19,2.59}});
        // Multiplying every x by side mirrors one wing outline; side -1 starts it at (-.11, 1.10)
        // and side 1 at (.11, 1.10).
        for (int side : new int[]{-1, 1}) part(p, GOLD, .130, .015, new double[][]{{side*.11,1.10},{side*.43,1.40},{side*.57,2.18},{side*.38,1.96},{side*.30,1.54}});
        diamond(p, JADE,0,1.55,.13,.27,.145);
        detail(p, GOLD, .115, 0,1.88,-.15,2.15, 0,2.61,.15,2.15, 0,1.88);
        // Four gold bands, each .07 tall and centred on y; for y -.9 a band spans -.935 to -.865
        // across x ±.13.
        for (double y : new double[]{-1.8,-.9,0,.85}) part(p, GOLD, .095, .010, new double[][]{{-.13,y-.035},{-.13,y+.035},{.13,y+.035},{.13,y-.035}});
        detail(p, GOLD, .090, -.065,.74,.065,.55, -.065,.36,.065,.17); part(p, SILVER, .080, .015, new double[][]{{0,-2.59},{-.14,-2.19},{.14,-2.19}});
        return new Model(List.copyOf(p));
    }

    private static void part(List<Part> parts, int color, double depth, double bevel, double[][] outline, double[]... details) {
        TechniqueHandMesh.Builder b = new TechniqueHandMesh.Builder();
        b.solid(outline, -depth, depth, bevel);
        // Each stroke is drawn .012 beyond its face, once with 1 at the front and once with -1 at
        // the back, so the line lies just outside the extruded surface rather than in its plane.
        for (double[] detail : details) { b.stroke(1, depth + .012, detail); b.stroke(-1, -depth - .012, detail); }
        parts.add(new Part(b.build(), color));
    }

    private static void detail(List<Part> parts, int color, double depth, double... line) {
        // Strokes at +depth and -depth only, with no solid, so the line floats over whatever part
        // lies beneath it.
        TechniqueHandMesh.Builder b = new TechniqueHandMesh.Builder(); b.stroke(1, depth, line); b.stroke(-1, -depth, line);
        parts.add(new Part(b.build(), color));
    }

    private static void diamond(List<Part> parts, int color, double x, double y, double half, double length, double depth) {
        part(parts, color, depth, .018, new double[][]{{x,y-length},{x-half,y},{x,y+length},{x+half,y}});
    }
}
