/*
 * Keeps each server player's cultivation attachment current as armour changes, sessions start and
 * end, and ticks pass, and registers the /cultivation command tree. The tick handler checks for
 * movement and spawns meditation particles on every tick. Once every 20 ticks it refreshes
 * armour-derived values, charges Ki for active flight, and then either adds meditation progress or
 * passively regenerates Ki. Handlers read the attachment, build a new value through
 * CultivationData's with/stop methods, write it back, and mostly push it to the client with
 * CultivationActionPayload.sync. Commands that change realm, stage or reset also call
 * CultivationStatEffects.applyNow so attribute bonuses match the new data.
 */
package com.altarel.eternalcultivation.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.altarel.eternalcultivation.block.CultivationCushionBlock;
import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.ArmorEnchantmentEffects;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.effect.FormationFields;
import com.altarel.eternalcultivation.effect.MeditationEffects;
import com.altarel.eternalcultivation.effect.MeditationGrowth;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.item.CodexWelcomeGift;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.MeditationAnimationPayload;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueCooldowns;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.altarel.eternalcultivation.technique.VoidStepsTechnique;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class CultivationEvents {

    /**
     * Id of the dimension that grants the 1.5x cultivation bonus in cultivationGainFor; the stats
     * command also uses it to label that bonus.
     */
    private static final ResourceLocation AETHER_DIMENSION =
            ResourceLocation.fromNamespaceAndPath("aether", "the_aether");

    private CultivationEvents() {
    }

    /**
     * Runs only for server players and only for armour slots, so hand or offhand swaps never
     * trigger a refresh.
     */
    @SubscribeEvent
    public static void onArmorChanged(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getSlot().getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
            return;
        }

        var before = player.getData(ModAttachments.CULTIVATION);
        var after = ArmorEnchantmentEffects.refresh(player, before);
        // Record equality keeps an armour swap that changes no derived value from causing a write
        // or a network sync.
        if (!after.equals(before)) {
            player.setData(ModAttachments.CULTIVATION, after);
            CultivationActionPayload.sync(player, after);
        }
    }



    /**
     * Besides clearing meditation, the welcome gift is handed only to server-side players;
     * CodexWelcomeGift.giveOnce guards against repeats by its own means.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        stopMeditationForSessionBoundary(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) CodexWelcomeGift.giveOnce(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        stopMeditationForSessionBoundary(event.getEntity());
    }

    /**
     * Package-private so the game test can call it directly; returns whether anything changed. It
     * writes only the attachment and sends neither a sync nor an animation broadcast, because the
     * player is joining or leaving.
     */
    static boolean stopMeditationForSessionBoundary(Player player) {
        CultivationData before = player.getData(ModAttachments.CULTIVATION);
        if (!before.meditating()) {
            return false;
        }
        player.setData(ModAttachments.CULTIVATION, before.stopMeditating());
        return true;
    }

    /**
     * Post-phase server tick with two cadences: movement checks and particles run every tick, and
     * everything after the tickCount % 20 check runs once per 20 ticks. Each stage reassigns data,
     * so later stages work on the value saved by the earlier ones.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CultivationData data = player.getData(ModAttachments.CULTIVATION);

        // Checked every tick so even a brief shift of more than 0.03 blocks from the saved
        // meditation point ends meditation before any progress is granted this second.
        if (data.meditating() && hasMovedFromMeditationPoint(player, data)) {
            data = data.stopMeditating();
            player.setData(ModAttachments.CULTIVATION, data);
            MeditationAnimationPayload.broadcast(player, false);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Meditation interrupted because you moved."), true);
            CultivationActionPayload.sync(player, data);
        }

        // Re-reads meditating() after a possible interruption, so an interrupted player gets no
        // particles on that tick.
        if (data.meditating()) {
            MeditationEffects.spawnMeditationTick(player);
        }

        if (player.tickCount % 20 != 0) {
            return;
        }

        // Armour values are refreshed before Void Steps and meditation so the Ki cap and
        // regeneration used below already include the current equipment.
        var refreshedData = ArmorEnchantmentEffects.refresh(player, data);
        if (!refreshedData.equals(data)) {
            data = refreshedData;
            player.setData(ModAttachments.CULTIVATION, data);
            CultivationActionPayload.sync(player, data);
        }

        // Void Steps runs before meditation or regeneration, so flight upkeep for this second is
        // taken from Ki first and the branches below start from the drained value.
        data = tickVoidSteps(player, data);

        // Meditation and passive regeneration are exclusive: a meditating player gains cultivation
        // but no passive Ki in the same second.
        if (data.meditating()) {
            int oldStage = data.stage();
            MeditationGrowth.tick(player);
            // The gain comes from cultivationGainFor and the stage ceiling from
            // InnerWorldService.maxStage; how progress is capped against that ceiling lies within
            // addMeditationTick.
            CultivationData next = data.addMeditationTick(cultivationGainFor(player, data), InnerWorldService.maxStage(player, data));
            player.setData(ModAttachments.CULTIVATION, next);
            // Only an actual stage increase reapplies stat effects and shows the success message
            // and effects; progress inside a stage just saves and syncs.
            if (next.stage() > oldStage) {
                CultivationStatEffects.applyNow(player);
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "Stage advancement successful — " + next.realm().displayName() + " Stage " + next.stage() + "."));
                MeditationEffects.spawnStageAdvance(player);
                // Stage 9 is the highest value the stage commands accept, so reaching it prompts
                // the player toward the breakthrough pill.
                if (next.stage() == 9) {
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "You reached the peak stage. Fill the final bar and consume the correct breakthrough pill."));
                }
            }
            CultivationActionPayload.sync(player, next);
        } else if (data.hasPassiveKiRegeneration() && data.ki() < data.maxKi()) {
            CultivationData regenerated = data.withKi(data.ki() + data.passiveKiRegenerationPerSecond());
            player.setData(ModAttachments.CULTIVATION, regenerated);
            CultivationActionPayload.sync(player, regenerated);
        }
    }

    /**
     * Squared distance, compared against distanceToSqr to avoid a square root; 0.0009 equals 0.03
     * squared, so the tolerance is 0.03 blocks.
     */
    private static final double MEDITATION_MOVEMENT_TOLERANCE_SQR = 0.0009D;

    private static boolean hasMovedFromMeditationPoint(ServerPlayer player, CultivationData data) {
        return player.distanceToSqr(data.meditationX(), data.meditationY(), data.meditationZ()) > MEDITATION_MOVEMENT_TOLERANCE_SQR;
    }

    /**
     * Per-second cultivation: the base rate, then the dimension bonus, then the cushion bonus on
     * that result, then FormationFields' adjustment. In the tick handler tickCount is a multiple
     * of 20 here, so tickCount / 20 counts whole seconds; the stats command calls this on any
     * tick, so it shows the current second's payout, which can differ by one from the average.
     */
    private static int cultivationGainFor(ServerPlayer player, CultivationData data) {
        int baseGain = data.cultivationPerSecond();
        int gain = baseGain;
        if (player.level().dimension().location().equals(AETHER_DIMENSION)) {
            // Odd base rates get the half point on every other second, averaging to 1.5x
            int aetherBonus = baseGain / 2;
            if ((baseGain & 1) != 0 && (((player.tickCount / 20) & 1) == 0)) {
                aetherBonus++;
            }
            gain += aetherBonus;
        }
        if (isUsingCultivationCushion(player)) {
            // +15%, with the fractional part paid out proportionally over a 100-second cycle
            int numerator = gain * 15;
            gain += numerator / 100 + ((((player.tickCount / 20) % 100) < (numerator % 100)) ? 1 : 0);
        }
        // The dimension and cushion bonuses are rounded to whole points before FormationFields
        // sees the total.
        return FormationFields.cultivationGain(player, gain);
    }

    /**
     * Counts as using the cushion when riding its seat entity, or when a cushion block is at the
     * player's feet or the block just below.
     */
    private static boolean isUsingCultivationCushion(ServerPlayer player) {
        if (player.getVehicle() instanceof CultivationCushionBlock.CushionSeat) {
            return true;
        }
        var feet = player.blockPosition();
        return player.level().getBlockState(feet).is(ModBlocks.CULTIVATION_CUSHION.get())
                || player.level().getBlockState(feet.below()).is(ModBlocks.CULTIVATION_CUSHION.get());
    }

    /**
     * Keeps flight ability in line with Ki once per second and charges KI_COST_PER_SECOND only
     * while the player is actually flying. Returns the updated data, which is also already stored
     * in the attachment.
     */
    private static CultivationData tickVoidSteps(ServerPlayer player, CultivationData data) {
        if (!VoidStepsTechnique.canProvideFlight(data)) {
            VoidStepsTechnique.disable(player);
            return data;
        }

        // Enabled again every second while eligible, so the ability is restored if something else
        // turned it off.
        VoidStepsTechnique.enable(player);
        if (!player.getAbilities().flying) {
            return data;
        }

        // Clamped at zero so a cost larger than the remaining Ki cannot produce negative Ki.
        int nextKi = Math.max(0, data.ki() - VoidStepsTechnique.KI_COST_PER_SECOND);
        CultivationData next = data.withKi(nextKi);
        player.setData(ModAttachments.CULTIVATION, next);
        // Eligibility is rechecked on the drained value, so the second that uses up the last of
        // the Ki also ends flight.
        if (!VoidStepsTechnique.canProvideFlight(next)) {
            VoidStepsTechnique.disable(player);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Your Ki is too low to maintain Void Steps. Flight has ended."), true);
        }
        // Synced on every flying second, even when flight continues, so the client Ki display
        // falls as Ki is spent.
        CultivationActionPayload.sync(player, next);
        return next;
    }

    /**
     * info and stats are open to any player; realm, stage, add, ki and reset need permission level
     * 2. Each handler uses getPlayerOrException, so a non-player source such as the console makes
     * the command fail. Ranges: realm index 0 to 10, stage 1 to 9, add amount at least 1, Ki at
     * least 0.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("cultivation")
                        .then(Commands.literal("info")
                                .executes(context -> showInfo(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("stats")
                                .executes(context -> showCoreStats(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("realm")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("index", IntegerArgumentType.integer(0, 10))
                                        .executes(context ->
                                                setRealm(context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "index")))
                                        .then(Commands.literal("stage")
                                                .then(Commands.argument("stage", IntegerArgumentType.integer(1, 9))
                                                        .executes(context -> setRealmAndStage(
                                                                context.getSource().getPlayerOrException(),
                                                                IntegerArgumentType.getInteger(context, "index"),
                                                                IntegerArgumentType.getInteger(context, "stage"))))))
                        )
                        .then(Commands.literal("stage")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("stage", IntegerArgumentType.integer(1, 9))
                                        .executes(context -> setStage(
                                                context.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(context, "stage")))))
                        .then(Commands.literal("add")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(context ->
                                                addCultivation(context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "amount")))))
                        .then(Commands.literal("ki")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context ->
                                                setKi(context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "amount")))))
                        .then(Commands.literal("reset")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> reset(context.getSource().getPlayerOrException())))
        );
    }

    /**
     * Applies stat effects before reading, so getMaxHealth reflects the current bonus; the return
     * value of 1 is the command's success count.
     */
    private static int showCoreStats(ServerPlayer player) {
        CultivationStatEffects.applyNow(player);
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        player.sendSystemMessage(Component.literal("Bonus to core cultivation stats"));
        player.sendSystemMessage(Component.literal("Maximum health: +" + data.healthBonusPercent() + "% (" + String.format("%.1f", player.getMaxHealth()) + " health)"));
        player.sendSystemMessage(Component.literal("Attack damage: +" + data.attackBonusPercent() + "%"));
        player.sendSystemMessage(Component.literal("Damage reduction: " + data.damageReductionPercent() + "%"));
        player.sendSystemMessage(Component.literal("Maximum Ki: " + data.maxKi()));
        player.sendSystemMessage(Component.literal("Ki regeneration: " + data.kiRegenerationPerSecond() + " / sec"));
        player.sendSystemMessage(Component.literal("Equipped armour: +" + data.equippedArmorMaxKi() + " Max Ki, +" + data.equippedArmorKiRegeneration() + " Ki regeneration / sec"));
        player.sendSystemMessage(Component.literal("Cultivation rate: " + cultivationGainFor(player, data) + " / sec"
                + (player.level().dimension().location().equals(AETHER_DIMENSION) ? " (Aether 1.5x bonus)" : "")
                + (isUsingCultivationCushion(player) ? " (Cushion +15%)" : "")));
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    private static int showInfo(ServerPlayer player) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Void Steps counts as learned if either the Void Steps or the Shadow Steps technique is
        // known; "dormant" means learned but flight is not available right now.
        String voidSteps = data.hasTechnique(TechniqueDefinition.VOID_STEPS) || data.hasTechnique(TechniqueDefinition.SHADOW_STEPS)
                ? (VoidStepsTechnique.canProvideFlight(data) ? "available" : "dormant")
                : "not learned";
        TechniqueDefinition bestMethod = data.bestCultivationMethod();
        String method = bestMethod == null ? "None" : bestMethod.displayName();
        var fist = data.equippedTechnique(TechniqueCategory.FIST);
        var palm = data.equippedTechnique(TechniqueCategory.PALM);
        player.sendSystemMessage(Component.literal(
                data.realm().displayName()
                        + " — Stage " + data.stage()
                        + " | Cultivation " + data.cultivation() + "/" + data.cultivationRequired()
                        + " | Ki " + data.ki() + "/" + data.maxKi()
                        + " | Bonus Max Ki +" + data.bonusMaxKi()
                        + " | Bonus Ki Regen +" + data.bonusKiRegeneration() + "/s"
                        + " | Armor Max Ki +" + data.equippedArmorMaxKi()
                        + " | Armor Ki Regen +" + data.equippedArmorKiRegeneration() + "/s"
                        + " | Max Health +" + data.healthBonusPercent() + "%"
                        + " | Attack +" + data.attackBonusPercent() + "%"
                        + " | Damage Reduction " + data.damageReductionPercent() + "%"
                        + " | Method " + method
                        + " | Void Steps " + voidSteps
                        + " | Fist " + (fist == null ? "None" : fist.displayName())
                        + " | Palm " + (palm == null ? "None" : palm.displayName())
        ));
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    /**
     * The testing setters below share an order: end flight and the meditation animation, store the
     * new data, reapply stats, report, then recheck flight against the new data before syncing.
     */
    private static int setRealm(ServerPlayer player, int realmIndex) {
        stopMeditationAndFlight(player);
        CultivationData before = player.getData(ModAttachments.CULTIVATION);
        CultivationData data = before.setRealmForTesting(realmIndex);
        player.setData(ModAttachments.CULTIVATION, data);
        CultivationStatEffects.applyNow(player);
        player.sendSystemMessage(Component.literal("Testing cultivation set to " + data.realm().displayName() + " — Stage 1"));
        // Flight was switched off at the start, so this step turns it back on when the new data
        // still allows it.
        refreshVoidSteps(player, data);
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    /**
     * Same sequence as setRealm, with the stage supplied alongside the realm.
     */
    private static int setRealmAndStage(ServerPlayer player, int realmIndex, int stage) {
        stopMeditationAndFlight(player);
        CultivationData before = player.getData(ModAttachments.CULTIVATION);
        CultivationData data = before.setRealmAndStageForTesting(realmIndex, stage);
        player.setData(ModAttachments.CULTIVATION, data);
        CultivationStatEffects.applyNow(player);
        player.sendSystemMessage(Component.literal("Testing cultivation set to " + data.realm().displayName() + " — Stage " + data.stage()));
        refreshVoidSteps(player, data);
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    /**
     * Same sequence as setRealm, changing only the stage within the current realm.
     */
    private static int setStage(ServerPlayer player, int stage) {
        stopMeditationAndFlight(player);
        CultivationData before = player.getData(ModAttachments.CULTIVATION);
        CultivationData data = before.setStageForTesting(stage);
        player.setData(ModAttachments.CULTIVATION, data);
        CultivationStatEffects.applyNow(player);
        player.sendSystemMessage(Component.literal("Testing stage set to " + data.stage()));
        refreshVoidSteps(player, data);
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    private static int addCultivation(ServerPlayer player, int amount) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Adds in long so a large amount cannot overflow int, then caps at cultivationRequired;
        // with 250 of 300 and amount 2147483647 the result is 300, not a negative number.
        data = data.withCultivation((int) Math.min(data.cultivationRequired(), (long) data.cultivation() + amount));
        player.setData(ModAttachments.CULTIVATION, data);
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    /**
     * Changes only Ki, so stats are not reapplied and meditation continues.
     */
    private static int setKi(ServerPlayer player, int amount) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION).withKi(amount);
        player.setData(ModAttachments.CULTIVATION, data);
        // A new Ki value can start or end flight eligibility, so flight is rechecked at once
        // instead of waiting for the next tick.
        refreshVoidSteps(player, data);
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    /**
     * Clears technique cooldowns as well and replaces all data with the initial value; flight
     * stays off because refreshVoidSteps is not called here.
     */
    private static int reset(ServerPlayer player) {
        stopMeditationAndFlight(player);
        TechniqueCooldowns.clear(player);
        CultivationData data = CultivationData.initial();
        player.setData(ModAttachments.CULTIVATION, data);
        CultivationStatEffects.applyNow(player);
        player.sendSystemMessage(Component.literal("Cultivation data reset."));
        CultivationActionPayload.sync(player, data);
        return 1;
    }

    /**
     * Turns off flight and tells clients to stop the meditation animation; it does not change the
     * meditating flag in the attachment.
     */
    private static void stopMeditationAndFlight(ServerPlayer player) {
        VoidStepsTechnique.disable(player);
        MeditationAnimationPayload.broadcast(player, false);
    }

    private static void refreshVoidSteps(ServerPlayer player, CultivationData data) {
        if (VoidStepsTechnique.canProvideFlight(data)) {
            VoidStepsTechnique.enable(player);
        } else {
            VoidStepsTechnique.disable(player);
        }
    }

}
