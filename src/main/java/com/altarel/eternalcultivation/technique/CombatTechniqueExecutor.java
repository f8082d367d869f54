/*
 * Runs a martial-technique cast on the server from a category request, where the player only names
 * a category. castHeldWeapon works out the category from the main-hand item and hands off to cast.
 * cast runs a fixed chain of checks, each of which sends an action-bar message and stops. Only
 * when every check passes does it spend Ki, start the cooldown and play the presentation. It then
 * resolves hits through the hand or weapon impact handler and syncs the new data to the client.
 */
package com.altarel.eternalcultivation.technique;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CombatTechniqueEffects;
import com.altarel.eternalcultivation.effect.HandTechniqueImpacts;
import com.altarel.eternalcultivation.effect.WeaponTechniqueImpacts;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.TechniqueAnimationPayload;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.progression.SectCombatStyles;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/** Shared server-side execution for martial arts. Input is only an intent; stats and cost are server-owned. */
public final class CombatTechniqueExecutor {
    private CombatTechniqueExecutor() { }

    /**
     * A null category means the main-hand item is not a recognised sword, saber or spear, so only
     * the hint is shown.
     */
    public static void castHeldWeapon(ServerPlayer player) {
        TechniqueCategory category = WeaponCompatibility.detectCategory(player.getMainHandItem());
        if (category == null) {
            player.displayClientMessage(Component.literal("Hold a sword, saber/heavy blade, or spear/trident before pressing the weapon-technique key."), true);
            return;
        }
        cast(player, category);
    }

    public static void cast(ServerPlayer player, TechniqueCategory requestedCategory) {
        if (!player.isAlive() || player.isSpectator() || requestedCategory == null) return;
        // Only these five categories can be cast here, and any other category returns silently.
        if (requestedCategory != TechniqueCategory.FIST && requestedCategory != TechniqueCategory.PALM
                && requestedCategory != TechniqueCategory.SWORD && requestedCategory != TechniqueCategory.SABER
                && requestedCategory != TechniqueCategory.SPEAR) return;

        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        if (data.meditating()) {
            player.displayClientMessage(Component.literal("You cannot release a martial technique while meditating."), true);
            return;
        }
        TechniqueDefinition technique = data.equippedTechnique(requestedCategory);
        if (technique == null) {
            player.displayClientMessage(Component.literal("No " + requestedCategory.displayName().toLowerCase() + " technique is equipped. Open Cultivation Menu (default F8) → Techniques."), true);
            return;
        }
        // The realm index and the path gate are both checked, so reaching the realm alone is not
        // enough.
        if (data.realmIndex() < technique.requiredRealm().index() || !data.allowsTechnique(technique)) {
            player.displayClientMessage(Component.literal("Your realm is too low to use " + technique.displayName() + "."), true);
            return;
        }
        // Hand arts skip this check, but weapon arts need the held item to match the requested
        // category, not just any weapon.
        if (technique.isWeaponTechnique() && !WeaponCompatibility.matches(player.getMainHandItem(), requestedCategory)) {
            player.displayClientMessage(Component.literal(technique.displayName() + " requires a " + WeaponCompatibility.requiredWeaponName(requestedCategory)
                    + " in your main hand. Add modded weapons to eternal_cultivation:weapons/" + requestedCategory.name().toLowerCase() + "s when needed."), true);
            return;
        }
        int cooldown = TechniqueCooldowns.remainingTicks(player, technique);
        if (cooldown > 0) {
            // This rounds the remaining ticks up to a tenth of a second at 20 ticks per second, so
            // 37 ticks gives ceil(18.5) = 19, shown as 1.9s.
            double seconds = Math.ceil(cooldown / 2.0D) / 10.0D;
            player.displayClientMessage(Component.literal(technique.displayName() + " is cooling down: " + seconds + "s"), true);
            return;
        }
        // The cost can differ from the art's base Ki cost, so the check below and the message both
        // use this adjusted value.
        int cost = SectCombatStyles.kiCost(player, technique.kiCost());
        if (data.ki() < cost) {
            player.displayClientMessage(Component.literal("Not enough Ki. " + technique.displayName() + " requires " + cost + " Ki."), true);
            return;
        }
        // The server caps queued weapon impacts at 1024, and hand arts are not limited by this
        // cap.
        if (technique.isWeaponTechnique() && WeaponTechniqueImpacts.pendingCount() >= 1024) {
            player.displayClientMessage(Component.literal("Too many active techniques nearby. Try again shortly."), true);
            return;
        }

        // Every rejection above returns before this point, so a refused cast spends no Ki and
        // starts no cooldown.
        CultivationData updated = data.withKi(data.ki() - cost);
        player.setData(ModAttachments.CULTIVATION, updated);
        SectCombatStyles.cast(player, requestedCategory);
        TechniqueCooldowns.start(player, technique);
        player.swing(InteractionHand.MAIN_HAND, true);
        CombatTechniqueEffects.castBurst(player, technique);
        TechniqueAnimationPayload.broadcast(player,
                TechniqueChoreography.animation(technique), TechniqueChoreography.duration(technique));
        // Each impact handler returns the hit count, and arts in neither list resolve to 0 hits.
        int hits = switch (technique) {
            case FIREFLY_FIST, REEDWIND_PALM, STONEBREAKER_FIST, HEAVEN_SHATTERING_FIST,
                 FLOWING_WATER_PALM, GREAT_VOID_PALM, TEN_DIRECTIONS_DIVINE_FIST,
                 HEAVENLY_JUDGMENT_PALM, HEAVENLY_DEMON_GOD_FIST, HEAVENLY_DEMON_GOD_PALM -> HandTechniqueImpacts.cast(player, technique);
            case THREEFOLD_SWORD_ART, SEVEN_STARS_SWORD_CANON, MOUNTAIN_CLEAVING_SABER,
                 HEAVENLY_DEMON_GOD_SABER, AZURE_DRAGON_SPEAR_ART -> WeaponTechniqueImpacts.cast(player, technique);
            default -> 0;
        };
        // A negative count shows as "released" rather than as a number of targets hit.
        player.displayClientMessage(Component.literal(technique.displayName() + " • " + cost + " Ki • "
                + (hits < 0 ? "released" : hits + " target" + (hits == 1 ? "" : "s") + " hit")), true);
        // The client is synced with the data stored after the Ki deduction.
        CultivationActionPayload.sync(player, updated);
        CultivationTrials.onCast(player);
    }
}
