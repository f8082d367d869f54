/*
 * Emits camera-facing quads into a vertex consumer. stroke widens each segment perpendicular to
 * both the segment and the eye direction, glow stacks up to three strokes, and wisp and arc chain
 * glows along animated curves. Callers pass world coordinates, and each instance caps its output
 * at 12288 quads.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/** Bounded, camera-facing ki ribbons. */
public final class KiFlowMesh {
    private final VertexConsumer out;
    private final Matrix4f pose;
    private final double eyeX, eyeY, eyeZ;
    private int quads;
    public KiFlowMesh(VertexConsumer out, Matrix4f pose, double ox, double oy, double oz) {
        // Copies the pose so the caller's matrix is not changed. Subtracting the eye in double
        // precision before the float cast keeps vertex values small, and this translation restores
        // their placement.
        this.out = out; this.pose = new Matrix4f(pose).translate((float) ox, (float) oy, (float) oz);
        eyeX = ox; eyeY = oy; eyeZ = oz;
    }
    public int quads() { return quads; }
    public void stroke(double ax, double ay, double az, double bx, double by, double bz,
                       double wa, double wb, int color, double alphaA, double alphaB) {
        // Full meshes and nearly invisible strokes are dropped without writing any vertices.
        if (quads >= 12288 || Math.max(alphaA, alphaB) < .002D) return;
        double dx = bx - ax, dy = by - ay, dz = bz - az;
        double ex = eyeX - (ax + bx) * .5D, ey = eyeY - (ay + by) * .5D, ez = eyeZ - (az + bz) * .5D;
        // The cross product of the segment with the midpoint-to-eye vector is perpendicular to
        // both, so the ribbon faces the camera.
        double sx = dy * ez - dz * ey, sy = dz * ex - dx * ez, sz = dx * ey - dy * ex;
        double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // This case occurs for a zero-length segment or one pointing straight at the eye; the x
        // axis then stands in so the division is defined.
        if (len < 1.0E-8D) { sx = 1; sy = 0; sz = 0; len = 1; }
        // The widths are halved because the quad extends that far on each side of the line.
        sx /= len; sy /= len; sz /= len; wa *= .5D; wb *= .5D;
        vertex(ax + sx * wa, ay + sy * wa, az + sz * wa, color, alphaA);
        vertex(ax - sx * wa, ay - sy * wa, az - sz * wa, color, alphaA);
        vertex(bx - sx * wb, by - sy * wb, bz - sz * wb, color, alphaB);
        vertex(bx + sx * wb, by + sy * wb, bz + sz * wb, color, alphaB);
        quads++;
    }
    private void vertex(double x, double y, double z, int color, double alpha) {
        // Colour is packed as 0xRRGGBB; alpha is clamped to the range 0 to 1 and scaled to 0 to
        // 255.
        out.addVertex(pose, (float) (x - eyeX), (float) (y - eyeY), (float) (z - eyeZ))
            .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, (int) (Math.clamp(alpha, 0.0D, 1.0D) * 255.0D));
    }
    /**
     * Blends each channel linearly and truncates it, so mix(0x000000, 0xFFFFFF, .5) gives
     * 0x7F7F7F.
     */
    public static int mix(int a, int b, double amount) {
        amount = Math.clamp(amount, 0.0D, 1.0D);
        double inverse = 1.0D - amount;
        return (int) ((a >> 16 & 255) * inverse + (b >> 16 & 255) * amount) << 16
            | (int) ((a >> 8 & 255) * inverse + (b >> 8 & 255) * amount) << 8
            | (int) ((a & 255) * inverse + (b & 255) * amount);
    }
    public void glow(double ax, double ay, double az, double bx, double by, double bz,
                     double wa, double wb, int color, double aa, double ab, boolean reduced) {
        // A faint wide halo, a core stroke and a pale inner highlight; reduced detail keeps only the core.
        if (!reduced) stroke(ax, ay, az, bx, by, bz, wa * 5.0D, wb * 5.0D, color, aa * .12D, ab * .12D);
        stroke(ax, ay, az, bx, by, bz, wa * 1.7D, wb * 1.7D, color, aa * .75D, ab * .75D);
        if (!reduced) stroke(ax, ay, az, bx, by, bz, wa * .48D, wb * .48D, mix(color, 0xE7F4DD, .65D), aa * .85D, ab * .85D);
    }
    public void wisp(double x, double y, double z, double radius, double height, double angle,
                     double speed, double time, double seed, int color, double opacity, boolean reduced) {
        // The period is 140 plus 13 times the seed modulo 5, so each wisp cycles every 140 to 205
        // ticks.
        int steps = reduced ? 7 : 14; double period = 140.0D + seed % 5.0D * 13.0D;
        // The sin² term makes each wisp fade in and out once per period; near-zero phases skip all
        // drawing.
        double phase = fract((time + seed * 19.0D) / period), fade = Math.pow(Math.sin(phase * Math.PI), 2.0D) * opacity;
        if (fade < .008D) return;
        for (int j = 0; j < steps; j++) {
            // The trail reaches 15 ticks into the past, and its width and alpha taper towards the
            // tail.
            double u = (double) j / steps, v = (double) (j + 1) / steps, ta = time - u * 15.0D, tb = time - v * 15.0D;
            double a = angle + ta * speed + .09D * Math.sin(ta * .023D + seed), b = angle + tb * speed + .09D * Math.sin(tb * .023D + seed);
            double ra = radius + .15D * Math.sin(ta * .031D + seed * 2.0D), rb = radius + .15D * Math.sin(tb * .031D + seed * 2.0D);
            double ya = y + height * Math.sin(ta * .018D + seed) + .1D * Math.sin(ta * .047D + seed);
            double yb = y + height * Math.sin(tb * .018D + seed) + .1D * Math.sin(tb * .047D + seed);
            glow(x + Math.cos(a) * ra, ya, z + Math.sin(a) * ra, x + Math.cos(b) * rb, yb, z + Math.sin(b) * rb,
                .036D * (1.0D - u) + .003D, .036D * (1.0D - v) + .003D, color, fade * (1.0D - u), fade * (1.0D - v), reduced);
        }
    }
    public void arc(double x, double y, double z, double radius, double start, double sweep, double wave,
                    double time, int color, double alpha, boolean reduced) {
        int steps = reduced ? 14 : 28;
        for (int j = 0; j < steps; j++) {
            double u = (double) j / steps, v = (double) (j + 1) / steps, a = start + sweep * u, b = start + sweep * v;
            // sin(πu) brings alpha to zero at both ends of the arc, and the height wobbles by
            // wave.
            double aa = Math.sin(Math.PI * u) * alpha, ab = Math.sin(Math.PI * v) * alpha;
            glow(x + radius * Math.cos(a), y + Math.sin(a * 2.0D + time) * wave, z + radius * Math.sin(a),
                x + radius * Math.cos(b), y + Math.sin(b * 2.0D + time) * wave, z + radius * Math.sin(b), .019D, .019D, color, aa, ab, reduced);
        }
    }
    /**
     * Works for negatives too: fract(-0.25) is 0.75.
     */
    public static double fract(double n) { return n - Math.floor(n); }
}
