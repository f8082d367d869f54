/*
 * Each manual holds one TechniqueDefinition and uses it in two ways: to decide on the server
 * whether the holder may learn it, and to build the manual's grade-coloured name and tooltip. On
 * use, the server reads the player's CultivationData attachment and refuses in a fixed order: path
 * not eligible, technique already known, then realm too low. If none of these applies, it stores
 * the learned data, consumes the manual outside creative mode, applies follow-up effects and syncs
 * the new data to the client. The client never decides anything itself.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.altarel.eternalcultivation.technique.VoidStepsTechnique;

import java.util.ArrayList;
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

/** Manual that teaches its technique on right-click once path and realm requirements are met. */
public final class TechniqueManualItem extends Item {
	/**
	 * Fixed at construction and shared by every stack of this item, so all manuals of one item
	 * teach the same technique.
	 */
	private final TechniqueDefinition technique;

	public TechniqueManualItem(Properties properties, TechniqueDefinition technique) {
		super(properties);
		this.technique = technique;
	}

	public TechniqueDefinition technique() {
		return technique;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Only a ServerPlayer on the server side can learn; the client, or any other Player type,
		// gets a sided success and the learning outcome comes from the server.
		if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
		}

		CultivationData data = serverPlayer.getData(ModAttachments.CULTIVATION);
		if (!data.canLearnTechniqueFromManual(technique)) {
			// The article depends on the first character of the path name: an uppercase A, E, I, O
			// or U gives "an", and anything else, including a lowercase vowel, gives "a". This
			// message goes to chat in red, while the refusals below use the action bar.
			serverPlayer.sendSystemMessage(Component.literal("This is " + ("AEIOU".indexOf(technique.path().displayName.charAt(0)) >= 0 ? "an " : "a ") + technique.path().displayName
					+ " manual. Pledge that path at a sect altar before learning it.").withStyle(net.minecraft.ChatFormatting.RED));
			return InteractionResultHolder.fail(stack);
		}
		if (data.knowsTechnique(technique)) {
			serverPlayer.displayClientMessage(Component.literal("You have already learned " + technique.displayName() + "."), true);
			return InteractionResultHolder.fail(stack);
		}
		// Realms are compared by index. A player at index 2 is refused a technique requiring index
		// 3, while a player at an equal index passes.
		if (data.realmIndex() < technique.requiredRealm().index()) {
			serverPlayer.displayClientMessage(Component.literal("You must reach the "
					+ technique.requiredRealm().displayName() + " before you can comprehend "
					+ technique.displayName() + "."), true);
			return InteractionResultHolder.fail(stack);
		}

		// From here on only the returned data is stored and synced; the data read earlier is not
		// used again.
		CultivationData updated = data.learnTechnique(technique);
		serverPlayer.setData(ModAttachments.CULTIVATION, updated);
		// Creative players (instabuild) keep the manual; everyone else loses exactly one from the
		// held stack.
		if (!serverPlayer.getAbilities().instabuild) {
			stack.shrink(1);
		}

		// Void Steps is matched by identity against its constant and is the only technique here
		// that needs an extra enable step when learned.
		if (technique == TechniqueDefinition.VOID_STEPS) {
			VoidStepsTechnique.enable(serverPlayer);
		}

		// Runs after setData, so it sees the attachment with the new technique already stored.
		CultivationStatEffects.applyNow(serverPlayer);
		serverPlayer.sendSystemMessage(Component.literal("You comprehended " + technique.displayName() + "."));
		// Sends the same updated data to the client so the client's cultivation state matches the
		// server's.
		CultivationActionPayload.sync(serverPlayer, updated);
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
	}

	/**
	 * Matches the grade string exactly; any grade not listed, including a different spelling or
	 * case, falls back to white.
	 */
	private net.minecraft.ChatFormatting gradeColor() {
		return switch (technique.grade()) {
			case "Divine Grade" -> net.minecraft.ChatFormatting.GOLD;
			case "Heaven Grade" -> net.minecraft.ChatFormatting.RED;
			case "Earth Grade" -> net.minecraft.ChatFormatting.LIGHT_PURPLE;
			case "Profound Grade" -> net.minecraft.ChatFormatting.BLUE;
			case "Mortal Grade" -> net.minecraft.ChatFormatting.GREEN;
			default -> net.minecraft.ChatFormatting.WHITE;
		};
	}

	@Override
	public Component getName(ItemStack stack) {
		return Component.translatable(getDescriptionId(stack)).withStyle(gradeColor());
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.literal(technique.path().displayName + " Path only")
				.withStyle(technique.path().color));
		tooltip.add(Component.literal(technique.grade() + " " + technique.category().displayName() + " Art")
				.withStyle(gradeColor()));
		tooltip.add(Component.literal("Requires: " + technique.requiredRealm().displayName())
				.withStyle(net.minecraft.ChatFormatting.GRAY));
		tooltip.add(Component.literal("Bonuses:").withStyle(net.minecraft.ChatFormatting.WHITE));
		// The summary is split on space, bullet, space, so "A • B" becomes two bullet lines; a
		// summary without that separator stays one line.
		for (String stat : technique.effectSummary().split(" • ")) {
			tooltip.add(Component.literal("• " + stat).withStyle(net.minecraft.ChatFormatting.AQUA));
		}
		tooltip.add(Component.empty());
		// The description is wrapped at 52 characters so long lore does not stretch the tooltip.
		for (String line : wrapTooltip(technique.description(), 52)) {
			tooltip.add(Component.literal(line).withStyle(net.minecraft.ChatFormatting.DARK_GRAY, net.minecraft.ChatFormatting.ITALIC));
		}
		tooltip.add(Component.literal("Right-click to comprehend").withStyle(net.minecraft.ChatFormatting.GRAY));
		// Usage hints appear only for active combat techniques, and the weapon line only when the
		// technique is also a weapon technique.
		if (technique.isActiveCombatTechnique()) {
			String key = technique.activationKey();
			tooltip.add(Component.literal("After learning: Cultivation Menu (default F8) → Techniques → equip")
					.withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
			if (technique.isWeaponTechnique()) {
				tooltip.add(Component.literal("Hold the matching weapon in your main hand")
						.withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
			}
			tooltip.add(Component.literal("Cast equipped technique with " + key)
					.withStyle(net.minecraft.ChatFormatting.GOLD));
		}
	}

	/**
	 * Greedy word wrap: words are joined by single spaces until the next word would pass
	 * maxLength, and then the line is emitted. Text with no words yields an empty list.
	 */
	private static List<String> wrapTooltip(String text, int maxLength) {
		List<String> lines = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		for (String word : text.split("\\s+")) {
			// With maxLength 52, a line of 48 characters followed by a 4-letter word gives 48 + 1
			// + 4 = 53 > 52, so the line is flushed. Because the check requires a non-empty line,
			// a word longer than maxLength is placed alone rather than split.
			if (!current.isEmpty() && current.length() + 1 + word.length() > maxLength) {
				lines.add(current.toString());
				current.setLength(0);
			}
			if (!current.isEmpty()) {
				current.append(' ');
			}
			current.append(word);
		}
		// Emits the last partial line, which the loop never flushes.
		if (!current.isEmpty()) {
			lines.add(current.toString());
		}
		return lines;
	}
}
