/*
 * Drinkable item that grants the Immortal Body through ImmortalPaths. On the server, use() refuses
 * to start drinking when the body is already complete or, outside creative, when
 * ImmortalPaths.canUseElixir says no. After the 32-tick drink, finishUsingItem hands the stack to
 * ImmortalPaths.absorbElixir; only on success does it fire the consume trigger, award the use stat
 * and return a glass bottle. The tooltip is fixed text.
 */
package com.altarel.eternalcultivation.immortal;

import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class ImmortalElixirItem extends Item {
    public ImmortalElixirItem(Properties properties) { super(properties); }
    /**
     * On the client the player is not a ServerPlayer, so drinking starts locally and the server's
     * checks decide the outcome.
     */
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer server) {
            // An empowered player is refused even in creative, and the stack is left as is.
            if (ImmortalPaths.empowered(server)) {
                server.displayClientMessage(Component.literal("Your Immortal Body is already complete. This elixir is not consumed."), true);
                return InteractionResultHolder.fail(stack);
            }
            // Creative players skip the requirement check; others see their progress instead.
            if (!server.isCreative() && !ImmortalPaths.canUseElixir(server)) { ImmortalPaths.showProgress(server); return InteractionResultHolder.fail(stack); }
        }
        return ItemUtils.startUsingInstantly(level, player, hand);
    }
    /**
     * 32 ticks at 20 per second is the 1.6 seconds quoted in the tooltip.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity user) { return 32; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }
    @Override public SoundEvent getDrinkingSound() { return SoundEvents.GENERIC_DRINK; }
    @Override public SoundEvent getEatingSound() { return getDrinkingSound(); }
    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (user instanceof ServerPlayer server) {
            // The copy keeps the pre-drink stack for the advancement trigger, since absorbElixir
            // is handed the live stack.
            ItemStack consumed = stack.copy();
            if (ImmortalPaths.absorbElixir(server, stack)) {
                CriteriaTriggers.CONSUME_ITEM.trigger(server, consumed);
                server.awardStat(Stats.ITEM_USED.get(this));
                // Players with instabuild get no bottle.
                if (!server.getAbilities().instabuild) {
                    // When the last elixir is used up, the bottle replaces the empty stack;
                    // otherwise it goes to the inventory, or is dropped if that is full.
                    if (stack.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
                    if (!server.addItem(new ItemStack(Items.GLASS_BOTTLE))) server.drop(new ItemStack(Items.GLASS_BOTTLE), false);
                }
            }
        }
        // After a failed absorb, or for a user who is not a ServerPlayer, the stack is returned
        // without a bottle.
        return stack;
    }
    @Override public boolean isFoil(ItemStack stack) { return true; }
    /**
     * These strings are not read from ImmortalPaths, so edit them whenever the requirements or
     * effects change.
     */
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.literal("Orthodox Martial God: defeat 12 demonic immortals"));
        lines.add(Component.literal("and meditate 5 minutes in the Immortal Realm."));
        lines.add(Component.literal("Hold use to drink (1.6 seconds). Consumes one; returns a bottle."));
        lines.add(Component.literal("Permanent: +400 health, +100 attack, +2000 Max Ki, +40 Ki/sec."));
        lines.add(Component.literal("95% less normal damage; regenerate 20 health/sec."));
        lines.add(Component.literal("Fatal-hit rescue: full health, once every 60 seconds."));
        lines.add(Component.literal("Does not protect from /kill or void. Cannot stack."));
    }
}
