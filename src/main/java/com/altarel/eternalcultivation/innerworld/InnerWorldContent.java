/*
 * Registers an invisible, unbreakable, light-emitting block with its item, plus eleven tiers of
 * single-stack seed items in two variants, vessels and attuned seeds. Using the block as a server
 * player at a position InnerWorldService.atHeart accepts triggers a sync. Seed items read tier
 * names, durations and dimensions from WorldheartOfferings and stored progress from
 * WorldseedAttunement to build their names, tooltips and a progress image. init must run during
 * registration so that VESSELS and SEEDS fill, with index i holding tier i.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Worldheart block and the tiered worldseed vessel and attuned seed items. */
public final class InnerWorldContent {
	public static final Supplier<Block> HEART = ModBlocks.BLOCKS.register("worldheart",
			() -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_BLOCK)
					.strength(-1, 3_600_000).lightLevel(s -> 9).noOcclusion()) {
				@Override protected RenderShape getRenderShape(BlockState s) { return RenderShape.INVISIBLE; }
				@Override protected InteractionResult useWithoutItem(BlockState s, Level l, BlockPos p,
						Player player, BlockHitResult h) {
					// A sync is sent only when the service confirms this position for the player,
					// yet success is reported on both sides either way, so the click is consumed.
					if (player instanceof ServerPlayer sp && InnerWorldService.atHeart(sp, p)) InnerWorldService.sync(sp, true);
					return InteractionResult.sidedSuccess(l.isClientSide);
				}
			});
	public static final Supplier<Item> HEART_ITEM = ModItems.ITEMS.register("worldheart",
			() -> new BlockItem(HEART.get(), new Item.Properties().rarity(Rarity.EPIC)) {
				@Override public Component getName(ItemStack s) { return Component.literal("Worldheart"); }
			});
	/**
	 * Filled by init with index equal to tier, 0 through 10; each tier must be a valid index into
	 * WorldheartOfferings.TIERS and CultivationRealm.
	 */
	public static final List<Supplier<Item>> VESSELS = new ArrayList<>();
	public static final List<Supplier<Item>> SEEDS = new ArrayList<>();

	public static void init() {
		for (int i = 0; i < 11; i++) {
			// Copied into an effectively final local so each supplier captures its own tier rather
			// than the loop counter.
			int tier = i;
			VESSELS.add(ModItems.ITEMS.register("worldseed_vessel_" + i, () -> new SeedItem(tier, false)));
			SEEDS.add(ModItems.ITEMS.register("attuned_worldseed_" + i, () -> new SeedItem(tier, true)));
		}
	}

	public static final class SeedItem extends Item {
		public final int tier;
		public final boolean attuned;

		SeedItem(int tier, boolean attuned) {
			super(new Item.Properties().stacksTo(1).rarity(attuned ? Rarity.RARE : Rarity.UNCOMMON));
			this.tier = tier;
			this.attuned = attuned;
		}

		@Override public Optional<TooltipComponent> getTooltipImage(ItemStack s) {
			return Optional.of(new WorldseedProgressTooltip(WorldseedAttunement.seconds(s), WorldheartOfferings.seconds(tier), attuned));
		}
		/**
		 * Only attuned seeds of tier 6 and above get the enchantment glint.
		 */
		@Override public boolean isFoil(ItemStack s) { return attuned && tier >= 6; }
		@Override public Component getName(ItemStack s) {
			return Component.literal(WorldheartOfferings.TIERS.get(tier).name() + (attuned ? " Attuned Worldseed" : " Worldseed Vessel"));
		}
		@Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> l, TooltipFlag t) {
			l.add(Component.literal(WorldheartOfferings.realmLabel(tier) + " \u2014 " + WorldheartOfferings.TIERS.get(tier).name()));
			if (attuned) l.add(Component.literal("Offer to your Worldheart. Not a quest reward or breakthrough pill."));
			else {
				l.add(Component.literal("Hold in offhand and meditate for " + WorldheartOfferings.seconds(tier) + " seconds."));
				l.add(Component.literal("Dimension: " + WorldheartOfferings.tierData(tier).dimension()));
				l.add(Component.literal("Requires " + CultivationRealm.byIndex(tier).displayName() + "."));
				// Ki cost grows by one per tier: tier 0 costs 1 per second and tier 10 costs 11.
				l.add(Component.literal("Consumes " + (1 + tier) + " Ki per second. Progress stays on this vessel."));
				if (s.getCount() > 1) l.add(Component.literal("Separate this old stack to attune one vessel at a time.")
						.withStyle(ChatFormatting.GOLD));
			}
		}
	}
}
