// Stand-in for Minecraft's CubeListBuilder (net.minecraft.client.model.geom.builders): collects box definitions for a part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        xTexOffs = u;
        yTexOffs = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    private CubeListBuilder add(String comment, float x, float y, float z, float w, float h, float d, CubeDeformation grow,
            boolean mirror, float scaleU, float scaleV) {
        cubes.add(new CubeDefinition(comment, xTexOffs, yTexOffs, x, y, z, w, h, d, grow, mirror, scaleU, scaleV));
        return this;
    }

    public CubeListBuilder addBox(String comment, float x, float y, float z, int w, int h, int d, CubeDeformation grow, int u, int v) {
        texOffs(u, v);
        return add(comment, x, y, z, w, h, d, grow, mirror, 1.0F, 1.0F);
    }

    public CubeListBuilder addBox(String comment, float x, float y, float z, float w, float h, float d) {
        return add(comment, x, y, z, w, h, d, CubeDeformation.NONE, mirror, 1.0F, 1.0F);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return add(null, x, y, z, w, h, d, CubeDeformation.NONE, mirror, 1.0F, 1.0F);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, boolean mirror) {
        return add(null, x, y, z, w, h, d, CubeDeformation.NONE, mirror, 1.0F, 1.0F);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        return add(null, x, y, z, w, h, d, grow, mirror, 1.0F, 1.0F);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow, float scaleU, float scaleV) {
        return add(null, x, y, z, w, h, d, grow, mirror, scaleU, scaleV);
    }

    public List<CubeDefinition> getCubes() {
        return List.copyOf(cubes);
    }
}
