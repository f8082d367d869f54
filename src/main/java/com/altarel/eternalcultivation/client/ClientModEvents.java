/*
 * Mod-bus client handlers that register the mod's client pieces with NeoForge's registration
 * events. These cover the worldseed tooltip renderer, the heart item's custom renderer, the
 * inner-world atmosphere, bucket tinting, entity renderers with their model layers, and the key
 * mappings. None of the handlers holds state; each only passes objects to its event. Client setup
 * queues work that installs the codex item's client hook and registers both player animation
 * layers, which the animators in ClientGameEvents' tick look up by id.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.client.guardian.GuardianRenderer;
import com.altarel.eternalcultivation.client.guardian.PhoenixModel;
import com.altarel.eternalcultivation.client.guardian.WaterDragonModel;
import com.altarel.eternalcultivation.client.guardian.XuanwuModel;
import com.altarel.eternalcultivation.client.guide.CodexGuide;
import com.altarel.eternalcultivation.client.qilin.QilinModel;
import com.altarel.eternalcultivation.client.qilin.QilinRenderer;
import com.altarel.eternalcultivation.client.qilin.SectCultivatorRenderer;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.innerworld.InnerWorldContent;
import com.altarel.eternalcultivation.innerworld.WorldseedProgressTooltip;
import com.altarel.eternalcultivation.item.CultivatorsCodexItem;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.DynamicFluidContainerModel;

@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void tooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Any tooltip component of type WorldseedProgressTooltip is drawn by a new
        // WorldseedTooltipRenderer built from it.
        event.register(WorldseedProgressTooltip.class, WorldseedTooltipRenderer::new);
    }

    @SubscribeEvent
    public static void itemExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // Created on the first request, then reused for every later render of the heart item.
            private WorldheartItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) this.renderer = new WorldheartItemRenderer();
                return this.renderer;
            }
        }, InnerWorldContent.HEART_ITEM.get());
    }

    @SubscribeEvent
    public static void dimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // The id is the dimension-effects key that dimension data refers to; InnerWorldAtmosphere
        // applies only where that key matches.
        event.register(ResourceLocation.parse("eternal_cultivation:inner_world"), new InnerWorldAtmosphere());
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // DynamicFluidContainerModel.Colors tints the bucket's fluid layer with the contained
        // fluid's color.
        event.register(new DynamicFluidContainerModel.Colors(),
                ModItems.PRIMORDIAL_JADE_ESSENCE_BUCKET.get());
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.IMMORTAL.get(), ImmortalRenderer::new);
        event.registerEntityRenderer(ModEntities.MERIDIAN_REFLECTION.get(), MeridianReflectionRenderer::new);
        // One renderer is registered per GuardianKind constant, and each lambda captures its own
        // kind. A new constant therefore gets a renderer without further edits here.
        for (GuardianKind kind : GuardianKind.values()) {
            event.registerEntityRenderer(ModEntities.guardian(kind),
                    context -> new GuardianRenderer(context, kind));
        }
        event.registerEntityRenderer(ModEntities.SECT_CULTIVATOR.get(), SectCultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.JADEFLAME_QILIN.get(), QilinRenderer::new);
    }

    @SubscribeEvent
    public static void registerEntityLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each model's LAYER location is paired with its createBodyLayer, so renderers can bake
        // that model from the layer.
        event.registerLayerDefinition(PhoenixModel.LAYER, PhoenixModel::createBodyLayer);
        event.registerLayerDefinition(WaterDragonModel.LAYER, WaterDragonModel::createBodyLayer);
        event.registerLayerDefinition(XuanwuModel.LAYER, XuanwuModel::createBodyLayer);
        event.registerLayerDefinition(QilinModel.LAYER, QilinModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs this block on the main thread instead of the parallel setup worker.
        event.enqueueWork(() -> {
            // Stores the guide-opening action in the item's static hook, so item code can trigger
            // it without naming CodexGuide.
            CultivatorsCodexItem.openClient = () -> CodexGuide.open(null);
            ClientMeditationAnimator.registerLayer();
            ClientTechniqueAnimator.registerLayer();
        });
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Registration makes these mappings show in the controls screen and be saved with the
        // options.
        event.register(ClientKeyMappings.OPEN_MENU);
        event.register(ClientKeyMappings.CAST_FIST);
        event.register(ClientKeyMappings.CAST_PALM);
        event.register(ClientKeyMappings.CAST_WEAPON);
        event.register(ClientKeyMappings.OPEN_FORMATIONS);
    }
}
