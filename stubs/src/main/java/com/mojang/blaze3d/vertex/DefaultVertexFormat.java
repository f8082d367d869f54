// Stand-in for Blaze3D's DefaultVertexFormat (com.mojang.blaze3d.vertex): the common formats as named constants.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Holds only a few of Blaze3D's formats, each listing its elements as plain names rather than
 * VertexFormatElement objects.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("position", List.of("Position"));
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", List.of("Position", "Color"));
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex", List.of("Position", "UV0"));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", List.of("Position", "UV0", "Color"));
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap", List.of("Position", "Color", "UV0", "UV2"));
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    public static final VertexFormat BLOCK = new VertexFormat("block", List.of("Position", "Color", "UV0", "UV2", "Normal"));

    private DefaultVertexFormat() {}
}
