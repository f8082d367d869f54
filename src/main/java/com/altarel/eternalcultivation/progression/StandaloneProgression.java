/*
 * Decides whether the mod's standalone survival recipes are active, based on a common config mode
 * with an AUTO default. A data-load condition registered under "standalone_progression" lets
 * recipe files test enabled(), and on login the matching recipes are granted to the player's
 * recipe book. register() attaches the condition register, the config file and the login listener.
 * Until it runs, the config has no loaded values.
 */
package com.altarel.eternalcultivation.progression;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class StandaloneProgression {
    public enum Mode { AUTO, ENABLED, DISABLED }

    private static final ModConfigSpec SPEC;
    private static final ModConfigSpec.EnumValue<Mode> MODE;
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "eternal_cultivation");

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        MODE = builder.comment(
                "Vanilla-based survival recipes and recipe-book help. Restart after changing.",
                "AUTO enables standalone progression except when BOTH KubeJS and Ki Cultivation Machinery are installed.",
                "Dimensional Cultivation modpacks should use DISABLED to preserve their custom progression.",
                "ENABLED explicitly opts in even in a modpack. No player data or existing recipes are removed.")
                .defineEnum("standaloneProgression", Mode.AUTO);
        SPEC = builder.build();
        // Queues the codec only; it reaches the registry after CONDITIONS.register(bus) runs in
        // register().
        CONDITIONS.register("standalone_progression", () -> EnabledCondition.CODEC);
    }

    private StandaloneProgression() {
    }

    public static void register(IEventBus bus, ModContainer container) {
        CONDITIONS.register(bus);
        container.registerConfig(ModConfig.Type.COMMON, SPEC, "eternal_cultivation-progression.toml");
        NeoForge.EVENT_BUS.register(StandaloneProgression.class);
    }

    public static boolean enabled() {
        return switch (MODE.get()) {
            // AUTO turns standalone progression off only when both kubejs and
            // ki_cultivation_machinery are loaded.
            case AUTO -> !ModList.get().isLoaded("kubejs") || !ModList.get().isLoaded("ki_cultivation_machinery");
            case ENABLED -> true;
            case DISABLED -> false;
        };
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!enabled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Unlocks every eternal_cultivation recipe whose path starts with "standalone/", plus
        // void_steps_manual.
        player.awardRecipes(player.server.getRecipeManager().getRecipes().stream()
                .filter(recipe -> recipe.id().getNamespace().equals("eternal_cultivation")
                        && (recipe.id().getPath().startsWith("standalone/")
                        || recipe.id().getPath().equals("void_steps_manual"))).toList());
    }

    public static final class EnabledCondition implements ICondition {
        private static final EnabledCondition INSTANCE = new EnabledCondition();
        /**
         * A unit codec: the condition has no fields and always decodes to the single instance.
         */
        public static final MapCodec<EnabledCondition> CODEC = MapCodec.unit(INSTANCE);

        private EnabledCondition() {
        }

        @Override
        public boolean test(IContext context) {
            // Reads the config each time it is tested, so the result follows the current mode.
            return enabled();
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }
}
