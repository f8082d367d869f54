// Stand-in for Minecraft's EntityRendererProvider (net.minecraft.client.renderer.entity): renderer factory plus the context it is given.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityModelSet modelSet;
        private final ItemInHandRenderer itemInHandRenderer;
        private final Font font;

        /**
         * Takes three parts only; Minecraft's Context also carries the render dispatcher, item and
         * block renderers and resource manager.
         */
        public Context(EntityModelSet modelSet, ItemInHandRenderer itemInHandRenderer, Font font) {
            this.modelSet = modelSet;
            this.itemInHandRenderer = itemInHandRenderer;
            this.font = font;
        }

        public ModelPart bakeLayer(ModelLayerLocation location) { return modelSet.bakeLayer(location); }
        public EntityModelSet getModelSet() { return modelSet; }
        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
        public Font getFont() { return font; }
    }
}
