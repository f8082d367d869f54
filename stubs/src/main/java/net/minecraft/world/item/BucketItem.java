// Stand-in for Minecraft's BucketItem (net.minecraft.world.item): a bucket holding one fluid (or none), emptied or filled where the player looks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() {
        return content;
    }

    /**
     * An empty bucket picks up the looked-at fluid source and becomes that fluid's bucket. A full one places the fluid's source in
     * the looked-at block (if replaceable) or beside it; the player keeps an empty bucket unless creative.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        Vec3 eye = player.getEyePosition();
        Vec3 to = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE,
                content.isEmpty() ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(held);
        if (content.isEmpty()) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemStack filled = state.getBlock() instanceof LiquidBlock liquid ? liquid.pickupBlock(player, level, hit.getBlockPos(), state) : ItemStack.EMPTY;
            if (filled.isEmpty()) return InteractionResultHolder.fail(held);
            return InteractionResultHolder.sidedSuccess(ItemUtils.createFilledResult(held, player, filled), level.isClientSide);
        }
        BlockPos pos = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResultHolder.fail(held);
        if (!level.isClientSide) level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
        return InteractionResultHolder.sidedSuccess(player.getAbilities().instabuild ? held : new ItemStack(Items.BUCKET), level.isClientSide);
    }
}
