/*
 * Builds the palm and fist hand meshes once, when the class loads, for a renderer that reads the
 * public records. Each `solid` call turns a 2D outline into a bevelled slab. The rim sits at
 * mid-depth, with inset copies at the front and back depths. The caps come from ear-clipping the
 * front inset, and quad bands join the rim to each inset. Every face's shade is scaled by a fixed
 * directional light. Each `stroke` call adds a polyline at a fixed z. `tint` mixes an RGB colour
 * with brightness and white for drawing.
 */
package com.altarel.eternalcultivation.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silhouettes of the palm and fist technique hands, expressed as extruded, bevelled slabs
 * plus crease and outline strokes.
 */
public final class TechniqueHandMesh {
    /**
     * A plain 3D vector; `unit` divides by the length, so a zero vector yields NaN components.
     */
    public record Point(double x, double y, double z) {
        public Point minus(Point p) { return new Point(x - p.x, y - p.y, z - p.z); }
        public Point cross(Point p) {
            return new Point(
                    y * p.z - z * p.y, z * p.x - x * p.z, x * p.y - y * p.x);
        }
        public double dot(Point p) { return x * p.x + y * p.y + z * p.z; }
        public Point unit() { double n = Math.sqrt(dot(this)); return new Point(x / n, y / n, z / n); }
    }

    /** One planar panel, wound so (b - a) x (c - a) points outward. */
    public record Face(Point a, Point b, Point c, Point d, double shade) {
        /**
         * Recomputed from a, b and c only; d never affects the direction, so a triangle stored
         * with d equal to c gives the same normal.
         */
        public Point normal() { return b.minus(a).cross(c.minus(a)).unit(); }
    }

    /**
     * The `side` value is 1 for strokes drawn in front, -1 for strokes behind, and for slab
     * outlines 1 when the slab's back is above z 0, else 0. The `outline` flag marks the closed
     * rim loops made by `solid`.
     */
    public record Stroke(List<Point> points, int side, boolean outline) {}
    public record Mesh(List<Face> faces, List<Stroke> strokes) {}

    /**
     * Both meshes are built during class initialisation, so an outline that `triangulate` cannot
     * clip fails class loading with the IllegalStateException as its cause.
     */
    public static final Mesh PALM = palm();
    public static final Mesh FIST = fist();

    private TechniqueHandMesh() {}

    private static Mesh palm() {
        Builder b = new Builder();
        // The palm slab spans z -0.16 to 0.17 with bevel 0.035, so its rim lies at z 0.005.
        b.solid(new double[][]{
                {-0.36, -1.00}, {-0.40, -0.72}, {-0.66, -0.46}, {-0.80, -0.15}, {-0.83, 0.22},
                {-0.91, 0.98}, {-0.87, 1.10}, {-0.74, 1.13}, {-0.65, 1.04}, {-0.59, 0.50},
                {-0.50, 0.53}, {-0.54, 1.43}, {-0.50, 1.56}, {-0.36, 1.60}, {-0.25, 1.53},
                {-0.22, 1.39}, {-0.20, 0.62}, {-0.12, 0.64}, {-0.09, 1.64}, {-0.01, 1.77},
                {0.13, 1.78}, {0.23, 1.67}, {0.22, 0.65}, {0.32, 0.58}, {0.38, 1.39},
                {0.45, 1.51}, {0.59, 1.49}, {0.66, 1.38}, {0.57, 0.41}, {0.60, 0.20},
                {0.72, 0.13}, {0.96, 0.53}, {1.10, 0.61}, {1.24, 0.55}, {1.29, 0.39},
                {1.21, 0.21}, {1.03, -0.13}, {0.83, -0.43}, {0.58, -0.65}, {0.42, -0.77},
                {0.38, -1.00}
        }, -0.16, 0.17, 0.035);
        // z 0.185 is just past the front cap at 0.17, and -0.175 below is just past the back cap
        // at -0.16, so the creases sit outside the slab surface.
        b.stroke(1, 0.185, -0.65, 0.21, -0.36, 0.32, -0.06, 0.28, 0.21, 0.18, 0.43, 0.07);
        b.stroke(1, 0.185, -0.59, -0.12, -0.28, 0.02, 0.02, 0.01, 0.27, -0.09);
        b.stroke(1, 0.185, 0.54, 0.03, 0.35, -0.12, 0.29, -0.32, 0.35, -0.52);
        b.stroke(1, 0.185, -0.21, -0.73, -0.19, -0.45, -0.12, -0.23);
        b.stroke(1, 0.185, -0.30, -0.83, 0.01, -0.79, 0.30, -0.82);
        b.stroke(1, 0.185, -0.81, 0.74, -0.72, 0.72);
        b.stroke(1, 0.185, -0.46, 1.03, -0.29, 1.02);
        b.stroke(1, 0.185, -0.04, 1.14, 0.15, 1.14);
        b.stroke(1, 0.185, 0.41, 0.98, 0.56, 1.00);
        b.stroke(1, 0.185, 0.91, 0.22, 1.05, 0.30);
        b.stroke(-1, -0.175, -0.66, 0.36, -0.45, -0.10, -0.25, -0.64);
        b.stroke(-1, -0.175, -0.34, 0.48, -0.20, -0.08, -0.09, -0.64);
        b.stroke(-1, -0.175, 0.05, 0.51, 0.05, -0.07, 0.09, -0.65);
        b.stroke(-1, -0.175, 0.42, 0.37, 0.30, -0.09, 0.24, -0.59);
        b.stroke(-1, -0.175, 0.71, -0.19, 0.62, -0.39, 0.44, -0.57);
        return b.build();
    }

    private static Mesh fist() {
        Builder b = new Builder();
        // The fist body spans z -0.43 to 0.24; its outline stroke gets side 0 because its back is
        // negative.
        b.solid(new double[][]{
                {-0.42, -0.94}, {-0.44, -0.48}, {-0.73, -0.25}, {-0.85, 0.18}, {-0.86, 0.65},
                {-0.80, 0.79}, {-0.68, 0.86}, {-0.51, 0.87}, {-0.39, 0.80}, {-0.28, 0.91},
                {-0.12, 0.94}, {0.06, 0.91}, {0.16, 0.82}, {0.28, 0.89}, {0.46, 0.85},
                {0.56, 0.75}, {0.68, 0.73}, {0.82, 0.64}, {0.86, 0.48}, {0.83, 0.03},
                {0.72, -0.28}, {0.47, -0.50}, {0.45, -0.94}
        }, -0.43, 0.24, 0.055);
        // A second slab from z 0.25 to 0.40 sits in front of the body's front face; its back is
        // positive, so its outline stroke gets side 1.
        b.solid(new double[][]{
                {0.78, 0.27}, {0.94, 0.12}, {0.98, -0.08}, {0.88, -0.27}, {0.59, -0.38},
                {0.29, -0.28}, {0.02, -0.15}, {-0.29, 0.02}, {-0.37, 0.16}, {-0.29, 0.31},
                {-0.13, 0.38}, {0.03, 0.33}, {0.33, 0.19}, {0.59, 0.18}
        }, 0.25, 0.40, 0.035);
        // These depths hug their slabs: 0.255 is past the body front (0.24), 0.415 is past the
        // second slab (0.40), and -0.445 is behind the body back (-0.43).
        b.stroke(1, 0.255, -0.41, 0.73, -0.42, 0.47, -0.38, 0.30);
        b.stroke(1, 0.255, 0.13, 0.74, 0.10, 0.52, 0.06, 0.42);
        b.stroke(1, 0.255, 0.52, 0.65, 0.53, 0.47, 0.46, 0.33);
        b.stroke(1, 0.255, -0.76, 0.29, -0.66, 0.20, -0.51, 0.20);
        b.stroke(1, 0.415, -0.22, 0.12, -0.12, 0.21, -0.01, 0.18, 0.07, 0.07);
        b.stroke(1, 0.415, 0.52, -0.09, 0.59, -0.23);
        b.stroke(1, 0.255, -0.32, -0.61, -0.02, -0.55, 0.32, -0.61);
        b.stroke(-1, -0.445, -0.42, 0.63, -0.40, 0.17, -0.23, -0.38);
        b.stroke(-1, -0.445, 0.10, 0.69, 0.03, 0.14, 0.05, -0.37);
        b.stroke(-1, -0.445, 0.52, 0.57, 0.39, 0.05, 0.26, -0.34);
        b.stroke(-1, -0.445, -0.30, -0.62, 0.02, -0.56, 0.33, -0.61);
        return b.build();
    }

    /**
     * Alpha bits are dropped. For example, 0x804020 with brightness 1 and white 0.5 gives
     * r=128*0.5+127.5=191, g=159 and b=143 after truncation.
     */
    public static int tint(int color, double brightness, double white) {
        int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        r = (int) Math.clamp(r * brightness * (1.0 - white) + 255 * white, 0, 255);
        g = (int) Math.clamp(g * brightness * (1.0 - white) + 255 * white, 0, 255);
        b = (int) Math.clamp(b * brightness * (1.0 - white) + 255 * white, 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    static final class Builder {
        final List<Face> faces = new ArrayList<>();
        final List<Stroke> strokes = new ArrayList<>();

        /**
         * The outline is forced counter-clockwise, which both `inset` (left offset moves inward)
         * and `triangulate` (positive cross means convex) rely on.
         */
        void solid(double[][] coordinates, double back, double front, double bevel) {
            List<Point> rim = new ArrayList<>();
            for (double[] xy : coordinates) {
                rim.add(new Point(xy[0], xy[1], (back + front) * 0.5));
            }
            if (area(rim) < 0.0) {
                Collections.reverse(rim);
            }
            List<Point> insetFront = inset(rim, bevel, front);
            List<Point> insetBack = inset(rim, bevel, back);
            // Triangle indices from the front inset are reused for the back, since both insets
            // share the same 2D shape. The back order is reversed so its normals face -z.
            List<int[]> cap = triangulate(insetFront);
            for (int[] t : cap) {
                // A triangle is stored as a four-corner Face by repeating the last corner. The
                // base shades are 0.78 for the front cap, 0.64 for the back cap, 1.20 for the
                // front bevel and 0.93 for the back bevel.
                face(insetFront.get(t[0]), insetFront.get(t[1]), insetFront.get(t[2]), insetFront.get(t[2]), 0.78);
                face(insetBack.get(t[2]), insetBack.get(t[1]), insetBack.get(t[0]), insetBack.get(t[0]), 0.64);
            }
            for (int i = 0; i < rim.size(); i++) {
                int j = (i + 1) % rim.size();
                face(rim.get(i), rim.get(j), insetFront.get(j), insetFront.get(i), 1.20);
                face(insetBack.get(i), insetBack.get(j), rim.get(j), rim.get(i), 0.93);
            }
            // The first point is repeated so the outline stroke closes on itself.
            List<Point> closed = new ArrayList<>(rim);
            closed.add(rim.getFirst());
            strokes.add(new Stroke(List.copyOf(closed), back > 0.0 ? 1 : 0, true));
        }

        void face(Point a, Point b, Point c, Point d, double shade) {
            Point normal = b.minus(a).cross(c.minus(a)).unit();
            // The factor ranges from 0.83 to 1.0. A face whose normal matches the normalised light
            // direction gets 1.0, and any face turned away from it gets 0.83.
            double light = 0.83 + 0.17 * Math.max(0.0, normal.dot(new Point(-0.40, 0.65, 0.65).unit()));
            faces.add(new Face(a, b, c, d, shade * light));
        }

        /**
         * Arguments are x,y pairs; an odd count throws ArrayIndexOutOfBoundsException at `xy[i +
         * 1]`.
         */
        void stroke(int side, double z, double... xy) {
            List<Point> line = new ArrayList<>();
            for (int i = 0; i < xy.length; i += 2) {
                line.add(new Point(xy[i], xy[i + 1], z));
            }
            strokes.add(new Stroke(List.copyOf(line), side, false));
        }

        /**
         * The builder's lists are copied, so a Mesh stays unchanged if the builder keeps being
         * used.
         */
        Mesh build() { return new Mesh(List.copyOf(faces), List.copyOf(strokes)); }
    }

    private static List<Point> inset(List<Point> rim, double distance, double z) {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < rim.size(); i++) {
            Point p = rim.get(i);
            // The offset point is shifted toward the inside of the rim. Its offset is
            // |e1+e2|·d/(1+e1·e2), which equals d divided by the cosine of half the turn, keeping
            // the inset edges parallel at distance d. On a straight run, e1=e2 gives 2d/2=d. The
            // 0.35 floor applies once 1+e1·e2 falls below 0.35, i.e. on turns sharper than about
            // 130°.
            Point before = rim.get((i + rim.size() - 1) % rim.size());
            Point after = rim.get((i + 1) % rim.size());
            Point e1 = p.minus(before).unit();
            Point e2 = after.minus(p).unit();
            // offset along the corner bisector; the clamped denominator bounds the offset at sharp corners
            double denominator = Math.max(0.35, 1.0 + e1.dot(e2));
            points.add(new Point(p.x - (e1.y + e2.y) * distance / denominator,
                    p.y + (e1.x + e2.x) * distance / denominator, z));
        }
        return points;
    }

    /**
     * This is the shoelace formula, positive for counter-clockwise order. For example,
     * (0,0),(1,0),(1,1),(0,1) gives 1.
     */
    private static double area(List<Point> points) {
        double area = 0.0;
        for (int i = 0; i < points.size(); i++) {
            Point a = points.get(i), b = points.get((i + 1) % points.size());
            area += a.x * b.y - a.y * b.x;
        }
        return area * 0.5;
    }

    /**
     * Twice the signed area of a, b, c; it is positive when c lies left of a→b.
     */
    private static double cross2(Point a, Point b, Point c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /**
     * Ear clipping on a counter-clockwise polygon. A vertex is skipped if its corner is reflex or
     * nearly collinear, or if any other remaining vertex lies inside or on its triangle. Each clip
     * removes the ear tip, and the scan restarts. Input with fewer than three points throws on
     * `get(2)`.
     */
    private static List<int[]> triangulate(List<Point> points) {
        List<Integer> remaining = new ArrayList<>();
        List<int[]> triangles = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            remaining.add(i);
        }
        while (remaining.size() > 3) {
            boolean clipped = false;
            for (int i = 0; i < remaining.size(); i++) {
                int a = remaining.get((i + remaining.size() - 1) % remaining.size());
                int b = remaining.get(i), c = remaining.get((i + 1) % remaining.size());
                if (cross2(points.get(a), points.get(b), points.get(c)) <= 1.0e-10) {
                    continue;
                }
                boolean occupied = false;
                for (int p : remaining) {
                    if (p == a || p == b || p == c) {
                        continue;
                    }
                    if (cross2(points.get(a), points.get(b), points.get(p)) >= -1.0e-10
                            && cross2(points.get(b), points.get(c), points.get(p)) >= -1.0e-10
                            && cross2(points.get(c), points.get(a), points.get(p)) >= -1.0e-10) {
                        occupied = true;
                        break;
                    }
                }
                if (!occupied) {
                    triangles.add(new int[]{a, b, c});
                    remaining.remove(i);
                    clipped = true;
                    break;
                }
            }
            // A full pass with no clippable ear means the outline cannot be split this way, so
            // building stops.
            if (!clipped) {
                throw new IllegalStateException("Self-intersecting hand outline");
            }
        }
        triangles.add(new int[]{remaining.get(0), remaining.get(1), remaining.get(2)});
        return triangles;
    }
}
