/*
 * Handles right-click use of a book that turns on dual-path access and teaches each technique in
 * TechniqueDefinition, with all state changes made on the server. The use method first checks
 * creative mode or ImmortalPaths.canUseBook. It then builds new CultivationData from the stored
 * value and either rejects a use that would change nothing, or stores the result, consumes one
 * book without instabuild, refreshes stat effects and possible flight, and syncs the client. The
 * item always renders with the enchantment glint and lists five fixed tooltip lines.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.immortal.ImmortalPaths;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.altarel.eternalcultivation.technique.VoidStepsTechnique;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Special unlock granting dual-path access and every technique. Outside creative mode it requires
 * both immortal paths to have been completed.
 */
public final class CreativeCultivationBookItem extends Item {
    /**
     * Creates the special unlock item.
     *
     * @param properties item properties
     */
    public CreativeCultivationBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client leaves early with a success result so the arm swing plays; on the server
        // sidedSuccess with false yields a consume result instead.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        // Creative players skip the path check entirely; others see the requirement text on the
        // action bar, because the true flag routes the message there, and the book is kept.
        if (!serverPlayer.isCreative() && !ImmortalPaths.canUseBook(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.literal(
                    "Requires Martial God, Demonic allegiance, and your own victories over both immortal sect leaders."), true);
            return InteractionResultHolder.fail(stack);
        }

        // Each with/learn result is reassigned to updated, while previous is kept so the no-change
        // comparison below can see the stored state.
        CultivationData previous = serverPlayer.getData(ModAttachments.CULTIVATION);
        CultivationData updated = previous.withDualPathAccess(true);
        for (TechniqueDefinition technique : TechniqueDefinition.values()) {
            updated = updated.learnTechnique(technique);
        }
        // learnedTechniques is a bit mask, so nothing is new when every technique bit was
        // already set.
        if (previous.dualPathAccess() && updated.learnedTechniques() == previous.learnedTechniques()) {
            // bookUsed runs on this no-change path as well as on success, so it is reached
            // whenever the gate above was passed, even though the stack is not shrunk here.
            ImmortalPaths.bookUsed(serverPlayer);
            serverPlayer.displayClientMessage(Component.translatable("message.eternal_cultivation.dual_path_already_unlocked"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The new data is stored before stats, flight and sync are handled, and a book is removed
        // only when the player lacks instabuild, so creative players keep it.
        serverPlayer.setData(ModAttachments.CULTIVATION, updated);
        if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
        CultivationStatEffects.applyNow(serverPlayer);
        // Flight is only ever switched on here, and only when the updated data allows it; this
        // path never turns flight off.
        if (VoidStepsTechnique.canProvideFlight(updated)) VoidStepsTechnique.enable(serverPlayer);
        CultivationActionPayload.sync(serverPlayer, updated);
        ImmortalPaths.bookUsed(serverPlayer);
        serverPlayer.sendSystemMessage(Component.translatable("message.eternal_cultivation.dual_path_unlocked")
                .withStyle(ChatFormatting.GOLD));
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.eternal_cultivation.creative_book.access")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.eternal_cultivation.creative_book.use")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.eternal_cultivation.creative_book.requirements")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.eternal_cultivation.creative_book.oath")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.eternal_cultivation.creative_book.source")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
