// Stand-in for Minecraft's CubeDefinition (net.minecraft.client.model.geom.builders): one box of a part before baking.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
    private final String comment;
    private final float originX, originY, originZ;
    private final float dimX, dimY, dimZ;
    private final CubeDeformation grow;
    private final boolean mirror;
    private final int texU, texV;
    private final float texScaleU, texScaleV;

    CubeDefinition(String comment, int texU, int texV, float originX, float originY, float originZ, float dimX, float dimY, float dimZ,
            CubeDeformation grow, boolean mirror, float texScaleU, float texScaleV) {
        this.comment = comment;
        this.texU = texU;
        this.texV = texV;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.dimX = dimX;
        this.dimY = dimY;
        this.dimZ = dimZ;
        this.grow = grow;
        this.mirror = mirror;
        this.texScaleU = texScaleU;
        this.texScaleV = texScaleV;
    }

    public String comment() { return comment; }
    public float texScaleU() { return texScaleU; }
    public float texScaleV() { return texScaleV; }

    public ModelPart.Cube bake(int texWidth, int texHeight) {
        // texWidth, texHeight and the texture scales are ignored because the baked cube keeps no
        // UVs, whereas Minecraft uses them to build its textured faces.
        return new ModelPart.Cube(texU, texV, originX, originY, originZ, dimX, dimY, dimZ, grow.growX, grow.growY, grow.growZ, mirror);
    }
}
