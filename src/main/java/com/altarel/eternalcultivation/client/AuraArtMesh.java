/*
 * Builds camera-relative textured quads for aura effects, one atlas tile per quad, into up to
 * three vertex consumers. Simple shapes (floor squares, camera-facing billboards, arcs) and
 * animated procedural ones (waving sheets, a coiling dragon) are turned into four-vertex quads
 * that go through vertex(). materialQuad instead writes caller-built corner arrays with face
 * shading. All builders share one quads counter, and once it reaches MAX_QUADS every builder stops
 * emitting.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class AuraArtMesh {
    /**
     * Tile indices into a 4-by-2 atlas: index % 4 picks the column and index / 4 the row. FLAME
     * and WATER also change how sheet() moves.
     */
    public static final int PETAL = 0;
    public static final int FLAME = 1;
    public static final int CLOUD = 2;
    public static final int LOTUS_SEAL = 3;
    public static final int DEMON_SEAL = 4;
    public static final int DRAGON_HEAD = 5;
    public static final int SCALES = 6;
    public static final int WATER = 7;
    /**
     * Each builder checks full() before starting a quad, so the count never exceeds this cap.
     */
    public static final int MAX_QUADS = 8192;

    /**
     * out receives the vertex() quads, materials receives materialQuad tiles below 8, and details
     * receives tiles 8 and up; the shorter constructors reuse one consumer for several roles.
     */
    private final VertexConsumer out, materials, details;
    private final Matrix4f pose;
    /**
     * Vertices are shifted by the eye in double precision before the float cast, and pose is
     * pre-translated by the same amount, so large world coordinates keep precision while the net
     * position is unchanged.
     */
    private final double eyeX, eyeY, eyeZ;
    private int quads;

    public AuraArtMesh(VertexConsumer out, Matrix4f pose, double eyeX, double eyeY, double eyeZ) {
        this(out, out, pose, eyeX, eyeY, eyeZ);
    }

    public AuraArtMesh(VertexConsumer out, VertexConsumer materials, Matrix4f pose, double eyeX, double eyeY, double eyeZ) {
        this(out, materials, materials, pose, eyeX, eyeY, eyeZ);
    }

    public AuraArtMesh(VertexConsumer out, VertexConsumer materials, VertexConsumer details, Matrix4f pose, double eyeX, double eyeY, double eyeZ) {
        this.out = out;
        this.materials = materials;
        this.details = details;
        this.pose = new Matrix4f(pose).translate((float) eyeX, (float) eyeY, (float) eyeZ);
        this.eyeX = eyeX;
        this.eyeY = eyeY;
        this.eyeZ = eyeZ;
    }

    public int quads() { return quads; }
    public boolean full() { return quads >= MAX_QUADS; }

    /**
     * Axis-aligned UV rectangle: the corners get (u,v), (uu,v), (uu,vv), (u,vv), matching the
     * order of the four points in p.
     */
    public void materialQuad(int tile, int color, double alpha,
                             double[] p, double u, double v, double uu, double vv, boolean emissive) {
        materialQuad(tile, color, alpha, p, u, v, uu, v, uu, vv, u, vv, emissive);
    }

    public void materialQuad(int tile, int color, double alpha, double[] p, double[] uv, boolean emissive) {
        materialQuad(tile, color, alpha, p, uv[0], uv[1], uv[2], uv[3], uv[4], uv[5], uv[6], uv[7], emissive);
    }

    /**
     * p holds 12 values, x,y,z for each of four corners; the normal is the cross product of the
     * edges from corner 0 to corner 1 and from corner 0 to corner 3.
     */
    private void materialQuad(int tile, int color, double alpha, double[] p, double u0, double v0, double u1, double v1,
                              double u2, double v2, double u3, double v3, boolean emissive) {
        // An alpha below 0.003 gives at most 0.003 * 255 = 0.765, which truncates to 0, so the
        // invisible quad is skipped.
        if (full() || alpha < 0.003) return;
        double ux = p[3] - p[0], uy = p[4] - p[1], uz = p[5] - p[2];
        double vx = p[9] - p[0], vy = p[10] - p[1], vz = p[11] - p[2];
        double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Simple directional shading from the face normal; emissive faces stay at full brightness.
        double light = emissive ? 1 : len < 1e-10 ? 0.8 : 0.64 + 0.36 * Math.abs((nx * -0.32 + ny * 0.85 + nz * -0.41) / len);
        // Light scales only RGB, never alpha: an upward face with normal (0,1,0) gets 0.64 + 0.36
        // * 0.85 = 0.946, and a degenerate quad with a zero-length normal gets a flat 0.8.
        int r = (int) (((color >> 16) & 255) * light), g = (int) (((color >> 8) & 255) * light), b = (int) ((color & 255) * light);
        // UVs map into a 4-by-2 grid with a 0.006 inset and a 0.988 span to stay inside the cell.
        // For example, tile 9 with tu 0.5 goes to details, column 1, giving (1 + 0.006 + 0.494) /
        // 4 = 0.375.
        for (int i = 0; i < 4; i++) {
            double tu = switch (i) { case 0 -> u0; case 1 -> u1; case 2 -> u2; default -> u3; };
            double tv = switch (i) { case 0 -> v0; case 1 -> v1; case 2 -> v2; default -> v3; };
            (tile >= 8 ? details : materials).addVertex(pose, (float) (p[i * 3] - eyeX), (float) (p[i * 3 + 1] - eyeY), (float) (p[i * 3 + 2] - eyeZ))
                    .setUv((float) ((tile % 4 + 0.006 + Math.clamp(tu, 0, 1) * 0.988) / 4), (float) ((tile % 8 / 4 + 0.006 + Math.clamp(tv, 0, 1) * 0.988) / 2))
                    .setColor(r, g, b, (int) (Math.clamp(alpha, 0, 1) * 255));
        }
        quads++;
    }

    /**
     * Maps into a 2048-by-1024-pixel atlas of 512-pixel cells, inset 2.5 pixels with a 507-pixel
     * span; tile 5 at u = 0 gives 514.5 / 2048 ≈ 0.2512. Colour is written unshaded.
     */
    private void vertex(int tile, double x, double y, double z, double u, double v, int color, double alpha) {
        float tu = (float) ((tile % 4 * 512 + 2.5 + Math.clamp(u, 0, 1) * 507) / 2048);
        float tv = (float) ((tile / 4 * 512 + 2.5 + Math.clamp(v, 0, 1) * 507) / 1024);
        out.addVertex(pose, (float) (x - eyeX), (float) (y - eyeY), (float) (z - eyeZ))
                .setUv(tu, tv)
                .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, (int) (Math.clamp(alpha, 0, 1) * 255));
    }

    public void quad(int tile, int color, double alpha,
                     double ax, double ay, double az, double au, double av,
                     double bx, double by, double bz, double bu, double bv,
                     double cx, double cy, double cz, double cu, double cv,
                     double dx, double dy, double dz, double du, double dv) {
        if (full() || alpha < 0.003) return;
        vertex(tile, ax, ay, az, au, av, color, alpha);
        vertex(tile, bx, by, bz, bu, bv, color, alpha);
        vertex(tile, cx, cy, cz, cu, cv, color, alpha);
        vertex(tile, dx, dy, dz, du, dv, color, alpha);
        quads++;
    }

    /**
     * Horizontal square at height y with half-side radius, rotated by angle about the vertical
     * axis; at angle 0 the corners are at x ± radius, z ± radius.
     */
    public void floor(int tile, double x, double y, double z, double radius, double angle, double alpha, int tint) {
        double a = Math.cos(angle) * radius, b = Math.sin(angle) * radius;
        quad(tile, tint, alpha, x - a + b, y, z - b - a, 0, 0, x + a + b, y, z + b - a, 1, 0,
                x + a - b, y, z + b + a, 1, 1, x - a - b, y, z - b + a, 0, 1);
    }

    /**
     * Faces the eye by turning about the vertical axis only, so it never tilts up or down; roll
     * then rotates the width and height vectors within that plane. With the eye straight along +z,
     * the angle is 0 and the width runs along +x.
     */
    public void billboard(int tile, double x, double y, double z, double width, double height, double roll, double alpha, int tint) {
        double angle = Math.atan2(eyeX - x, eyeZ - z);
        double rx = Math.cos(angle), rz = -Math.sin(angle), c = Math.cos(roll), s = Math.sin(roll);
        double wx = rx * c * width * 0.5, wz = rz * c * width * 0.5, wy = s * width * 0.5;
        double hx = -rx * s * height * 0.5, hz = -rz * s * height * 0.5, hy = c * height * 0.5;
        quad(tile, tint, alpha, x - wx + hx, y - wy + hy, z - wz + hz, 0, 0,
                x + wx + hx, y + wy + hy, z + wz + hz, 1, 0,
                x + wx - hx, y + wy - hy, z + wz - hz, 1, 1,
                x - wx - hx, y - wy - hy, z - wz - hz, 0, 1);
    }

    /**
     * Splits the sheet into a 12-by-4 grid (48 quads), or 6 by 2 when reduced. Because each vertex
     * is a pure function of its u,v, neighbouring cells share edges. It writes vertices directly,
     * so it counts quads and checks full() itself.
     */
    public void sheet(int tile, double x, double y, double z, double width, double height, double yaw, double lean,
                    double time, double phase, double alpha, int tint, boolean reduced) {
        if (full() || alpha < 0.003) return;
        int rows = reduced ? 6 : 12, cols = reduced ? 2 : 4;
        double c = Math.cos(yaw), s = Math.sin(yaw);
        for (int row = 0; row < rows && !full(); row++) for (int col = 0; col < cols && !full(); col++) {
            double u = (double) col / cols, v = (double) row / rows, uu = (double) (col + 1) / cols, vv = (double) (row + 1) / rows;
            sheetVertex(tile, x, y, z, width, height, c, s, lean, time, phase, u, v, tint, alpha);
            sheetVertex(tile, x, y, z, width, height, c, s, lean, time, phase, uu, v, tint, alpha);
            sheetVertex(tile, x, y, z, width, height, c, s, lean, time, phase, uu, vv, tint, alpha);
            sheetVertex(tile, x, y, z, width, height, c, s, lean, time, phase, u, vv, tint, alpha);
            quads++;
        }
    }

    private void sheetVertex(int tile, double x, double y, double z, double w, double h, double c, double s,
                             double lean, double time, double phase, double u, double v, int tint, double alpha) {
        // t runs from 0 at the bottom edge (v = 1) to 1 at the top, and a centres u on -0.5..0.5.
        // WATER has the fastest wave speed (0.075) and FLAME the widest sway (0.2).
        double t = 1 - v, a = u - 0.5, flow = tile == FLAME ? 0.055 : tile == WATER ? 0.075 : 0.025;
        double flex = Math.sin(time * flow - t * 5 + phase);
        double amount = tile == FLAME ? 0.2 : tile == WATER ? 0.055 : 0.065;
        double px = a * w * (1 + 0.05 * Math.sin(time * 0.02 + phase + t * 2)) + flex * t * amount;
        // The bulge sin(πt) * (1 - 4a²) is zero along all four edges, and lean * t² bends the top
        // away from the anchored base, where t = 0 zeroes both sway and depth.
        double depth = lean * t * t + ((0.1 + 0.07 * Math.sin(time * 0.022 + phase)) * Math.sin(t * Math.PI) * (1 - 4 * a * a));
        double yy = y + t * h + 0.04 * Math.sin(time * 0.035 + u * 4 + phase) * Math.sin(Math.PI * t);
        double vv = v + (tile == WATER ? 0.025 * Math.sin(time * 0.11 + t * 10) * Math.sin(Math.PI * t) : 0);
        vertex(tile, x + c * px - s * depth, yy, z + s * px + c * depth, u, vv, tint, alpha);
    }

    /**
     * Arc of the circle of given radius from start through start + sweep, built from 36 quads (18
     * when reduced), with the height waving twice per turn. The half-width follows sin(πt), so the
     * ribbon tapers to zero at both ends.
     */
    public void ribbon(int tile, double x, double y, double z, double radius, double start, double sweep,
                       double width, double wave, double time, double alpha, int tint, boolean reduced) {
        int steps = reduced ? 18 : 36;
        for (int i = 0; i < steps; i++) {
            double t = (double) i / steps, u = (double) (i + 1) / steps, a = start + t * sweep, b = start + u * sweep;
            double ax = x + Math.cos(a) * radius, az = z + Math.sin(a) * radius;
            double ay = y + wave * Math.sin(a * 2 - time * 0.035);
            double bx = x + Math.cos(b) * radius, bz = z + Math.sin(b) * radius;
            double by = y + wave * Math.sin(b * 2 - time * 0.035);
            double wa = width * Math.sin(Math.PI * t), wb = width * Math.sin(Math.PI * u);
            quad(tile, tint, alpha, ax, ay - wa, az, 0, 1 - t, bx, by - wb, bz, 0, 1 - u,
                    bx, by + wb, bz, 1, 1 - u, ax, ay + wa, az, 1, 1 - t);
        }
    }

    /**
     * A tube of segments × sides quads follows a rising helix of 1.075 turns that rotates 0.010
     * rad per time unit, followed by a head quad and, unless reduced, flame billboards. At full
     * detail this is 72 * 8 + 1 + 12 = 589 quads.
     */
    public void dragon(double x, double y, double z, double scale, double time, double phase,
                       double alpha, boolean reduced) {
        int segments = reduced ? 36 : 72, sides = reduced ? 5 : 8;
        double start = time * 0.010 + phase, sweep = 2 * Math.PI * 1.075;
        for (int i = 0; i < segments && !full(); i++) for (int side = 0; side < sides && !full(); side++) {
            double t = (double) i / segments, u = (double) (i + 1) / segments;
            double a = side * Math.PI * 2 / sides, b = (side + 1) * Math.PI * 2 / sides;
            // The scale texture repeats every segments / 12 segments (6, or 3 when reduced),
            // giving 12 repeats along the body, and stays within 0.080..0.920 of the tile.
            int cycle = segments / 12;
            double u0 = 0.080 + 0.840 * (i % cycle) / cycle;
            double u1 = 0.080 + 0.840 * (i % cycle + 1) / cycle;
            dragonVertex(x, y, z, scale, start, sweep, time, t, a, u0, 0.080 + side * 0.840 / sides, alpha);
            dragonVertex(x, y, z, scale, start, sweep, time, u, a, u1, 0.080 + side * 0.840 / sides, alpha);
            dragonVertex(x, y, z, scale, start, sweep, time, u, b, u1, 0.080 + (side + 1) * 0.840 / sides, alpha);
            dragonVertex(x, y, z, scale, start, sweep, time, t, b, u0, 0.080 + (side + 1) * 0.840 / sides, alpha);
            quads++;
        }

        // Uses the dragonVertex centreline at t = 1 (height 0.30 + 2.25 = 2.55 scales) so the head
        // joins the body, then moves it 0.38 scales forward along the tangent (-sin a, cos a).
        double a = start + sweep, r = scale * (1.15 + 0.12 * Math.sin(time * 0.025 + 5));
        double hx = x + Math.cos(a) * r, hy = y + scale * 2.55 + Math.sin(time * 0.025 + 6) * scale * 0.14, hz = z + Math.sin(a) * r;
        double tx = -Math.sin(a), tz = Math.cos(a), centerX = hx + tx * scale * 0.38, centerZ = hz + tz * scale * 0.38;
        double half = scale * 0.625, headY = hy + scale * 0.120, halfHeight = scale * 0.415;
        quad(DRAGON_HEAD, 0xffffff, alpha, centerX - tx * half, headY + halfHeight, centerZ - tz * half, 0, 0,
                centerX + tx * half, headY + halfHeight, centerZ + tz * half, 1, 0,
                centerX + tx * half, headY - halfHeight, centerZ + tz * half, 1, 1,
                centerX - tx * half, headY - halfHeight, centerZ - tz * half, 0, 1);
        // Flames sit on the centreline at t = 2/14 through 13/14, raised by 0.22 scales.
        if (!reduced) for (int i = 2; i < 14; i++) {
            double t = i / 14.0, aa = start + sweep * t;
            double rr = scale * (1.15 + 0.12 * Math.sin(time * 0.025 + t * 5));
            double sy = y + scale * (0.30 + t * 2.25) + Math.sin(time * 0.025 + t * 6) * scale * 0.14;
            billboard(FLAME, x + Math.cos(aa) * rr, sy + scale * 0.220, z + Math.sin(aa) * rr,
                    scale * 0.22, scale * 0.48, Math.sin(aa) * 0.2, alpha * 0.8, 0xffccaa);
        }
    }

    /**
     * cross is the angle around the tube: its cosine pushes the vertex outward from the helix
     * radius and its sine lifts it. The thickness grows from 0.002 scales at the tail to 0.142 at
     * the head, and vertices with sin(cross) below -0.3 take the darker underside tint.
     */
    private void dragonVertex(double x, double y, double z, double scale, double start, double sweep,
                              double time, double t, double cross, double u, double v, double alpha) {
        double a = start + sweep * t, r = scale * (1.15 + 0.12 * Math.sin(time * 0.025 + t * 5));
        double thickness = scale * (0.002 + 0.14 * Math.sin(t * Math.PI * 0.5));
        double rad = r + Math.cos(cross) * thickness;
        double yy = y + scale * (0.30 + t * 2.25) + Math.sin(time * 0.025 + t * 6) * scale * 0.14 + Math.sin(cross) * thickness;
        int tint = Math.sin(cross) < -0.3 ? 0xd3a395 : 0xe6c0b8;
        vertex(SCALES, x + Math.cos(a) * rad, yy, z + Math.sin(a) * rad, u, v, tint, alpha * 0.9);
    }
}
