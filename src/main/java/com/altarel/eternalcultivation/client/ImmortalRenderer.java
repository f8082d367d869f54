/*
 * Renders ImmortalEntity with CultivatorModel on the player model layer, adds a held-item layer,
 * and hides the overlay parts. It picks a texture from the entity's rank and demonic flag.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.immortal.ImmortalEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

public final class ImmortalRenderer extends MobRenderer<ImmortalEntity, PlayerModel<ImmortalEntity>> {
	public ImmortalRenderer(EntityRendererProvider.Context context) {
		super(context, new CultivatorModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
		addLayer((RenderLayer) new ItemInHandLayer(this, context.getItemInHandRenderer()));
		// Hides the second-skin overlay parts, which CultivatorModel still keeps posed.
		model.hat.visible = false;
		model.jacket.visible = false;
		model.leftSleeve.visible = false;
		model.rightSleeve.visible = false;
		model.leftPants.visible = false;
		model.rightPants.visible = false;
	}

	@Override
	public ResourceLocation getTextureLocation(ImmortalEntity entity) {
		// Demonic immortals use the texture index 3 higher: rank 1 demonic loads immortal_4.png.
		int texture = entity.rank() + (entity.demonic() ? 3 : 0);
		return ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "textures/entity/immortal_" + texture + ".png");
	}
}
