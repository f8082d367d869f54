/*
 * Draws a MeridianReflection entity as a player, taking arm shape and skin from the player whose
 * UUID the entity reports through owner(), looked up in the current client level. render picks the
 * wide or slim model just before handing off to the mob renderer, and getTextureLocation supplies
 * that owner's skin. When the level, the owner id or the player is missing, the entity is drawn
 * with the wide model and a fixed default player texture.
 */
package com.altarel.eternalcultivation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.altarel.eternalcultivation.progression.MeridianReflection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class MeridianReflectionRenderer
        extends MobRenderer<MeridianReflection, PlayerModel<MeridianReflection>> {
    private final PlayerModel<MeridianReflection> wide;
    private final PlayerModel<MeridianReflection> slim;

    public MeridianReflectionRenderer(EntityRendererProvider.Context context) {
        // The superclass stores this wide model in its shared model field; 0.5 is the shadow
        // radius passed to the mob renderer.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), .5F);
        // The constructor's model is kept here so render can switch back to it after a slim owner
        // was drawn.
        wide = model;
        slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    @Override
    public void render(MeridianReflection entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        ClientLevel level = Minecraft.getInstance().level;
        boolean slimModel = level != null && entity.owner() != null
                && level.getPlayerByUUID(entity.owner()) instanceof AbstractClientPlayer owner
                && owner.getSkin().model() == PlayerSkin.Model.SLIM;
        // One renderer instance draws every reflection, so the model field must be reset on each
        // call. Without this, a slim owner's reflection would leave the slim model in place for
        // the next entity.
        model = slimModel ? slim : wide;
        super.render(entity, yaw, partialTick, pose, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(MeridianReflection entity) {
        ClientLevel level = Minecraft.getInstance().level;
        // The texture is chosen whatever the skin's model type, so a slim owner gets both the slim
        // model and their own skin.
        return level != null && entity.owner() != null
                && level.getPlayerByUUID(entity.owner()) instanceof AbstractClientPlayer owner
                ? owner.getSkin().texture()
                : ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }
}
