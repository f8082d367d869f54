/*
 * Runs the server side of the guardian hunts that follow the Qilin hunt. Each player's progress on
 * every guardian is a two-bit stage packed into one int attachment: 0 not accepted, 1 accepted, 2
 * defeated, 3 turned in. open packs the Qilin and guardian stages into one payload for the sect
 * master's screen. act handles that screen's buttons, gating each guardian on path, realm and the
 * previous hunt, and answers most requests by resending the screen. recordDefeat moves accepted
 * hunts to stage 2 when a bound guardian falls, and act then trades a held trophy for four
 * imprints.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.CelestialGuardian;
import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.entity.GuardianEncounterRules;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server authority for the four-beast Daoist covenant. */
public final class GuardianHuntService {
    private GuardianHuntService() {}

    /**
     * Reads the two bits at ordinal*2; e.g. DRAGON (ordinal 1) with the attachment 0b0110 gives (6
     * >> 2) & 3 = 1.
     */
    public static int stage(ServerPlayer player, GuardianKind kind) {
        return (player.getData(ModAttachments.GUARDIAN_HUNTS) >> kind.ordinal() * 2) & 3;
    }

    /**
     * Clears the kind's two bits before ORing in the new value, and masks stage to 0–3 so it
     * cannot spill into a neighbour's bits; e.g. setting DRAGON to 2 writes 0b10 into bits 2–3.
     */
    public static void setStage(ServerPlayer player, GuardianKind kind, int stage) {
        int shift = kind.ordinal() * 2;
        player.setData(ModAttachments.GUARDIAN_HUNTS,
                (player.getData(ModAttachments.GUARDIAN_HUNTS) & ~(3 << shift)) | ((stage & 3) << shift));
    }

    /**
     * The Phoenix, ordinal 0, has no guardian before it, so it waits on the Qilin hunt; each later
     * kind needs the guardian one ordinal lower at stage 3.
     */
    public static boolean previousCompleted(ServerPlayer player, GuardianKind kind) {
        return kind == GuardianKind.PHOENIX
                ? QilinHuntService.stage(player) == 3 : stage(player, GuardianKind.byId(kind.ordinal() - 1)) == 3;
    }

    public static String previousName(GuardianKind kind) {
        return kind == GuardianKind.PHOENIX ? "Qilin" : GuardianKind.byId(kind.ordinal() - 1).name;
    }

    public static void open(ServerPlayer player, SectCultivator master, int selected) {
        if (selected < 0 || selected > 3 || !QilinHuntService.nearby(player, master)) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Qilin stage in the low two bits, then two bits per guardian.
        int packed = QilinHuntService.stage(player);
        // With Qilin 3, Phoenix 3 and Dragon 1 the packed value is 3 | 3<<2 | 1<<4 = 31.
        for (GuardianKind kind : GuardianKind.values()) packed |= stage(player, kind) << (2 + kind.ordinal() * 2);
        // Selection 0 is the Qilin tab, whose trophy is the Jadeflame Heart; 1–3 map to guardian
        // ordinals 0–2, and the payload carries how many of that trophy the player holds.
        Item trophy = selected == 0 ? ModItems.JADEFLAME_HEART.get() : GuardianItems.trophy(GuardianKind.byId(selected - 1));
        PacketDistributor.sendToPlayer(player, new GuardianHuntPayload(master.getId(), master.path().ordinal(),
                data.pathId(), data.realmIndex(), selected, packed, count(player, trophy)));
    }

    public static void act(ServerPlayer player, int entityId, int selected, int action) {
        // The entity id arrives from the client, so the entity is looked up again and nearness
        // rechecked before anything changes; invalid input is dropped with no reply.
        if (selected < 0 || selected > 3 || action < 0 || action > 3
                || !(player.level().getEntity(entityId) instanceof SectCultivator master)
                || !QilinHuntService.nearby(player, master)) return;
        if (action == 0) { open(player, master, selected); return; }
        if (selected == 0) { QilinHuntService.act(player, entityId, action); return; }
        GuardianKind kind = GuardianKind.byId(selected - 1);
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        int current = stage(player, kind);
        // A wrong path, a realm below the kind's threshold, or a locked prerequisite (checked only
        // before acceptance) leaves the stage as it is and just refreshes the screen.
        if (data.path() != master.path() || data.realmIndex() < kind.realm
                || (current == 0 && !previousCompleted(player, kind))) { open(player, master, selected); return; }
        if (action == 1 && current == 0) {
            setStage(player, kind, 1);
            player.sendSystemMessage(Component.literal("Hunt accepted: defeat the " + kind.name + " at its "
                    + kind.sanctum + " in " + ModDimensions.guardianName(kind)
                    + ". Craft and use its dedicated dimension seal to enter. Return its trophy to your sect master."));
        } else if ((action == 2 && current == 2) || (action == 3 && current == 3)) {
            Item trophy = GuardianItems.trophy(kind);
            Item imprint = GuardianItems.imprint(kind);
            // Trophy and room are checked before anything is taken, so a refused turn-in loses
            // nothing.
            if (count(player, trophy) < 1) { open(player, master, selected); return; }
            if (room(player, trophy, imprint) < 4) {
                player.sendSystemMessage(Component.literal("Make room for four imprints first. Your trophy was not consumed."));
                open(player, master, selected); return;
            }
            for (ItemStack stack : player.getInventory().items) if (stack.is(trophy)) { stack.shrink(1); break; }
            setStage(player, kind, 3);
            ItemStack reward = new ItemStack(imprint, 4);
            // Whatever add could not place is dropped at the player instead.
            if (!player.getInventory().add(reward)) player.drop(reward, false);
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            if (current == 2) {
                // Experience and the unlock message come only with the first completion: 650 for
                // Phoenix, 800 for Dragon, 950 for Xuanwu.
                player.giveExperiencePoints(650 + kind.ordinal() * 150);
                player.sendSystemMessage(Component.literal("Covenant completed. Four Dao Imprints awarded. " + switch (kind) {
                    case PHOENIX -> "The rekindled flame reveals the Azure Expanse. Your master's Dragon hunt is now available at Martial Sovereign.";
                    case DRAGON -> "The restored current reveals the Blackstone Reaches. Your master's Xuanwu hunt is now available.";
                    case XUANWU -> "The final anchor is restored. Combine all four imprints into the Four Guardians Seal to stabilize the Genesis Dao blueprint.";
                }));
            }
        }
        open(player, master, selected);
    }

    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Estimates capacity for imprints: each empty slot counts 64, partial imprint stacks count
     * their free space, and the first trophy stack counts 64 if it holds one trophy, since the
     * turn-in empties that slot. E.g. one empty slot plus a lone trophy gives 128.
     */
    private static int room(ServerPlayer player, Item trophy, Item imprint) {
        int space = 0; boolean trophySeen = false;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) space += 64;
            else if (ItemStack.isSameItemSameComponents(stack, new ItemStack(imprint)))
                space += Math.max(0, stack.getMaxStackSize() - stack.getCount());
            else if (stack.is(trophy) && !trophySeen) { if (stack.getCount() == 1) space += 64; trophySeen = true; }
        }
        return space;
    }

    public static void recordDefeat(CelestialGuardian boss, DamageSource source) {
        // Only guardians bound to a sanctum and killed by a cultivation technique count.
        if (!(boss.level() instanceof ServerLevel level) || boss.sanctumAnchor() == null
                || !CultivationDamage.isTechnique(source)) return;
        for (ServerPlayer player : level.players()) {
            // Every player in the level with this hunt accepted who passes the encounter rules
            // advances to stage 2; players who have not accepted it, or are already past it, get
            // nothing.
            if (stage(player, boss.kind()) == 1 && GuardianEncounterRules.qualifies(boss, player)) {
                setStage(player, boss.kind(), 2);
                GuardianEncounterRules.reward(boss, player, boss.kind().ordinal() + 1);
                player.sendSystemMessage(Component.literal(boss.kind().name + " defeated. Your personal trophy is delivered when an inventory slot is free. Return to your sect master."));
            }
        }
    }
}
