/*
 * Applies a player's chosen Worldheart focus, stored as Specialization 0–3 in the inner-world
 * journal, where 0 means none. It turns the focus into armor and toughness modifiers and passes it
 * with the paid count to WorldheartBonuses to scale max ki, regen and ki costs. choose checks
 * state, position, combat and a 1200-tick cooldown, held as an absolute overworld game time under
 * FocusReadyAt. It then writes a journal copy back and reapplies the modifiers.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class WorldheartSpecialization {
    /**
     * Fixed modifier ids, so each apply replaces the earlier bonus instead of stacking it.
     */
    private static final ResourceLocation ARMOR = ResourceLocation.parse("eternal_cultivation:worldheart_resilience");
    private static final ResourceLocation TOUGHNESS = ResourceLocation.parse("eternal_cultivation:worldheart_toughness");

    private WorldheartSpecialization() {}

    /**
     * One foundation per nine paid, capped at 10, and 11 once LAST is reached; for example, paid
     * 27 gives 3.
     */
    public static int foundations(int paid) { return paid >= WorldheartOfferings.LAST ? 11 : Math.clamp(paid / 9, 0, 10); }
    /**
     * Stays 0 until a foundation exists or while the inner world is disabled; otherwise 1–3 map to
     * Body, Spirit and Insight as in name().
     */
    public static int choice(ServerPlayer player) {
        if (!InnerWorldService.enabled() || foundations(InnerWorldService.paid(player)) <= 0) return 0;
        return Math.clamp(InnerWorldService.journal(player).getInt("Specialization"), 0, 3);
    }

    public static int strength(ServerPlayer player) { return foundations(InnerWorldService.paid(player)); }

    public static int maxKi(ServerPlayer player) {
        return WorldheartBonuses.focusMaxKi(InnerWorldService.paid(player), choice(player));
    }

    public static int regen(ServerPlayer player) {
        return WorldheartBonuses.focusRegen(InnerWorldService.paid(player), choice(player));
    }

    /**
     * A non-positive base is returned unchanged. With base 10 and a 25 percent reduction,
     * ceil(7.5) gives 8, and the result never drops below 1, even at 100 percent.
     */
    public static int kiCost(ServerPlayer player, int base) {
        if (base <= 0) return base;
        double reduction = WorldheartBonuses.costReduction(InnerWorldService.paid(player), choice(player));
        return Math.max(1, (int) Math.ceil(base * (100 - reduction) / 100.0));
    }

    public static String name(int choice) { return switch (choice) { case 1 -> "Body"; case 2 -> "Spirit"; case 3 -> "Insight"; default -> "Unchosen"; }; }
    public static int cooldown(ServerPlayer player) {
        long now = player.server.overworld().getGameTime();
        long until = InnerWorldService.journal(player).getLong("FocusReadyAt");
        if (until <= now) return 0;
        // A stored ready time beyond the full cooldown is pulled back to it.
        if (until > now + 1200L) {
            // The edited copy is stored as the INNER_WORLD attachment, so later reads see the
            // clamped time.
            var repaired = InnerWorldService.journal(player).copy();
            repaired.putLong("FocusReadyAt", until = now + 1200L);
            player.setData(ModAttachments.INNER_WORLD, repaired);
        }
        // Remaining ticks rounded up to seconds: 21 ticks gives 2.
        return (int) ((until - now + 19L) / 20L);
    }

    /**
     * focus is 0-based and stored as focus + 1. expectedPaid must equal the current paid count, so
     * a request made against a different count is refused.
     */
    public static boolean choose(ServerPlayer player, int expectedPaid, int focus) {
        if (!InnerWorldService.enabled() || !player.isAlive() || player.isSpectator() || !InnerWorldService.inside(player)) return false;
        if (focus < 0 || focus > 2 || expectedPaid != InnerWorldService.paid(player) || strength(player) < 1) return false;
        // Squared distance, so the player must be within 10 blocks of the heart's center.
        if (player.distanceToSqr(Vec3.atCenterOf(InnerWorldService.center(player))) >= 100.0D) return false;
        int combat = InnerWorldService.combatTicksRemaining(player);
        if (combat > 0) { player.sendSystemMessage(Component.literal("Cannot change Worldheart focus during combat: " + ((combat + 19) / 20) + "s remaining. Dealing or receiving damage restarts the 10-second timer.")); return false; }
        var updated = InnerWorldService.journal(player).copy();
        long now = player.server.overworld().getGameTime();
        // Refuses while the cooldown runs or when the chosen focus is already active.
        if (cooldown(player) > 0 || updated.getInt("Specialization") == focus + 1) return false;
        updated.putInt("Specialization", focus + 1); updated.putLong("FocusReadyAt", now + 1200L);
        // setData comes before apply, which reads the focus back through choice().
        player.setData(ModAttachments.INNER_WORLD, updated); apply(player); CultivationActionPayload.refreshArmorAndSync(player);
        player.sendSystemMessage(Component.literal("Worldheart focus: " + name(focus + 1) + ". One focus is active; change again at your heart after 60 seconds."));
        return true;
    }

    /**
     * Recomputes both modifiers from the current paid count and focus, so it also clears them when
     * the bonus falls to zero.
     */
    public static void apply(ServerPlayer player) {
        int paid = InnerWorldService.paid(player), focus = choice(player);
        modifier(player, Attributes.ARMOR, ARMOR, WorldheartBonuses.armor(paid, focus));
        modifier(player, Attributes.ARMOR_TOUGHNESS, TOUGHNESS, WorldheartBonuses.toughness(paid, focus));
    }

    /**
     * Transient modifiers are not saved with the player; a zero value removes the modifier rather
     * than leaving a zero entry.
     */
    private static void modifier(ServerPlayer player, Holder<Attribute> type, ResourceLocation id, double value) {
        AttributeInstance attribute = player.getAttribute(type);
        if (attribute == null) return;
        if (value == 0.0D) attribute.removeModifier(id);
        else attribute.addOrUpdateTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }
}
