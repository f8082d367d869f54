/*
 * Checks the player's inner world state on each call and awards the matching advancement under
 * eternal_cultivation:inner_world/. Nothing is granted while InnerWorldService.enabled() is false.
 * Triggers are 3 and 9 paid, a chosen specialization, a journal flag, dual-path access and a final
 * form.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Grants inner world advancements from the player's current state. */
public final class InnerWorldMilestones {
    private InnerWorldMilestones() {}

    public static void tick(ServerPlayer p) {
        if (!InnerWorldService.enabled()) return;
        if (InnerWorldService.paid(p) >= 3) grant(p, "first_pillar");
        if (InnerWorldService.paid(p) >= 9) grant(p, "foundation");
        if (WorldheartSpecialization.choice(p) > 0) grant(p, "focus");
        if (InnerWorldService.journal(p).getBoolean("SpiritWaterfall")) grant(p, "sanctuary");
        if (p.getData(ModAttachments.CULTIVATION).dualPathAccess()) grant(p, "unified");
        if (WorldheartEvolution.finalForm(p) > 0) grant(p, "final_form");
    }

    private static void grant(ServerPlayer p, String id) {
        AdvancementHolder holder = p.server.getAdvancements().get(ResourceLocation
                .fromNamespaceAndPath("eternal_cultivation", "inner_world/" + id));
        // A missing advancement is skipped and a completed one is not awarded again, so repeated
        // calls grant each advancement at most once.
        if (holder != null && !p.getAdvancements().getOrStartProgress(holder).isDone())
            p.getAdvancements().award(holder, "completed");
    }
}
