// Stand-in for Minecraft's BlockEntityRenderDispatcher (net.minecraft.client.renderer.blockentity): holds the model set; block entity drawing is not modelled.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;

public class BlockEntityRenderDispatcher {
    private final EntityModelSet entityModelSet;

    public BlockEntityRenderDispatcher(EntityModelSet entityModelSet) {
        this.entityModelSet = entityModelSet;
    }

    public EntityModelSet getEntityModelSet() { return entityModelSet; }
}
