/*
 * Builds translucent 3D sculptures as streams of four-corner quads handed to an AuraArtMesh. One
 * public entry draws the meditation aura chosen by a KiAuraProfile; a second draws a small
 * animated attack cluster turned along a direction. Both create one Builder that holds the
 * placement, time and detail level. Every shape method writes corners into the Builder's shared
 * face array and calls q or mapped, which move them to world space and emit one quad. Composite
 * shapes (tube, chain, cone, petal) are layered over curve sampling and shared scratch arrays, so
 * a method must read center, before, after or rings before the next tube call overwrites them.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.effect.KiAuraProfile;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;

/**
 * Holds no state of its own. All per-draw state lives in a fresh Builder, so separate calls share
 * nothing.
 */
public final class CultivationAuraSculpture {

    private static final double TAU = Math.PI * 2;
    /**
     * Appearance indices passed unchanged as the first argument of AuraArtMesh.materialQuad for
     * each emitted quad; this class only chooses among them.
     */
    private static final int JADE = 0;
    private static final int GOLD = 1;
    private static final int CRIMSON = 2;
    private static final int SMOKE = 3;
    private static final int SCALE = 4;
    private static final int ROCK = 5;
    private static final int WATER = 6;
    private static final int IVORY = 7;
    private static final int POOL = 8;
    private static final int FLOW = 9;
    private static final int FOAM = 10;
    private static final int CRAG = 11;
    private static final int PETAL = 12;
    private static final int EMBER = 13;
    private static final int BELLY = 14;
    private static final int MOSS = 15;

    /**
     * Nine x, y, z control points of the waterfall's centre line, ordered from the top (y 3.60) to
     * the bottom (y 0.19). waterPoint samples them with sample(). The last point, at x .06, z
     * -.62, is where the pool's ripples, the waterHeight wave and the foam are centred.
     */
    private static final double[] FALL_PATH = {
        -0.10, 3.60, -1.83, -0.08, 3.20, -1.66, -0.03, 2.83, -1.53, 0.04, 2.47, -1.34,
        0.03, 2.03, -1.23, -0.03, 1.60, -1.03, -0.01, 1.12, -0.86, 0.04, 0.63, -0.72, 0.06, 0.19, -0.62
    };
    /**
     * Eight control points in the x-y plane (every z is 0) outlining one flame tongue. flames()
     * scales y by peakHeight / 2.6, so the highest node, at y 2.60, lands at the tongue's peak
     * height.
     */
    private static final double[] FLAME_CURVE = {
        0, 0, 0, .35, .55, 0, -.40, 1.25, 0, -.70, 1.95, 0, -.18, 2.60, 0,
        .63, 2.47, 0, .76, 2.02, 0, .34, 1.87, 0
    };

    /**
     * Parametric path sampled by tube. at receives t in [0, 1] and writes x, y, z into point[0..2]
     * without returning anything, so one array can be reused for every sample.
     */
    private interface Curve {
        void at(double t, double[] point);
    }

    /**
     * Per-draw state: a fixed world origin, yaw, time, seed and alpha, plus mutable placement
     * (scale, offsets, local rotation, frame) and scratch arrays reused by every shape method.
     * Because face, center, before, after, uv and rings are shared, a caller that needs a value
     * from them must copy it out before calling another shape method that writes the same array.
     */
    private static final class Builder {

        final AuraArtMesh mesh;
        final double x;
        final double y;
        final double z;
        /**
         * Cosine and sine of the builder yaw, used by transform whenever frame is null.
         */
        final double cos;
        final double sin;
        final double time;
        final double seed;
        final double alpha;
        /**
         * When true, most shapes use fewer rings, sides and cells, and some ornaments are dropped.
         * draw sets it from reduced or minimal.
         */
        final boolean low;
        /**
         * Uniform multiplier applied after rotation in transform. draw overwrites it to .54 before
         * the wandering arts, so those parts do not use the profile scale.
         */
        double scale;
        /**
         * Local translation applied before the yaw or frame. Together with localCos and localSin,
         * which turn a shape about its local y axis, it places one sub-model; quietBrook sets them
         * per fish and restores them to identity afterwards.
         */
        double offX;
        double offY;
        double offZ;
        double localCos = 1;
        double localSin;
        /** When set, replaces the yaw rotation as the local-to-world orientation. */
        org.joml.Matrix3d frame;

        /**
         * Four corners of the quad being built, x, y, z each, in corner order 0 to 3. transform
         * reads face but never changes it, so a caller can nudge face and emit it again.
         */
        final double[] face = new double[12];
        /**
         * Output of transform for the current quad, handed to the mesh.
         */
        final double[] world = new double[12];
        final double[] center = new double[3];
        final double[] before = new double[3];
        final double[] after = new double[3];
        /**
         * Per-corner texture coordinates as u, v pairs, read only by mapped.
         */
        final double[] uv = new double[8];
        /**
         * Copy of face that flowQ keeps while it splits a quad in two.
         */
        final double[] flowFace = new double[12];
        /**
         * Scratch output of waterPoint for cascade's sheets.
         */
        final double[] fallPoint = new double[3];
        /**
         * Ring vertices written by tube, laid out at (ring * sides + side) * 3. It must hold
         * (segments + 1) * sides * 3 values. The largest call here, the dragon body with 64
         * segments and 8 sides, needs 65 * 8 * 3 = 1560.
         */
        final double[] rings = new double[2910];

        Builder(AuraArtMesh mesh, double x, double y, double z, double scale,
                double yaw, double time, double seed, double alpha, boolean low) {
            this.mesh = mesh;
            this.x = x;
            this.y = y;
            this.z = z;
            this.scale = scale;
            // Yaw arrives in radians; only its cosine and sine are kept, for the world rotation in
            // transform.
            cos = Math.cos(yaw);
            sin = Math.sin(yaw);
            this.time = time;
            this.seed = seed;
            this.alpha = alpha;
            this.low = low;
        }

        /**
         * Emits the current face with its corners mapped to the texture rectangle (u0, v0)-(u1,
         * v1). The builder's alpha is multiplied by alphaScale, so a part with alphaScale .5 at
         * draw alpha .8 is sent with .4.
         */
        void q(int appearance, int rgb, double alphaScale,
                double u0, double v0, double u1, double v1, boolean emitting) {
            transform();
            mesh.materialQuad(appearance, rgb, alpha * alphaScale, world, u0, v0, u1, v1, emitting);
        }

        /**
         * Maps each face corner from shape space to world space in three steps. First it rotates
         * by localCos/localSin about y and adds the offsets. Then it rotates by the builder yaw or
         * by frame. Finally it multiplies by scale and adds the origin. Example with identity
         * local rotation, zero offsets, yaw 90 degrees (cos 0, sin 1) and scale 2: corner (1, 0,
         * 0) becomes origin + (0, 0, 2).
         */
        void transform() {
            for (int i = 0; i < 4; i++) {
                double fx = offX + localCos * face[i * 3] - localSin * face[i * 3 + 2];
                double fy = offY + face[i * 3 + 1];
                double fz = offZ + localSin * face[i * 3] + localCos * face[i * 3 + 2];
                if (frame == null) {
                    world[i * 3] = x + scale * (cos * fx - sin * fz);
                    world[i * 3 + 1] = y + scale * fy;
                    world[i * 3 + 2] = z + scale * (sin * fx + cos * fz);
                } else {
                    // Each world axis takes one row of the matrix, so column 0 gives where local x
                    // points, column 1 local y and column 2 local z.
                    world[i * 3] = x + scale * (
                            frame.m00() * fx + frame.m10() * fy + frame.m20() * fz);
                    world[i * 3 + 1] = y + scale * (
                            frame.m01() * fx + frame.m11() * fy + frame.m21() * fz);
                    world[i * 3 + 2] = z + scale * (
                            frame.m02() * fx + frame.m12() * fy + frame.m22() * fz);
                }
            }
        }

        /**
         * Like q, but takes each corner's texture position from uv, so shapes such as rock and
         * pool can give every corner its own coordinates.
         */
        void mapped(int appearance, int rgb, double alphaScale, boolean emitting) {
            transform();
            mesh.materialQuad(appearance, rgb, alpha * alphaScale, world, uv, emitting);
        }

        /**
         * Emits a scrolling-water quad whose v range may run past 1, wrapping it into [0, 1]
         * first. It expects corners 0 and 1 on the v0 edge and corners 2 and 3 on the v1 edge, as
         * cascade lays them out. Each piece is emitted as glowing.
         */
        void flowQ(int appearance, int rgb, double alphaScale, double u0, double v0, double u1, double v1) {
            // fract keeps start in [0, 1) even for a negative v0, which cascade's scroll term
            // produces. For example, v0 -0.3 gives start .7.
            double start = fract(v0);
            double end = start + v1 - v0;
            if (end <= 1) {
                q(appearance, rgb, alphaScale, u0, start, u1, end, true);
                return;
            }
            // A span crossing v = 1 is cut into two quads at fraction f along its side edges.
            // Example: start .97 and end 1.0256 give f = .03 / .0556 ≈ .54. The first quad covers
            // v .97 to 1 and the second v 0 to .0256.
            System.arraycopy(face, 0, flowFace, 0, 12);
            double f = (1 - start) / (end - start);
            // Corners 2 and 3 move onto the cut line by interpolating from corner 1 toward corner
            // 2 and from corner 0 toward corner 3.
            for (int k = 0; k < 3; k++) {
                face[6 + k] = flowFace[3 + k] + f * (flowFace[6 + k] - flowFace[3 + k]);
                face[9 + k] = flowFace[k] + f * (flowFace[9 + k] - flowFace[k]);
            }
            q(appearance, rgb, alphaScale, u0, start, u1, 1, true);
            // The second piece starts at the cut line. The moved corners 3 and 2 become corners 0
            // and 1, and the original far corners are restored from flowFace.
            System.arraycopy(face, 9, face, 0, 3);
            System.arraycopy(face, 6, face, 3, 3);
            System.arraycopy(flowFace, 6, face, 6, 6);
            q(appearance, rgb, alphaScale, u0, 0, u1, end - 1, true);
        }

        void point(int index, double fx, double fy, double fz) {
            face[index * 3] = fx;
            face[index * 3 + 1] = fy;
            face[index * 3 + 2] = fz;
        }

        /**
         * Copies ring vertex number source, as stored by tube, into face corner index.
         */
        void ringPoint(int index, int source) {
            System.arraycopy(rings, source * 3, face, index * 3, 3);
        }

        /**
         * Adds up to four small orbiting ornaments, each gated on its own profile bit and
         * independent of the others. draw calls this with scale .54, so every distance here is in
         * that reduced space. minimal drops detail inside each ornament, while low lowers the
         * counts.
         */
        void wanderingArts(KiAuraProfile p, boolean minimal) {
            if (p.has(KiAuraProfile.BROOK)) {
                quietBrook(minimal);
            }
            if (p.has(KiAuraProfile.ROOT)) {
                // Three stands (two when low) sit 120 degrees apart at radius 1.42 from a fixed
                // start angle of 1.1 radians, so they do not rotate with time.
                for (int i = 0; i < (low ? 2 : 3); i++) {
                    double a = 1.1 + i * TAU / 3;
                    double ox = Math.sin(a) * 1.42;
                    double oz = Math.cos(a) * 1.42;
                    rock(ox, 0.02, oz, 0.24, .46 + i * .05, .2, i * 2.1, false, CRAG);
                    ellipsoid(ox - .04, .33, oz, .16, .035, .12, a, MOSS, 0x98BF8A);
                    if (!minimal) {
                        // A thin tube spirals .8 of a turn upward around each stand, its orbit
                        // radius narrowing from about .18 to .09 as t goes from 0 to 1.
                        tube((t, out) -> {
                            double ring = a + t * TAU * .8;
                            out[0] = ox + Math.sin(ring) * (.18 - .10 * t);
                            out[1] = .06 + .51 * t;
                            out[2] = oz + Math.cos(ring) * (.17 - .09 * t);
                        }, low ? 7 : 12, 4, .015, .005, MOSS, 0x90B77C, .92, 0);
                        gem(ox, .55, oz, .05, .10, .04, 0, 0xC5ECAF, .82);
                    }
                }
            }
            if (p.has(KiAuraProfile.LANTERN)) {
                for (int i = 0; i < (low ? 2 : 3); i++) {
                    // Lanterns drift around at radius 1.25 as time grows, each bobbing with its
                    // own phase i * 2.1 between heights 1.03 and 1.37.
                    double a = i * TAU / 3 + time * .004 + seed;
                    double ox = Math.sin(a) * 1.25;
                    double oz = Math.cos(a) * 1.25;
                    double lift = 1.20 + .17 * Math.sin(time * .025 + i * 2.1);
                    // Six side panels form a shade that widens from radius .13 at the bottom to
                    // .17 at the top over a height of .30. A gold cone traces one edge of each
                    // panel.
                    for (int side = 0; side < 6; side++) {
                        double a0 = a + TAU * side / 6;
                        double a1 = a + TAU * (side + 1) / 6;
                        point(0, ox + Math.cos(a0) * .13, lift - .16, oz + Math.sin(a0) * .13);
                        point(1, ox + Math.cos(a1) * .13, lift - .16, oz + Math.sin(a1) * .13);
                        point(2, ox + Math.cos(a1) * .17, lift + .14, oz + Math.sin(a1) * .17);
                        point(3, ox + Math.cos(a0) * .17, lift + .14, oz + Math.sin(a0) * .17);
                        q(IVORY, 0xFFE8AD, .84, 0, 0, 1, 1, true);
                        cone(ox + Math.cos(a0) * .13, lift - .17, oz + Math.sin(a0) * .13,
                                ox + Math.cos(a0) * .17, lift + .15, oz + Math.sin(a0) * .17,
                                .014, GOLD, 0xD4A65B);
                    }
                    gem(ox, lift, oz, .065, .10, .065, EMBER, 0xFFD475, .92);
                    ellipsoid(ox, lift + .16, oz, .19, .045, .19, a, GOLD, 0xC49B59);
                    ellipsoid(ox, lift - .17, oz, .15, .035, .15, a, GOLD, 0xC49B59);
                    // The hanging cone and the gem below it share the same sideways swing .055 *
                    // sin(time * .04 + i), so the gem stays on the cone tip.
                    cone(ox, lift - .20, oz, ox + .055 * Math.sin(time * .04 + i), lift - .40, oz,
                            .016, JADE, 0x71B9AC);
                    gem(ox + .055 * Math.sin(time * .04 + i), lift - .40, oz, .033, .05, .033, JADE,
                            0x8FDAC8, .9);
                }
            }
            if (p.has(KiAuraProfile.FEATHER)) {
                for (int i = 0; i < (low ? 2 : 4); i++) {
                    // Four feathers (two when low) circle at radius 1.7 in the opposite sense to
                    // the lanterns, because their angle decreases with time.
                    double a = i * TAU / 4 - time * .006;
                    double ox = Math.sin(a) * 1.7;
                    double oz = Math.cos(a) * 1.7;
                    double lift = .68 + .18 * Math.sin(time * .028 + i);
                    double ca = Math.cos(a);
                    double sa = Math.sin(a);
                    // The shaft cone runs along the feather's own direction (cos a, sin a), from
                    // .2 behind its centre to .3 ahead, rising .18.
                    cone(ox - .2 * ca, lift, oz - .2 * sa, ox + .3 * ca, lift + .18, oz + .3 * sa,
                            .012, GOLD, 0xD5C49A);
                    // Two vanes, fan -1 and +1, lie on either side of the shaft. Each is a row of
                    // quads whose outer corners (2 and 3) reach .15 * sin(part * pi) sideways,
                    // which is zero at both ends of the vane.
                    for (int fan = -1; fan <= 1; fan += 2) {
                        for (int seg = 0; seg < (low ? 4 : 7); seg++) {
                            double v0 = (double) seg / (low ? 4 : 7);
                            double v1 = (seg + 1D) / (low ? 4 : 7);
                            for (int corner = 0; corner < 4; corner++) {
                                double part = corner == 1 || corner == 2 ? v1 : v0;
                                double span = corner >= 2 ? fan * .15 * Math.sin(part * Math.PI) : 0;
                                double local = -.2 + .5 * part;
                                point(corner, ox + ca * local - sa * span,
                                        lift + .18 * part + .035 * Math.sin(part * Math.PI),
                                        oz + sa * local + ca * span);
                            }
                            q(PETAL, fan == 1 ? 0xE5F5FC : 0xC2DCEB, .91, 0, seg * .13, 1,
                                    (seg + 1) * .13, false);
                            // The same face, lowered by .018, is emitted again as a pale
                            // underside. This works only because transform never changes face.
                            for (int corner = 0; corner < 4; corner++) {
                                face[corner * 3 + 1] -= .018;
                            }
                            q(IVORY, 0xC2D9E5, .86, 0, 0, 1, 1, false);
                        }
                    }
                }
            }
        }

        void quietBrook(boolean minimal) {
            for (int i = 0; i < 2; i++) {
                // Two fish on opposite sides of a circle of radius 1.65 swim around as time grows,
                // each bobbing between heights .78 and 1.10.
                double path = time * .013 + seed + i * Math.PI;
                offX = Math.sin(path) * 1.65;
                offZ = Math.cos(path) * 1.65;
                offY = .94 + .16 * Math.sin(time * .025 + i * Math.PI);
                // The fish model points its nose along local +z. This yaw turns that nose to (cos
                // path, -sin path), the direction in which its position (sin path, cos path) moves
                // as path increases.
                double yaw = -path - Math.PI / 2;
                localCos = Math.cos(yaw);
                localSin = Math.sin(yaw);
                koi(i == 0, minimal);
            }
            // Restores identity placement so that the ornaments drawn after the brook are not
            // shifted or turned with the last fish.
            localSin = 0;
            offX = offZ = offY = 0;
            localCos = 1;
        }

        void koi(boolean silver, boolean minimal) {
            // Builds a fish in local space from the nose at z .35 to the tail at z -.45, as a tube
            // of rings by sides quads. silver picks the pale glowing body; the other fish uses
            // JADE and does not glow.
            int rings = low ? 8 : 14;
            int sides = low ? 6 : 10;
            int body = silver ? 0xFFF3D1 : 0x77D6C0;
            for (int ring = 0; ring < rings; ring++) {
                for (int side = 0; side < sides; side++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double ringT = (ring + (corner >= 2 ? 1 : 0)) / (double) rings;
                        double angle = TAU * (side + (corner == 1 || corner == 2 ? 1 : 0)) / sides;
                        // The body radius is .175 * sin(pi t)^.65 * (1 - .5 t), which is zero at
                        // nose and tail and fullest ahead of the middle. At ringT .5: .175 * 1 *
                        // .75 ≈ .131.
                        double radius = .175 * Math.pow(Math.sin(ringT * Math.PI), .65) * (1 - .5 * ringT);
                        // Sideways sway grows with ringT squared, so the head barely moves and the
                        // tail swings most, with a wave travelling down the body.
                        double sway = .075 * ringT * ringT * Math.sin(time * .17 - ringT * 5);
                        point(corner, sway + Math.cos(angle) * radius,
                                Math.sin(angle) * radius * .85, .35 - .80 * ringT);
                    }
                    q(silver ? IVORY : JADE, body, .97, side / (double) sides, ring / (double) rings,
                            (side + 1D) / sides, (ring + 1D) / rings, silver);
                }
            }
            // Same sway as the last body ring (ringT = 1), so the tail fins stay attached to the
            // body. tailBeat adds extra swing to the fin angle only.
            double sway = .075 * Math.sin(time * .17 - 5);
            double tailBeat = .22 * Math.sin(time * .17 - 5);
            // Two tail fins spread .5 radians either side of straight back (yaw pi). Two side fins
            // at yaw ±1.95 near the head flap with a phase gap of 1.
            leaf(sway, 0, -.40, .38, .17, Math.PI - .5 + tailBeat, time * .17, IVORY, body);
            leaf(sway, 0, -.40, .38, .17, Math.PI + .5 + tailBeat, time * .17 + 1, IVORY, body);
            leaf(.10, -.025, .07, .30, .09, 1.95, .6 * Math.sin(time * .17), IVORY, body);
            leaf(-.10, -.025, .07, .30, .09, -1.95, .6 * Math.sin(time * .17 + 1), IVORY, body);
            for (int side = -1; side <= 1; side += 2) {
                // On each side a gold outer gem and a dark inner gem form the eye; a barbel cone
                // is added when detail allows.
                gem(side * .095, .035, .205, .028, .028, .031, GOLD, 0xEBC986, .95);
                gem(side * .112, .041, .211, .015, .018, .020, SMOKE, 0x1B3437, 1);
                if (!minimal) {
                    cone(side * .035, -.03, .31, side * .075, -.07, .43, .009, IVORY, body);
                }
            }
            if (!minimal) {
                // A dorsal row of five cones runs along the back from z .12 to -.18, each slanting
                // back by .08.
                for (int i = 0; i < 5; i++) {
                    double z = .12 - i * .075;
                    double lift = .14 + .055 * Math.sin((i + 1) * Math.PI / 6);
                    cone(0, .10, z, 0, lift, z - .08, .023, IVORY, body);
                }
                for (int i = 0; i < 4; i++) {
                    gem(.015, .135 - i * .009, .10 - i * .10, .035, .011, .035, GOLD,
                            silver ? 0xC9A96D : 0xE1DBA1, .7);
                }
            }
        }

        void leaf(double rootX, double rootY, double rootZ, double length, double width,
                double yaw, double phase, int appearance, int rgb) {
            // Draws a double-sided leaf or fin rooted at (rootX, rootY, rootZ) and extending
            // length along the direction given by yaw, where yaw 0 points along +z. The half-width
            // width * sin(pi v)^.8 closes at root and tip. The two sides differ by ±.012 in height
            // along the midline and meet at the edges. phase shifts a bend that grows toward the
            // tip.
            int lengthCells = low ? 4 : 7;
            int widthCells = 4;
            double cosYaw = Math.cos(yaw);
            double sinYaw = Math.sin(yaw);
            for (int side = 0; side < 2; side++) {
                for (int i = 0; i < lengthCells; i++) {
                    for (int j = 0; j < widthCells; j++) {
                        for (int corner = 0; corner < 4; corner++) {
                            double v = (i + (corner >= 2 ? 1 : 0)) / (double) lengthCells;
                            double u = -1 + 2 * (j + (corner == 1 || corner == 2 ? 1 : 0)) / (double) widthCells;
                            double half = width * Math.pow(Math.sin(v * Math.PI), .8);
                            double lx = u * half;
                            double lz = v * length;
                            double ly = .075 * Math.sin(v * Math.PI)
                                    + .050 * v * v * Math.sin(phase + v * 4)
                                    + (side == 0 ? .012 : -.012) * (1 - u * u) * Math.sin(v * Math.PI);
                            point(corner, rootX + cosYaw * lx + sinYaw * lz,
                                    rootY + ly, rootZ - sinYaw * lx + cosYaw * lz);
                        }
                        // Only IVORY leaves are emitted as glowing.
                        q(appearance, rgb, .90, j / (double) widthCells, i / (double) lengthCells,
                                (j + 1D) / widthCells, (i + 1D) / lengthCells, appearance == IVORY);
                    }
                }
            }
        }

        void wanderingAttack(boolean firefly, double age, double progress, boolean burst) {
            // Draws a ring of count motes and, before a burst, a central cluster. Coordinates are
            // in the frame built by drawWanderingAttack: x right, y up, z forward. The ring turns
            // with age, and progress from 0 to 1 tightens it while approaching or spreads it while
            // bursting.
            int count = low ? 3 : 5;
            for (int i = 0; i < count; i++) {
                double phase = i * TAU / count + age * .16;
                // Before a burst the radius shrinks from .45 at progress 0 to .19 at 1, and motes
                // trail behind at z -.12 - i * .08. During a burst it grows from .16 to 1.01 and z
                // scatters by sin(i * 2.1) * progress * .5. Example: a burst at progress .5 gives
                // radius .585.
                double radius = burst ? .16 + progress * .85 : .19 + .26 * (1 - progress);
                double px = Math.cos(phase) * radius;
                double py = Math.sin(phase) * radius;
                double pz = burst ? Math.sin(i * 2.1) * progress * .50 : -.12 - i * .08;
                // Firefly motes get a dark body, a glowing gem just behind it and two wings at yaw
                // ±1.1 flapping in opposite phase. Other motes get a long leaf pointing along the
                // mote's phase angle, with a gold cone beside it.
                if (firefly) {
                    ellipsoid(px, py, pz, .047, .045, .095, 0, SMOKE, 0x44523E);
                    gem(px, py, pz - .075, .055, .055, .065, GOLD, 0xFFF2A2, .96);
                    double fluttering = Math.sin(age * 1.3 + i);
                    leaf(px + .025, py, pz, .18, .055, 1.1, fluttering * 3, IVORY, 0xFFF6C9);
                    leaf(px - .025, py, pz, .18, .055, -1.1, -fluttering * 3, IVORY, 0xFFF6C9);
                } else {
                    leaf(px, py, pz, .55, .095, phase, age * .18 + i, PETAL, 0xBEE8BB);
                    cone(px, py, pz, px + Math.sin(phase) * .45, py + .04, pz + Math.cos(phase) * .45,
                            .008, GOLD, 0xE7D39A);
                }
            }
            // The central cluster of ellipsoids appears only before the burst; its layout and
            // colour depend on firefly.
            if (!burst) {
                int appearance = firefly ? GOLD : JADE;
                int color = firefly ? 0xFFE6A2 : 0xB9F1D6;
                ellipsoid(0, 0, .04, .14, .17, .085, 0, appearance, color);
                if (firefly) {
                    for (int i = 0; i < 4; i++) {
                        ellipsoid(-.10 + i * .067, .12, .085, .043, .065, .060, 0, appearance, color);
                    }
                    ellipsoid(.14, -.015, .09, .045, .09, .055, 0, appearance, color);
                } else {
                    for (int i = 0; i < 4; i++) {
                        ellipsoid(-.105 + i * .070, .24 + (i == 1 ? .035 : 0), .035,
                                .026, .13 - (i == 3 ? .045 : 0), .036, 0, appearance, color);
                    }
                    ellipsoid(.16, .03, .045, .035, .09, .04, -.4, appearance, color);
                }
            }
        }

        void lotus(int realm, boolean unpledged, boolean minimal) {
            // Draws up to three nested petal layers. Layers by realm: one below 3, two from 3 to
            // 6, three from 7; minimal forces one. Petals per layer: 5 when low; 10, 8 and 6 at
            // realm 10; 5 below realm 3; otherwise 8 minus the layer. Example, realm 5 at full
            // detail: two layers of 8 and 7 petals.
            int flowers = realm < 3 ? 1 : realm < 7 ? 2 : 3;
            if (minimal) {
                flowers = 1;
            }
            for (int flower = 0; flower < flowers; flower++) {
                int outerCount = low ? 5 : realm == 10 ? 10 - flower * 2
                        : realm < 3 ? 5 : 8 - flower;
                for (int petal = 0; petal < outerCount; petal++) {
                    // Each layer is turned .43 radians from the last so its petals fall between
                    // the outer ones.
                    double angle = TAU * petal / outerCount + flower * .43;
                    // Petals point along (sin angle, cos angle). outward is their +z share, and
                    // ribPeak drops by up to 88% there, so petals on that side lie flatter. Each
                    // inner layer is shorter and narrower, starts .13 further out and gets a
                    // ribPeak .55 higher.
                    double outward = Math.max(0, Math.cos(angle));
                    double length = (2.05 - flower * .38)
                            * (1 + .035 * Math.sin(petal * 2.1 + flower));
                    double width = (1.02 - flower * .085) * (1 + .035 * Math.cos(petal * 1.8));
                    double ribPeak = (.78 + flower * .55) * (1 - .88 * outward);
                    // A slow breathing motion; seed keeps separate auras out of step.
                    ribPeak += .04 * Math.sin(time * .025 + seed + petal * .43 + flower);
                    petal(angle, .28 + flower * .13, length, width, ribPeak, flower,
                            unpledged ? 0xC9E5FF : 0xFFFFFF);
                }
            }
            // From realm 5 at full detail, gold spines stand on an arc of .9 pi at radius .57,
            // five of them or nine at realm 10. The divisor spines - 1 puts the first and last
            // spines on the arc ends. Six faint gems ring the flower at radius 1.5.
            if (!low && realm >= 5) {
                int spines = realm == 10 ? 9 : 5;
                for (int i = 0; i < spines; i++) {
                    double angle = 1.7278759594743864 + i * Math.PI * .9 / (spines - 1);
                    double x = Math.sin(angle) * .57;
                    double z = Math.cos(angle) * .57;
                    double top = .29 + .07 * Math.sin(i * 2 + time * .02);
                    cone(x, .10, z, x * 1.05, top, z * 1.05, .018, GOLD, 0xD8C886);
                    gem(x * 1.05, top, z * 1.05, .033, .055, .033, GOLD, 0xFFF0B4, .94);
                }
                for (int i = 0; i < 6; i++) {
                    double a = TAU * i / 6 + .35;
                    gem(Math.sin(a) * 1.50, .15 + .12 * Math.cos(a) * Math.cos(a),
                            Math.cos(a) * 1.50, .022, .036, .022, FOAM, 0xD7FFF7, .67);
                }
            }
        }

        /** One two-sided petal with a golden rim and, at full detail, a central vein. */
        void petal(double angle, double root, double length, double width, double ridge,
                int layer, int rgb) {
            // A grid of spanCells along the petal by widthCells across is emitted twice. Side 0 is
            // the coloured top; side 1 is a JADE underside that petalPoint lowers by the shell
            // term, giving thickness in the middle that closes at the edges.
            int spanCells = low ? 5 : 9;
            int widthCells = low ? 4 : 6;
            double cx = Math.cos(angle), cz = Math.sin(angle);
            for (int side = 0; side < 2; side++) {
                for (int span = 0; span < spanCells; span++) {
                    for (int across = 0; across < widthCells; across++) {
                        for (int corner = 0; corner < 4; corner++) {
                            double v = (span + (corner >= 2 ? 1 : 0)) / (double) spanCells;
                            double u = 2 * (across + (corner == 1 || corner == 2 ? 1 : 0))
                                    / (double) widthCells - 1;
                            petalPoint(corner, v, u, side, cx, cz, root, length, width, ridge, layer);
                        }
                        q(side == 0 ? PETAL : JADE, side == 0 ? rgb : 0x84B9A5,
                                side == 0 ? .97 : .96, across / (double) widthCells,
                                span / (double) spanCells, (across + 1D) / widthCells,
                                (span + 1D) / spanCells, false);
                    }
                }
            }
            // Golden rim along both petal edges.
            for (int sign : new int[]{-1, 1}) {
                // Each rim strip covers u from .955 to 1 on its side, on the top surface, lifted
                // .008 so it lies over the petal instead of coinciding with it.
                for (int i = 0; i < spanCells; i++) {
                    for (int corner = 0; corner < 4; corner++) {
                        petalPoint(corner, (i + (corner >= 2 ? 1 : 0)) / (double) spanCells,
                                sign * (corner == 1 || corner == 2 ? .955 : 1), 0, cx, cz,
                                root, length, width, ridge, layer);
                    }
                    for (int corner = 0; corner < 4; corner++) {
                        face[corner * 3 + 1] += .008;
                    }
                    q(GOLD, 0xFFF0BB, .98, 0, i / (double) spanCells,
                            .30, (i + 1D) / spanCells, true);
                }
            }
            if (!low) {
                // Central vein.
                for (int i = 1; i < spanCells - 1; i++) {
                    for (int corner = 0; corner < 4; corner++) {
                        petalPoint(corner, (i + (corner >= 2 ? 1 : 0)) / (double) spanCells,
                                corner == 1 || corner == 2 ? .013 : -.013, 0, cx, cz,
                                root, length, width, ridge, layer);
                        face[corner * 3 + 1] += .01;
                    }
                    q(GOLD, 0xF4E0A5, .76, 0, i / (double) spanCells,
                            .30, (i + 1D) / spanCells, true);
                }
            }
        }

        void petalPoint(int corner, double v, double u, int side, double cx, double cz,
                double root, double length, double width, double ridge, int layer) {
            // Computes one surface point, with v running from root (0) to tip (1) and u across
            // from -1 to 1. panel = sin(pi v)^.72 is zero at both ends, so width, cupping and
            // shell all vanish there and the petal closes to points. Height adds the layer lift,
            // ridge * v^2 rising toward the tip, cup raising the edges by u^2, and a slow ripple.
            // Example at v .5, u 0: panel 1, along 0, and the underside sits .23 below the top.
            double panel = Math.pow(Math.max(0, Math.sin(Math.PI * v)), .72);
            double along = u * width * panel * (1 + .025
                    * Math.sin(v * 13 + cx * 5 + time * .025));
            double out = root + length * v;
            double cup = .43 * u * u * panel * (.8 + layer * .12)
                    * Math.min(1, ridge);
            double shell = .23 * panel * Math.sqrt(Math.max(0, 1 - u * u));
            double y = .075 + layer * .05 + ridge * v * v + cup
                    - (side == 1 ? shell : 0)
                    + .015 * Math.sin(v * 11 + u * 4 - time * .022) * panel;
            // out runs along (cz, cx) = (sin angle, cos angle) and along runs at a right angle to
            // it, matching the direction lotus uses for outward.
            point(corner, cz * out + cx * along, y, cx * out - cz * along);
        }

        void flames(int realm, boolean minimal) {
            // Draws flame tongues in a fan, then side tails, dark smoke, a gold ring and rising
            // sparks, depending on realm and detail. Tongue count is 3 when minimal or low;
            // otherwise 3 below realm 3, 4 up to realm 6, and 5 from realm 7.
            int tongues = minimal ? 3 : low ? 3 : realm < 3 ? 3 : realm < 7 ? 4 : 5;
            for (int tongue = 0; tongue < tongues; tongue++) {
                // Tongues span angles .4 pi to 1.6 pi evenly; the divisor tongues - 1 puts the
                // first and last at those limits. With 3 tongues the angles are .4 pi, pi and 1.6
                // pi. Position follows (sin, cos), so angle pi points straight toward -z.
                double angle = Math.PI * (.4 + 1.2 * tongue / (tongues - 1));
                double cx = Math.cos(angle);
                double sz = Math.sin(angle);
                // cx is at most cos(.4 pi) ≈ .309 here. The tongues nearest +z are therefore cut
                // to about .74 of full height (1 - .85 * .309), and their tube radius to about
                // .86.
                double outward = Math.max(0, cx);
                double peakHeight = (realm == 10 ? 3.45 : 2.85) * (1 - .85 * outward)
                        * (.87 + .13 * Math.cos(tongue * 2.4));
                double tonguePhase = seed + tongue * 1.4;
                double sway = (1 + .13 * Math.sin(time * .018 + tonguePhase))
                        * (.90 + .14 * Math.sin(tongue * 3.1));
                Curve flame = (t, point) -> {
                    sample(FLAME_CURVE, t, point);
                    // Sample's y is rescaled so the curve's top node (y 2.60) reaches peakHeight.
                    // The added travelling wiggle is zero at both ends of the tongue because of
                    // sin(t pi).
                    double h = peakHeight * point[1] / 2.6;
                    double across = sway * point[0] * 1.35;
                    across += .095 * Math.sin(time * .033 + tonguePhase - t * 5)
                            * Math.sin(t * Math.PI);
                    // The tongue's base sits at radius 1.12 and its tip leans out to 1.44.
                    double radius = 1.12 + .32 * t;
                    point[0] = sz * radius + cx * across * .75;
                    point[1] = .10 + h;
                    point[2] = cx * radius - sz * across * .20;
                };
                // rootMode 1 tapers the radius to zero at both ends and ripples the surface; the
                // tube's vertices remain in rings afterwards.
                tube(flame, low ? 16 : 30, low ? 6 : 8, .60 * (1 - .45 * outward), 0, EMBER, 0xFFFFFF, .98, 1);
                if (!low) {
                    for (int i = 0; i < 3; i++) {
                        // Sparks are placed on tube vertices still in rings from the tongue just
                        // drawn, so this loop must run before the next tube call. At full detail
                        // the tongue has 31 rings of 8 vertices. Rows 8, 15 and 22 are used, and
                        // (tongue + 2i) % 8 picks the vertex around each row.
                        int ringIndex = 8 + i * 7;
                        int sample = (ringIndex * 8 + (tongue + i * 2) % 8) * 3;
                        gem(rings[sample], rings[sample + 1], rings[sample + 2],
                                .015, .032, .015, FOAM, 0xFFA24B, .72);
                    }
                    // There is one tail below realm 7 and two from realm 7. Each follows .23 of
                    // the tongue starting at t .28 or .55, bends sideways by up to about .30 and
                    // rises .42.
                    int tails = realm >= 7 ? 2 : 1;
                    for (int tail = 0; tail < tails; tail++) {
                        double start = .28 + tail * .27;
                        double side = tail == 0 ? -1 : 1;
                        Curve tongueEnd = (t, point) -> {
                            flame.at(start + t * .23, point);
                            double reach = Math.sin(t * Math.PI * .85)
                                    * (.30 + .04 * Math.sin(time * .04 + tonguePhase));
                            point[0] += cx * reach * side;
                            point[1] += .42 * t;
                            point[2] -= sz * reach * side;
                        };
                        tube(tongueEnd, 12, 5, .20, 0, EMBER, 0xFAD8CE, .92, 1);
                    }
                }
                if (!low && realm >= 5) {
                    // An offset copy of the tongue, pushed outward and up, drawn at alpha .28 from
                    // realm 5.
                    Curve smokeTube = (t, point) -> {
                        flame.at(t, point);
                        double away = .35 + .16 * Math.sin(t * 6 - time * .025 + tonguePhase);
                        point[0] += cx * away;
                        point[2] -= sz * away;
                        point[1] += .20 + .18 * t;
                    };
                    tube(smokeTube, 16, 5, .24, 0, EMBER, 0x624360, .28, 1);
                }
            }
            if (realm >= 3 && !minimal) {
                // A ring of radius about 1.7 running 1.05 turns, so its ends overlap. rootMode 2
                // shrinks it to zero at both ends, hiding the seam.
                Curve gold = (t, point) -> {
                    double around = t * TAU * 1.05 - time * .012;
                    double radius = 1.70 + .18 * Math.sin(t * TAU * 2 + time * .02);
                    point[0] = Math.sin(around) * radius;
                    point[1] = .15 + .18 * Math.sin(t * Math.PI);
                    point[2] = Math.cos(around) * radius;
                };
                tube(gold, low ? 20 : 40, low ? 5 : 7, .19, .025, EMBER, 0xFFD1BC, .94, 2);
            }
            if (!minimal) {
                for (int i = 0; i < (low ? 4 : 14); i++) {
                    // fract gives each spark its own start (i * .618) within a life of [0, 1), so
                    // sparks rise and respawn at different times. Size and alpha follow sin(life *
                    // pi): zero at birth and at the top.
                    double life = fract(time * .009 + i * .618);
                    double radial = seed + i * 2.399 + time * .007;
                    double radius = 1.1 + .35 * Math.sin(i * 3 + life);
                    double px = Math.sin(radial) * radius;
                    double py = .15 + life * (realm == 10 ? 3.6 : 2.5);
                    double pz = Math.cos(radial) * radius;
                    double size = .012 + .014 * Math.sin(life * Math.PI);
                    gem(px, py, pz, size, size * 2.8, size * .65, FOAM, 0xFF8B35,
                            Math.sin(life * Math.PI) * .85);
                }
            }
        }

        void mountainDragon(int realm, boolean minimal) {
            // Builds the scene in draw order: the pool and its rim stones, five tall peaks behind
            // it near z -2 (heights 4.00 down to 1.30), two low boulders unless minimal, the
            // waterfall, and finally the dragon from realm 3 unless minimal.
            pool(realm, minimal);
            rock(-.23, .08, -2.18, .96, 4.00, .75, 1.3, true, CRAG);
            rock(.71, .08, -2.02, .74, 3.19, .68, 4.1, true, CRAG);
            rock(-.90, .08, -1.88, .76, 2.63, .74, 6.7, true, CRAG);
            rock(.57, .08, -1.50, .78, 1.95, .58, 9.2, true, MOSS);
            rock(-.62, .08, -1.43, .73, 1.30, .59, 12.6, true, MOSS);
            if (!minimal) {
                rock(-1.23, .08, -1.31, .49, .76, .54, 17, false, MOSS);
                rock(1.10, .08, -1.54, .54, .91, .56, 20, false, CRAG);
            }
            cascade(realm, minimal);
            if (!minimal && realm >= 3) {
                dragon(realm);
            }
        }

        /** Irregular rock column; peaks taper to a crown, others swell into a boulder. */
        void rock(double centerX, double baseY, double centerZ, double radiusX, double height,
                double radiusZ, double phase, boolean keenPeak, int appearance) {
            // Detail levels: FOAM lumps use 2 rings by 6 sectors, low detail 3 by 6, peaks 7 by
            // 10, and boulders 3 by 7.
            int rings = appearance == FOAM ? 2 : low ? 3 : keenPeak ? 7 : 3;
            int sectors = appearance == FOAM ? 6 : low ? 6 : keenPeak ? 10 : 7;
            for (int ring = 0; ring < rings; ring++) {
                for (int sector = 0; sector < sectors; sector++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double t = (ring + (corner >= 2 ? 1 : 0)) / (double) rings;
                        double around = TAU * (sector + (corner == 1 || corner == 2 ? 1 : 0))
                                / sectors;
                        // Peaks keep full width up to t .75, then close to a point at t 1; at t
                        // .875, crown is .5^.58 ≈ .67. Boulders instead follow sin(pi t)^.72,
                        // which closes them at base and top.
                        double crown = t < .75 ? 1 : Math.pow(Math.max(0, (1 - t) / .25), .58);
                        double local = keenPeak
                                ? (1 - .55 * t) * crown * (.88 + .12 * Math.sin(t * 8 + phase))
                                : Math.pow(Math.max(0, Math.sin(t * Math.PI)), .72);
                        // relief, lean and cross roughen and tilt each column by its phase, so
                        // rocks with different phases differ in shape.
                        double relief = 1 + .13 * Math.sin(around * 3 + phase + t * 8)
                                + .075 * Math.cos(around * 5 - phase - t * 4);
                        double lean = .19 * Math.sin(phase) * t;
                        double cross = .13 * Math.cos(phase) * t;
                        point(corner, centerX + radiusX * local * relief * Math.cos(around) + lean,
                                baseY + height * t,
                                centerZ + radiusZ * local * relief * Math.sin(around) + cross);
                        // u follows the sector around the column and v the height fraction,
                        // written per corner for mapped.
                        uv[corner * 2] = sector / (double) sectors
                                + (corner == 1 || corner == 2 ? 1D / sectors : 0);
                        uv[corner * 2 + 1] = t;
                    }
                    int base = keenPeak ? 0xC6D1D3 : 0xB9CDCB;
                    // FOAM rocks are tinted pale, faded to .68 and emitted glowing; all other
                    // rocks are drawn at .99 and do not glow.
                    mapped(appearance, appearance == FOAM ? 0xEEFFFF : base,
                            appearance == FOAM ? .68 : .99, appearance == FOAM);
                }
            }
        }

        void pool(int realm, boolean minimal) {
            // Draws the pool surface, a raised rim, rippling water rings and rim stones. Unless
            // minimal, it adds spreading ripples and foam at the waterfall's landing spot. The
            // pool is centred at z -.28 and squashed to .84 in z.
            int angular = low ? 18 : 32;
            int ripples = low ? 3 : 6;
            for (int sector = 0; sector < angular; sector++) {
                double a0 = TAU * sector / angular;
                double a1 = TAU * (sector + 1) / angular;
                double r0 = poolRadius(a0), r1 = poolRadius(a1);
                // Corners 0 and 3 share the centre, so each quad is one triangle of the floor fan.
                point(0, 0, .035, -.28);
                point(1, Math.sin(a0) * r0, .09, -.28 + Math.cos(a0) * r0 * .84);
                point(2, Math.sin(a1) * r1, .09, -.28 + Math.cos(a1) * r1 * .84);
                point(3, 0, .035, -.28);
                for (int corner = 0; corner < 4; corner++) {
                    // Texture coordinates span 4.8 units. The widest radius, 2.02 * 1.14 ≈ 2.30,
                    // keeps u within about .02 to .98.
                    uv[corner * 2] = .5 + face[corner * 3] / 4.8;
                    uv[corner * 2 + 1] = .5 + (face[corner * 3 + 2] + .28) / 4.8;
                }
                mapped(POOL, 0x44888D, .97, false);
                // Each sector gets two bank bands. The inner band climbs from height .16 at the
                // water's edge to .24 at .13 out; the outer band drops from .24 to .045 between
                // .13 and .23 out, forming a lip. Every fourth sector uses MOSS.
                for (int band = 0; band < 2; band++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double angle = TAU * (sector + (corner == 1 || corner == 2 ? 1 : 0)) / angular;
                        boolean outer = corner >= 2;
                        double radius = poolRadius(angle) + (band == 0 ? (outer ? .13 : 0) : (outer ? .23 : .13));
                        double y = band == 0 ? (outer ? .24 : .16) : (outer ? .045 : .24);
                        point(corner, Math.sin(angle) * radius, y, -.28 + Math.cos(angle) * radius * .84);
                    }
                    q(sector % 4 == 0 ? MOSS : CRAG, 0xA7C1BF, .99, 0, 0, 1, 1, false);
                }
                // Concentric water rings from the centre to the edge follow waterHeight, and their
                // uv wobbles over time.
                for (int ring = 0; ring < ripples; ring++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double angle = TAU * (sector + (corner == 1 || corner == 2 ? 1 : 0)) / angular;
                        double t = (ring + (corner >= 2 ? 1 : 0)) / (double) ripples;
                        double radius = poolRadius(angle) * t;
                        double px = Math.sin(angle) * radius;
                        double pz = -.28 + Math.cos(angle) * radius * .84;
                        point(corner, px, waterHeight(px, pz), pz);
                        uv[corner * 2] = .5 + px / 4.8 + .008 * Math.sin(pz * 5 + time * .025);
                        uv[corner * 2 + 1] = .5 + (pz + .28) / 4.8 + .008 * Math.cos(px * 5 - time * .032);
                    }
                    mapped(POOL, 0xB4F2F1, .74, true);
                }
            }
            int stones = low ? 9 : 18;
            for (int i = 0; i < stones; i++) {
                double angle = TAU * i / stones;
                double radius = poolRadius(angle);
                double size = .16 + .075 * (1 + Math.sin(i * 2.3));
                rock(Math.sin(angle) * radius, .035, -.28 + Math.cos(angle) * radius * .84,
                        size, .19 + size * .6, size * .85, i * 2.7, false,
                        i % 3 == 0 ? MOSS : CRAG);
            }
            if (!minimal) {
                // Ripples start at radius .15 and grow to 1.50 over one life. Alpha follows
                // sin(life * pi), so they fade in and out; at full detail the four ripples are a
                // quarter life apart.
                for (int i = 0; i < (low ? 2 : 4); i++) {
                    double life = fract(time * .010 + i * .25);
                    double radius = .15 + life * 1.35;
                    ripple(.06, -.62, radius, .018 + .018 * (1 - life),
                            Math.sin(life * Math.PI) * .56, i * .7);
                }
                foam(.06, .20, -.62, .65, realm);
            }
        }

        static double poolRadius(double angle) {
            // Lobed outline radius for a given angle: base 2.02 with a 3-lobe and a 5-lobe
            // variation, staying between 2.02 * .86 ≈ 1.74 and 2.02 * 1.14 ≈ 2.30.
            return 2.02 * (1 + .085 * Math.sin(angle * 3) + .055 * Math.cos(angle * 5));
        }

        double waterHeight(double x, double z) {
            double dx = x - .06;
            double dz = z + .62;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Height is .17 plus a wave spreading from the landing point (.06, -.62) that weakens
            // with distance as exp(-.4 d), plus a small drifting ripple. At d 0 the spreading term
            // is .016 * sin(-time * .10).
            return .17 + .016 * Math.sin(distance * 9 - time * .10) * Math.exp(-distance * .40)
                    + .007 * Math.cos(x * 5 + z * 3 - time * .046);
        }

        void ripple(double centerX, double centerZ, double radius, double thickness, double alphaScale, double phase) {
            // A flat ring of quads between radius and radius + thickness, squashed to .80 in z,
            // following the water surface and raised .009 above it. Because the sine is squared,
            // per-sector alpha ranges from .55 to 1 times alphaScale.
            int sectors = low ? 18 : 32;
            for (int sector = 0; sector < sectors; sector++) {
                for (int corner = 0; corner < 4; corner++) {
                    double angle = TAU * (sector + (corner == 1 || corner == 2 ? 1 : 0)) / sectors;
                    double distance = radius + (corner >= 2 ? thickness : 0)
                            + .015 * Math.sin(angle * 5 + phase);
                    double x = centerX + Math.cos(angle) * distance;
                    double z = centerZ + Math.sin(angle) * distance * .80;
                    point(corner, x, waterHeight(x, z) + .009, z);
                }
                q(FOAM, 0xD9FFFF, alphaScale * (.55 + .45
                                * Math.sin(sector * 1.8 + phase) * Math.sin(sector * 1.8 + phase)),
                        0, 0, 1, 1, true);
            }
        }

        void cascade(int realm, boolean minimal) {
            // Draws the waterfall as a sheet of depth by width quads along waterPoint. It adds
            // edge strips, thin surface strands, side runoff from realm 5 at full detail, and
            // spray at the bottom unless minimal.
            int depth = low ? 18 : 36;
            int width = low ? 4 : 8;
            for (int i = 0; i < depth; i++) {
                for (int j = 0; j < width; j++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double t = (i + (corner >= 2 ? 1 : 0)) / (double) depth;
                        double u = (j + (corner == 1 || corner == 2 ? 1 : 0)) / (double) width;
                        waterPoint(t, u * 2 - 1, fallPoint);
                        point(corner, fallPoint[0], fallPoint[1], fallPoint[2]);
                    }
                    // Each row covers 2 / depth in v, so the whole sheet repeats the texture
                    // twice. Subtracting time * .027 scrolls it, and flowQ handles rows that cross
                    // v = 1.
                    double v0 = i * 2.0 / depth - time * .027;
                    flowQ(FLOW, 0xE0F6FF, .88, j / (double) width, v0, (j + 1D) / width,
                            v0 + 2.0 / depth);
                }
            }
            // Edge strips sit at side -1 and +1, with corners 0 and 3 set .065 back in z; their u
            // runs only to .25.
            for (int side : new int[]{-1, 1}) {
                for (int i = 0; i < depth; i++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double t = (i + (corner >= 2 ? 1 : 0)) / (double) depth;
                        waterPoint(t, side, fallPoint);
                        point(corner, fallPoint[0], fallPoint[1],
                                fallPoint[2] - (corner == 0 || corner == 3 ? .065 : 0));
                    }
                    double v0 = i * 2.0 / depth - time * .027;
                    flowQ(FLOW, 0xA6D8EB, .75, 0, v0, .25, v0 + 2.0 / depth);
                }
            }
            int strands = low ? 2 : 5;
            for (int strand = 0; strand < strands; strand++) {
                // Strands are spaced evenly from -.85 to .85 across the sheet; with two strands
                // (low) they sit at both ends. Each wiggles sideways and sits .018 in front of the
                // sheet.
                double lateral = ((double) strand / (strands - 1) * 2 - 1) * .85;
                double strandPhase = strand * 1.7;
                Curve ribbon = (t, out) -> {
                    waterPoint(t, lateral + .035 * Math.sin(t * 14 - time * .08 + strandPhase), out);
                    out[2] += .018;
                };
                tube(ribbon, low ? 14 : 26, 3, .012, .022, FLOW, 0xF5FFFF, .78, 0);
            }
            if (!low && realm >= 5) {
                for (int side : new int[]{-1, 1}) {
                    Curve runoff = (t, out) -> {
                        waterPoint(.22 + t * .69, side * .83, out);
                        double split = Math.sin(t * Math.PI) * .25;
                        out[0] += side * split;
                        out[2] += .035;
                        out[1] -= .025;
                    };
                    tube(runoff, 20, 4, .033, .012, FLOW, 0xD2EFF7, .72, 0);
                }
            }
            if (!minimal) {
                // Spray boxes are spread by the angle step 2.399 around the landing point and rise
                // and fade over their life like the flame sparks.
                for (int i = 0; i < (low ? 5 : 14); i++) {
                    double life = fract(time * .018 + i * .618);
                    double theta = i * 2.399 + seed;
                    double radius = .15 + life * .48;
                    double px = .06 + Math.cos(theta) * radius;
                    double py = .22 + Math.sin(life * Math.PI) * (.16 + .10 * Math.sin(i) * Math.sin(i));
                    double pz = -.62 + Math.sin(theta) * radius * .6;
                    double size = .012 + .014 * Math.sin(life * Math.PI);
                    box(px - size, py - size, pz - size, px + size, py + size * 1.8, pz + size,
                            FOAM, 0xE8FFFF, Math.sin(life * Math.PI) * .75);
                }
            }
        }

        void waterPoint(double t, double side, double[] out) {
            // Gives the point on the waterfall at height fraction t (0 at the top, 1 at the
            // bottom) and across position side in [-1, 1]. The centre comes from FALL_PATH. The
            // half-width grows from .23 at the top to .62 at the bottom, before the small wobble.
            // The (1 - side^2) terms vanish at the edges, so the middle bulges and shimmers while
            // the edges keep their outline.
            sample(FALL_PATH, t, out);
            double width = .23 + .39 * t + .035 * Math.sin(t * 18);
            double curl = 1 + .045 * Math.sin(t * 27 - time * .06 + side * 3);
            out[0] += side * width * curl;
            out[1] += .012 * Math.sin(t * 32 - time * .17 + side * 7) * (1 - side * side);
            out[2] += .035 * Math.sin(t * 24 - time * .15 + side * 8) + .025 * (1 - side * side);
        }

        void foam(double centerX, double centerY, double centerZ, double radius, int realm) {
            // Places small FOAM rocks at .35 to .85 of radius around the centre, squashed to half
            // in z. fract(i * .618) varies the distances, and time slowly turns the group.
            int rocks = low ? 4 : 9;
            for (int i = 0; i < rocks; i++) {
                double a = i * 2.399 + time * .006;
                double r = radius * (.35 + .50 * fract(i * .618));
                double size = .060 + .030 * Math.sin(i + time * .04);
                rock(centerX + Math.cos(a) * r, centerY, centerZ + Math.sin(a) * r * .5,
                        size, .03 + size * .3, size * .75, i, false, FOAM);
            }
        }

        void dragon(int realm) {
            // Builds the dragon along dragonPoint's helix: body and belly tubes, back plates, side
            // fins, the head at the top end and, from realm 4, four legs. offset drifts with time
            // so the whole body slides around its helix.
            double offset = time * .007 + seed * .07;
            Curve body = (t, out) -> dragonPoint(t, offset, out);
            int segments = low ? 32 : 64;
            // rootMode 3 ignores endRadius. The radius is .015 + .33 * sin(.78 pi t): a thin tip
            // at t 0, about .345 near t .64, and about .225 at the head end.
            tube(body, segments, low ? 6 : 8, .33, .23, SCALE, 0xC9C7DC, .99, 3);
            if (!low) {
                Curve belly = (t, out) -> {
                    dragonPoint(t, offset, out);
                    out[1] -= .19 * Math.sin(t * Math.PI * .78);
                };
                tube(belly, 48, 4, .14, .08, BELLY, 0xE2E4E7, .99, 3);
            }
            int plates = low ? 10 : 23;
            // Plates start at i 1 and stop before i = plates, so none sits at the tail tip or at
            // the head.
            for (int i = 1; i < plates; i++) {
                double t = i / (double) plates;
                dragonPoint(t, offset, center);
                // Coordinates are copied out of center because each cone call runs tube, which
                // overwrites center.
                double px = center[0];
                double py = center[1];
                double pz = center[2];
                double a = offset + t * TAU * 1.2;
                double length = .13 + .20 * Math.sin(Math.PI * t);
                cone(px, py + .15, pz, px + Math.sin(a) * .15,
                        py + length + .18, pz + Math.cos(a) * .15, .13, SCALE, 0xE4DFFA);
                if (!low) {
                    for (int side : new int[]{-1, 1}) {
                        double sideX = Math.sin(a) * side * .23;
                        double sideZ = Math.cos(a) * side * .23;
                        cone(px + sideX * .65, py, pz + sideZ * .65,
                                px + sideX * 1.4, py - .18, pz + sideZ * 1.4,
                                .14, SCALE, 0xACB0C9);
                    }
                }
            }
            dragonPoint(1, offset, center);
            dragonPoint(.995, offset, before);
            double headX = center[0];
            double headY = center[1];
            double headZ = center[2];
            // Facing is the yaw of the body's last stretch, measured so that (sin, cos) of it
            // points along the body; head and ellipsoid use the same convention for forward.
            double facing = Math.atan2(center[0] - before[0], center[2] - before[2]);
            head(headX, headY, headZ, facing, realm);
            if (realm >= 4) {
                // From realm 4, legs hang at t .43 and .73 on both sides. Each limb is a curve
                // through four anchors, first out from the body, then down, then slightly back in,
                // and ends in three toe cones spread .11 apart.
                for (double leg : new double[]{.43, .73}) {
                    for (int side : new int[]{-1, 1}) {
                        dragonPoint(leg, offset, center);
                        double a = offset + leg * TAU * 1.2;
                        double rx = Math.sin(a) * side;
                        double rz = Math.cos(a) * side;
                        double px = center[0];
                        double py = center[1];
                        double pz = center[2];
                        double[] limb = {
                            px, py, pz, px + rx * .4, py - .18, pz + rz * .4,
                            px + rx * .61, py - .48, pz + rz * .61,
                            px + rx * .55, py - .67, pz + rz * .55
                        };
                        chain(limb, .11, .045, SCALE, 0xB6B4CA, .99, low ? 6 : 10);
                        for (int toe = 0; toe < 3; toe++) {
                            double spread = (toe - 1) * .11;
                            cone(px + rx * .55 + rz * spread, py - .65, pz + rz * .55 - rx * spread,
                                    px + rx * .75 + rz * spread, py - .87, pz + rz * .75 - rx * spread,
                                    .047, IVORY, 0xE7E4F8);
                        }
                    }
                }
            }
        }

        void dragonPoint(double v, double offset, double[] out) {
            // A helix of 1.2 turns around the vertical line through (0, -2), radius about 1.6,
            // rising from .35 at v 0 to 3.83 at v 1, with slow waves in radius and height.
            double a = offset + v * TAU * 1.2;
            double radius = 1.60 + .12 * Math.sin(v * 8 - time * .027);
            out[0] = Math.sin(a) * radius;
            out[1] = .35 + 3.48 * v + .09 * Math.sin(time * .026 - v * 7);
            out[2] = -2 + Math.cos(a) * radius;
        }

        void head(double centerX, double centerY, double centerZ, double yaw, int realm) {
            // Builds the head around a centre with forward (sin yaw, cos yaw) and, for each side
            // ±1, sideways (cos yaw, -sin yaw) * side; every part is placed by combining those two
            // directions. Horns and whiskers are curves through anchors drawn with chain.
            double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
            ellipsoid(centerX, centerY, centerZ, .42, .29, .46, yaw, SCALE, 0xC5C6D9);
            ellipsoid(centerX + .41 * sinYaw, centerY - .06, centerZ + .41 * cosYaw,
                    .30, .16, .36, yaw, SCALE, 0xC2C1CF);
            ellipsoid(centerX + .44 * sinYaw, centerY - .23, centerZ + .44 * cosYaw,
                    .22, .065, .28, yaw, IVORY, 0x8C889B);
            for (int side : new int[]{-1, 1}) {
                double sx = cosYaw * side, sz = -sinYaw * side;
                ellipsoid(centerX + .35 * sx + .17 * sinYaw, centerY + .06,
                        centerZ + .35 * sz + .17 * cosYaw, .085, .062, .12, yaw,
                        IVORY, 0xEFEAFF);
                gem(centerX + .405 * sx + .195 * sinYaw, centerY + .066,
                        centerZ + .405 * sz + .195 * cosYaw, .023, .043, .023,
                        BELLY, 0x303743, .99);
                cone(centerX + .26 * sx, centerY + .14, centerZ + .26 * sz,
                        centerX + .35 * sx + .27 * sinYaw, centerY + .17,
                        centerZ + .35 * sz + .27 * cosYaw, .105, SCALE, 0xBBB9CE);
                // Horn anchors climb and sweep back behind the head. From realm 7 a branch cone
                // leaves from the second anchor, horn[3..5].
                double[] horn = {
                    centerX + .19 * sx, centerY + .19, centerZ + .19 * sz,
                    centerX + .29 * sx - .16 * sinYaw, centerY + .52,
                    centerZ + .29 * sz - .16 * cosYaw, centerX + .38 * sx - .38 * sinYaw,
                    centerY + .84, centerZ + .38 * sz - .38 * cosYaw,
                    centerX + .42 * sx - .55 * sinYaw, centerY + .94,
                    centerZ + .42 * sz - .55 * cosYaw
                };
                chain(horn, .095, 0, SCALE, 0x9B98B0, .99, low ? 6 : 10);
                if (realm >= 7) {
                    cone(horn[3], horn[4], horn[5], horn[3] + .24 * sx, horn[4] + .20,
                            horn[5] + .24 * sz, .057, SCALE, 0xB0A8BF);
                }
                for (int i = 0; i < 3; i++) {
                    double forward = .25 + i * .16;
                    cone(centerX + .18 * sx + forward * sinYaw, centerY - .13,
                            centerZ + .18 * sz + forward * cosYaw,
                            centerX + .17 * sx + forward * sinYaw, centerY - .24,
                            centerZ + .17 * sz + forward * cosYaw, .033, IVORY, 0xF2EDDF);
                }
                double sway = .06 * Math.sin(time * .033 + side);
                double[] whisker = {
                    centerX + .18 * sx + .66 * sinYaw, centerY - .045,
                    centerZ + .18 * sz + .66 * cosYaw,
                    centerX + .48 * sx + .79 * sinYaw, centerY + .06,
                    centerZ + .48 * sz + .79 * cosYaw,
                    centerX + .73 * sx + .65 * sinYaw, centerY + .22 + sway,
                    centerZ + .73 * sz + .65 * cosYaw,
                    centerX + .85 * sx + .36 * sinYaw, centerY + .19 + sway,
                    centerZ + .85 * sz + .36 * cosYaw
                };
                chain(whisker, .026, .004, IVORY, 0xDCD7ED, .90, low ? 7 : 12);
                for (int i = 0; i < (low ? 3 : 5); i++) {
                    double along = -.10 - i * .11;
                    cone(centerX + .24 * sx + along * sinYaw,
                            centerY + .08 - i * .02, centerZ + .24 * sz + along * cosYaw,
                            centerX + (.50 + i * .02) * sx + (along - .19) * sinYaw,
                            centerY + .16 - i * .012,
                            centerZ + (.50 + i * .02) * sz + (along - .19) * cosYaw,
                            .13, SCALE, 0xD4CDE7);
                }
            }
        }

        /** Tapered tube along a spline through the given anchor points. */
        void chain(double[] anchors, double startRadius, double endRadius,
                int appearance, int rgb, double alphaScale, int segments) {
            // Uses sample, so the tube passes through every anchor as a Catmull-Rom curve.
            Curve curve = (t, out) -> sample(anchors, t, out);
            tube(curve, segments, low ? 4 : 6, startRadius, endRadius,
                    appearance, rgb, alphaScale, 0);
        }

        static void sample(double[] nodes, double value, double[] out) {
            // Evaluates a uniform Catmull-Rom spline through the nodes at value in [0, 1],
            // repeating the end nodes so the curve starts and ends on the first and last node; at
            // least two nodes are needed. Example on FALL_PATH (9 nodes): value .5 gives scaled 4,
            // segment 4 and t 0, so the point is (.03, 2.03, -1.23). Value 1 is clamped to segment
            // count - 2 with t 1, which returns the last node.
            int count = nodes.length / 3;
            double scaled = value * (count - 1);
            int segment = Math.min(count - 2, (int) scaled);
            double t = scaled - segment;
            for (int k = 0; k < 3; k++) {
                double p0 = nodes[Math.max(0, segment - 1) * 3 + k];
                double p1 = nodes[segment * 3 + k];
                double p2 = nodes[(segment + 1) * 3 + k];
                double p3 = nodes[Math.min(count - 1, segment + 2) * 3 + k];
                out[k] = .5 * (2 * p1 + (-p0 + p2) * t
                        + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                        + (-p0 + 3 * p1 - 3 * p2 + p3) * t * t * t);
            }
        }

        /** Sweeps a ring cross-section along the curve using a parallel-transported frame. */
        void tube(Curve curve, int segments, int sides, double startRadius, double endRadius,
                int appearance, int rgb, double alphaScale, int rootMode) {
            // px, py and pz carry the previous ring's normal, starting along +z. Reprojecting it
            // each ring keeps the cross-section from twisting.
            double px = 0, py = 0, pz = 1;
            for (int ring = 0; ring <= segments; ring++) {
                double t = ring / (double) segments;
                curve.at(t, center);
                // The tangent comes from a central difference over t ±.001, clamped to [0, 1] at
                // the ends.
                curve.at(Math.max(0, t - .001), before);
                curve.at(Math.min(1, t + .001), after);
                double tx = after[0] - before[0];
                double ty = after[1] - before[1];
                double tz = after[2] - before[2];
                double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
                // A curve that does not move at this t gives no tangent, so +y is used instead.
                if (tl < .000000001d) {
                    tx = 0;
                    ty = 1;
                    tz = 0;
                    tl = 1;
                }
                tx /= tl;
                ty /= tl;
                tz /= tl;
                double dot = px * tx + py * ty + pz * tz;
                double nx = px - tx * dot;
                double ny = py - ty * dot;
                double nz = pz - tz * dot;
                double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
                // If the previous normal is almost parallel to the new tangent, the x axis
                // projected off the tangent is used instead, and if that also fails, the y axis.
                if (nl < .001) {
                    nx = 1 - tx * tx;
                    ny = -tx * ty;
                    nz = -tx * tz;
                    nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
                }
                if (nl < .001) {
                    nx = -ty * tx;
                    ny = 1 - ty * ty;
                    nz = -ty * tz;
                    nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
                }
                nx /= nl;
                ny /= nl;
                nz /= nl;
                px = nx;
                py = ny;
                pz = nz;
                // The binormal is tangent × normal, which completes the ring's frame.
                double bx = ty * nz - tz * ny;
                double by = tz * nx - tx * nz;
                double bz = tx * ny - ty * nx;
                // rootMode 0 blends linearly from startRadius to endRadius; modes 1, 2 and 3
                // replace this with their own shapes and ignore endRadius. Mode 1 is a sin^.65
                // taper with a narrower tip, and mode 2 is sin^.40, closed at both ends.
                double radius = startRadius * (1 - t) + endRadius * t;
                if (rootMode == 1) {
                    radius = startRadius * Math.pow(Math.max(0, Math.sin(Math.PI * t)), .65) * (1 - .48 * t);
                }
                if (rootMode == 2) {
                    radius = startRadius * Math.pow(Math.max(0, Math.sin(Math.PI * t)), .40);
                }
                if (rootMode == 3) {
                    radius = .015 + startRadius * Math.sin(t * Math.PI * .78);
                }
                for (int side = 0; side < sides; side++) {
                    double angle = TAU * side / sides;
                    // Only mode 1 ripples the surface, by up to about ±20 percent, moving with
                    // time.
                    double hide = rootMode == 1
                            ? 1 + .14 * Math.sin(t * 26 - time * .085 + angle * 3)
                            + .06 * Math.cos(t * 39 - time * .13 - angle * 2) : 1;
                    double local0 = Math.cos(angle) * radius * hide;
                    double local1 = Math.sin(angle) * radius * hide;
                    int index = (ring * sides + side) * 3;
                    rings[index] = center[0] + nx * local0 + bx * local1;
                    rings[index + 1] = center[1] + ny * local0 + by * local1;
                    rings[index + 2] = center[2] + nz * local0 + bz * local1;
                }
            }
            // Side quads join ring r to ring r + 1, and next wraps the last side back to side 0. v
            // spans the full length in mode 1 and otherwise repeats every 8 rings.
            for (int ring = 0; ring < segments; ring++) {
                for (int side = 0; side < sides; side++) {
                    int next = (side + 1) % sides;
                    ringPoint(0, ring * sides + side);
                    ringPoint(1, ring * sides + next);
                    ringPoint(2, (ring + 1) * sides + next);
                    ringPoint(3, (ring + 1) * sides + side);
                    q(appearance, rgb, alphaScale, side / (double) sides,
                            rootMode == 1 ? ring / (double) segments : (ring % 8) / 8D,
                            (side + 1D) / sides,
                            rootMode == 1 ? (ring + 1D) / segments : ((ring % 8) + 1) / 8D, false);
                }
            }
            // Each end cap is a fan from vertex 0 of the first or last ring, with corner 3
            // repeating corner 0 to form a triangle. A ring of sides vertices needs sides - 2
            // triangles, for example 2 for a four-sided cone. Caps at zero radius collapse to a
            // point.
            for (int end : new int[]{0, segments}) {
                for (int side = 1; side < sides - 1; side++) {
                    ringPoint(0, end * sides);
                    ringPoint(1, end * sides + side);
                    ringPoint(2, end * sides + side + 1);
                    ringPoint(3, end * sides);
                    q(appearance, rgb, alphaScale, 0, 0, 1, 1, false);
                }
            }
        }

        void cone(double x0, double y0, double z0, double x1, double y1, double z1,
                double radius, int appearance, int rgb) {
            // Builds a straight four-sided tube of one segment that tapers from radius at the
            // start to a point at the end, drawn at alpha .98.
            Curve segment = (t, out) -> {
                out[0] = x0 + (x1 - x0) * t;
                out[1] = y0 + (y1 - y0) * t;
                out[2] = z0 + (z1 - z0) * t;
            };
            tube(segment, 1, 4, radius, 0, appearance, rgb, .98, 0);
        }

        void gem(double centerX, double centerY, double centerZ, double rx, double ry, double rz,
                int appearance, int rgb, double alphaScale) {
            // Builds a double four-sided pyramid with apexes at ±ry above and below the centre and
            // an equator of radii rx and rz. Corner 3 repeats the apex, making each of the 8 faces
            // a triangle. Always emitted as glowing.
            for (int vertical = 0; vertical < 2; vertical++) {
                for (int side = 0; side < 4; side++) {
                    double a = side * Math.PI / 2;
                    double b = (side + 1) * Math.PI / 2;
                    point(0, centerX, centerY + (vertical == 0 ? ry : -ry), centerZ);
                    point(1, centerX + Math.cos(a) * rx, centerY, centerZ + Math.sin(a) * rz);
                    point(2, centerX + Math.cos(b) * rx, centerY, centerZ + Math.sin(b) * rz);
                    point(3, face[0], face[1], face[2]);
                    q(appearance, rgb, alphaScale, 0, 0, 1, 1, true);
                }
            }
        }

        void ellipsoid(double cx, double cy, double cz, double rx, double ry, double rz,
                double yaw, int appearance, int rgb) {
            // Builds a latitude-longitude ellipsoid with radii rx, ry and rz, turned by yaw so its
            // local z points along (sin yaw, cos yaw). Rows touching the poles have two coincident
            // corners and become triangles. Only IVORY ellipsoids glow.
            int rows = low ? 4 : 6;
            int columns = low ? 6 : 10;
            double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    for (int corner = 0; corner < 4; corner++) {
                        double polar = (row + (corner >= 2 ? 1 : 0)) * Math.PI / rows;
                        double azimuth = (col + (corner == 1 || corner == 2 ? 1 : 0)) * TAU / columns;
                        double lx = rx * Math.sin(polar) * Math.sin(azimuth);
                        double lz = rz * Math.sin(polar) * Math.cos(azimuth);
                        point(corner, cx + cosYaw * lx + sinYaw * lz,
                                cy + ry * Math.cos(polar), cz - sinYaw * lx + cosYaw * lz);
                    }
                    q(appearance, rgb, .99, col / (double) columns, row / (double) rows,
                            (col + 1D) / columns, (row + 1D) / rows, appearance == IVORY);
                }
            }
        }

        void box(double x0, double y0, double z0, double x1, double y1, double z1,
                int appearance, int rgb, double alphaScale) {
            // Builds the axis-aligned box from (x0, y0, z0) to (x1, y1, z1) as one quad per face,
            // glowing only for the WATER appearance.
            for (int side = 0; side < 6; side++) {
                switch (side) {
                    case 0 -> {
                        point(0, x0, y0, z0); point(1, x1, y0, z0);
                        point(2, x1, y1, z0); point(3, x0, y1, z0);
                    }
                    case 1 -> {
                        point(0, x1, y0, z1); point(1, x0, y0, z1);
                        point(2, x0, y1, z1); point(3, x1, y1, z1);
                    }
                    case 2 -> {
                        point(0, x0, y0, z1); point(1, x0, y0, z0);
                        point(2, x0, y1, z0); point(3, x0, y1, z1);
                    }
                    case 3 -> {
                        point(0, x1, y0, z0); point(1, x1, y0, z1);
                        point(2, x1, y1, z1); point(3, x1, y1, z0);
                    }
                    case 4 -> {
                        point(0, x0, y1, z0); point(1, x1, y1, z0);
                        point(2, x1, y1, z1); point(3, x0, y1, z1);
                    }
                    default -> {
                        point(0, x0, y0, z1); point(1, x1, y0, z1);
                        point(2, x1, y0, z0); point(3, x0, y0, z0);
                    }
                }
                q(appearance, rgb, alphaScale, 0, 0, 1, 1, appearance == WATER);
            }
        }

        static double fract(double value) {
            // Returns the fractional part in [0, 1), also for negatives: fract(-1.25) = .75.
            return value - Math.floor(value);
        }
    }

    /**
     * Not instantiable; the class is used only through its static methods.
     */
    private CultivationAuraSculpture() {
    }

    /**
     * Draws the meditation aura for one entity at (x, y, z), with yaw given in degrees.
     * profile.flag(1) selects the mountain dragon scene. Otherwise path 2 selects the flames and
     * any other path selects the lotus, tinted differently when path is 0. Low detail applies when
     * either reduced or minimal is set.
     */
    public static void draw(AuraArtMesh mesh, double x, double y, double z, double time,
            double seed, KiAuraProfile profile, double alpha, boolean reduced,
            boolean minimal, double yaw) {
        // Nothing is drawn unless MEDITATING is set and HIDDEN clear, or when alpha is zero or
        // negative.
        if (!profile.flag(KiAuraProfile.MEDITATING) || profile.flag(KiAuraProfile.HIDDEN) || alpha <= 0) {
            return;
        }
        // The scale comes from the profile via CultivationAuraArt and applies to the main
        // sculpture only.
        double scale = CultivationAuraArt.scale(profile);
        boolean low = reduced || minimal;
        Builder art = new Builder(mesh, x, y, z, scale, Math.toRadians(yaw), time, seed, alpha, low);
        if (profile.flag(1)) {
            art.mountainDragon(profile.realm(), minimal);
        } else if (profile.path() == 2) {
            art.flames(profile.realm(), minimal);
        } else {
            art.lotus(profile.realm(), profile.path() == 0, minimal);
        }
        // Any of the wandering-art trait bits.
        if ((profile.traits() & 0x7800) != 0) {
            // scale is overwritten only after the main sculpture is complete, so the ornaments use
            // .54 while everything above kept the profile scale. Reversing the order would shrink
            // the main sculpture.
            art.scale = .54;
            art.wanderingArts(profile, minimal);
        }
    }

    public static void drawWanderingAttack(AuraArtMesh mesh, Vec3 center, Vec3 direction, double age,
            double progress, double alpha, boolean firefly, boolean burst, boolean reduced) {
        // Draws the attack cluster centred at center and turned along direction. age drives the
        // animation time, seed is 0 and scale is 1.
        Builder builder = new Builder(mesh, center.x, center.y, center.z,
                1, 0, age, 0, alpha, reduced);
        // A near-zero direction falls back to +z.
        Vec3 forward = direction.lengthSqr() < .001 ? new Vec3(0, 0, 1) : direction.normalize();
        // right is forward × world up. When forward is vertical this gives no usable direction,
        // and the length check switches right to +x.
        Vec3 right = forward.cross(new Vec3(0, 1, 0)).normalize();
        if (right.lengthSqr() < .001) {
            right = new Vec3(1, 0, 0);
        }
        // up is right × forward, which completes a right-angled frame.
        Vec3 up = right.cross(forward).normalize();
        // JOML's Matrix3d constructor takes its values column by column, so right, up and forward
        // become columns 0, 1 and 2, and transform sends local x, y and z along them.
        builder.frame = new org.joml.Matrix3d(
                right.x, right.y, right.z,
                up.x, up.y, up.z,
                forward.x, forward.y, forward.z);
        builder.wanderingAttack(firefly, age, progress, burst);
    }
}
