// Stand-in for Minecraft's EntityModelSet (net.minecraft.client.model.geom): layer definitions by location, baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /**
     * Only the six player layers are registered, whereas Minecraft's set holds every vanilla layer
     * and is refilled on resource reload.
     */
    public EntityModelSet() {
        register(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        register(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        LayerDefinition inner = HumanoidArmorModel.createBodyLayer(new CubeDeformation(0.5F));
        LayerDefinition outer = HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F));
        register(ModelLayers.PLAYER_INNER_ARMOR, inner);
        register(ModelLayers.PLAYER_OUTER_ARMOR, outer);
        register(ModelLayers.PLAYER_SLIM_INNER_ARMOR, inner);
        register(ModelLayers.PLAYER_SLIM_OUTER_ARMOR, outer);
    }

    /** Adds or replaces a layer definition (what the layer-definition registration event feeds in). */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public boolean has(ModelLayerLocation location) {
        return roots.containsKey(location);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
