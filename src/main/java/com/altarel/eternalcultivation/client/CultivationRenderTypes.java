/*
 * Declares the render types used for cultivation effects, items and qi. The class extends
 * RenderType only to reach its protected create factory and state shards, and it is never
 * instantiated. Every type draws translucent quads with culling off and sorts on upload. They
 * differ in texture, whether they write depth, whether they test depth, and their output target.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

final class CultivationRenderTypes extends RenderType {
	/**
	 * Textured quads from the detail sheet. COLOR_DEPTH_WRITE lets these solid-looking details
	 * hide what is behind them, and PARTICLES_TARGET sends them to the particle output.
	 */
	static final RenderType AURA_DETAIL = create(
			"eternal_cultivation_aura_detail",
			DefaultVertexFormat.POSITION_TEX_COLOR,
			VertexFormat.Mode.QUADS,
			512 * 1024,
			false,
			true,
			CompositeState.builder()
					.setShaderState(new ShaderStateShard(GameRenderer::getPositionTexColorShader))
					.setTextureState(new TextureStateShard(
							ResourceLocation.fromNamespaceAndPath("eternal_cultivation",
									"textures/effect/cultivation_details.png"),
							false,
							false
					))
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setWriteMaskState(COLOR_DEPTH_WRITE)
					.setOutputState(PARTICLES_TARGET)
					.createCompositeState(false)
	);
	/**
	 * Same state as AURA_DETAIL but sampled from the materials sheet.
	 */
	static final RenderType AURA_SCULPTURE = create(
			"eternal_cultivation_aura_sculpture",
			DefaultVertexFormat.POSITION_TEX_COLOR,
			VertexFormat.Mode.QUADS,
			512 * 1024,
			false,
			true,
			CompositeState.builder()
					.setShaderState(new ShaderStateShard(GameRenderer::getPositionTexColorShader))
					.setTextureState(new TextureStateShard(
							ResourceLocation.fromNamespaceAndPath("eternal_cultivation",
									"textures/effect/cultivation_materials.png"),
							false,
							false
					))
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setWriteMaskState(COLOR_DEPTH_WRITE)
					.setOutputState(PARTICLES_TARGET)
					.createCompositeState(false)
	);
	/**
	 * Unlike the two above, the atlas texture is blurred and only color is written, so overlapping
	 * soft billboards do not hide each other through the depth buffer.
	 */
	static final RenderType AURA_ART = create(
			"eternal_cultivation_aura_art",
			DefaultVertexFormat.POSITION_TEX_COLOR,
			VertexFormat.Mode.QUADS,
			256 * 1024,
			false,
			true,
			CompositeState.builder()
					.setShaderState(new ShaderStateShard(GameRenderer::getPositionTexColorShader))
					.setTextureState(new TextureStateShard(
							ResourceLocation.fromNamespaceAndPath("eternal_cultivation",
									"textures/effect/cultivation_aura_atlas.png"),
							true,
							false
					))
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setWriteMaskState(COLOR_WRITE)
					.setOutputState(PARTICLES_TARGET)
					.createCompositeState(false)
	);
	/**
	 * Depth testing is off, so these quads draw over everything already in the target. No output
	 * state is set, so they go to the default target.
	 */
	static final RenderType INNER_SKY = create(
			"eternal_cultivation_inner_sky",
			DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS,
			64 * 1024,
			false,
			true,
			CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setDepthTestState(NO_DEPTH_TEST)
					.setWriteMaskState(COLOR_WRITE)
					.createCompositeState(false)
	);
	/**
	 * Untextured colored quads that are depth tested but do not write depth, and with no output
	 * state they go to the default target.
	 */
	static final RenderType HEART_ITEM = create(
			"eternal_cultivation_heart_item",
			DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS,
			16 * 1024,
			false,
			true,
			CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setWriteMaskState(COLOR_WRITE)
					.createCompositeState(false)
	);
	/**
	 * Like HEART_ITEM but routed to the particles target.
	 */
	static final RenderType QI = create(
			"eternal_cultivation_qi",
			DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS,
			16 * 1024,
			false,
			true,
			CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setWriteMaskState(COLOR_WRITE)
					.setOutputState(PARTICLES_TARGET)
					.createCompositeState(false)
	);

	/**
	 * Required by the RenderType superclass constructor. It is private because the class only
	 * holds static instances built through create.
	 */
	private CultivationRenderTypes(
			String name,
			VertexFormat format,
			VertexFormat.Mode mode,
			int bufferSize,
			boolean affectsCrumbling,
			boolean sortOnUpload,
			Runnable setup,
			Runnable clear
	) {
		super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
	}
}
