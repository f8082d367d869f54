/*
 * Draws sect cultivators with the vanilla player geometry through CultivatorModel and a 0.5 shadow
 * radius. Every cultivator gets the default wide Steve texture. The constructor hides the model's
 * outer skin layers, so the SectRobesLayer it adds provides the visible clothing over the base
 * body.
 */
package com.altarel.eternalcultivation.client.qilin;

import com.altarel.eternalcultivation.client.CultivatorModel;
import com.altarel.eternalcultivation.sect.SectCultivator;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders sect cultivators with the player model and a {@link SectRobesLayer}. */
public final class SectCultivatorRenderer extends MobRenderer<SectCultivator, PlayerModel<SectCultivator>> {

    public SectCultivatorRenderer(EntityRendererProvider.Context context) {
        super(context, new CultivatorModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        // Hide every outer skin layer of the player model.
        model.hat.visible = false;
        model.jacket.visible = false;
        model.leftSleeve.visible = false;
        model.rightSleeve.visible = false;
        model.leftPants.visible = false;
        model.rightPants.visible = false;
        // The layer receives this renderer, which gives it access to the model whose overlays were
        // just hidden.
        addLayer(new SectRobesLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(SectCultivator entity) {
        // The texture does not depend on the entity, so all cultivators share this one vanilla
        // skin.
        return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }
}
