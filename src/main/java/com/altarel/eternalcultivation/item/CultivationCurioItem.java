/*
 * Defines a wearable relic whose fixed per-instance numbers feed two consumers: the Ki accessors
 * and the Curios attribute map built on each call to getAttributeModifiers. Attribute amounts of
 * exactly zero are left out of that map, and tooltip lines appear only for positive values, so a
 * relic lists just the stats it raises. The display name and the tier line share the color given
 * at construction.
 */
package com.altarel.eternalcultivation.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Single-slot passive relic worn in a Curios slot, granting Ki bonuses and attribute modifiers.
 */
public final class CultivationCurioItem extends Item implements ICurioItem {
    /**
     * relicId is part of every modifier id, so two relics built with the same relicId produce the
     * same modifier id for the same stat.
     */
    private final String relicId;
    private final String tier;
    private final ChatFormatting color;
    private final int maxKi;
    private final int kiRegeneration;
    /**
     * maxHealth, attackDamage and movementSpeed are fractions of the base value, while armor is a
     * flat amount, matching the operations chosen in getAttributeModifiers.
     */
    private final double maxHealth;
    private final double attackDamage;
    private final double armor;
    private final double movementSpeed;

    public CultivationCurioItem(Properties properties, String relicId, String tier,
                                ChatFormatting color, int maxKi, int kiRegeneration, double maxHealth,
                                double attackDamage, double armor, double movementSpeed) {
        // Stack size is forced to one whatever the passed properties say.
        super(properties.stacksTo(1));
        this.relicId = relicId;
        this.tier = tier;
        this.color = color;
        this.maxKi = maxKi;
        this.kiRegeneration = kiRegeneration;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.movementSpeed = movementSpeed;
    }

    /** Ki capacity bonus. */
    public int maxKiBonus() {
        return maxKi;
    }

    /** Ki regeneration bonus per second. */
    public int kiRegenerationBonus() {
        return kiRegeneration;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The translated name takes the relic's color on every stack.
        return Component.translatable(this.getDescriptionId(stack)).withStyle(color);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation slotIdentifier, ItemStack stack) {
        // A fresh immutable map is built per call; for example maxHealth 0.1 under
        // ADD_MULTIPLIED_BASE adds 10% of base maximum health, while armor 2.0 under ADD_VALUE
        // adds two armor points.
        ImmutableMultimap.Builder<Holder<Attribute>, AttributeModifier> modifiers = ImmutableMultimap.builder();
        add(modifiers, Attributes.MAX_HEALTH, "max_health", maxHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        add(modifiers, Attributes.ATTACK_DAMAGE, "attack_damage", attackDamage, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        add(modifiers, Attributes.ARMOR, "armor", armor, AttributeModifier.Operation.ADD_VALUE);
        add(modifiers, Attributes.MOVEMENT_SPEED, "movement_speed", movementSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        return modifiers.build();
    }

    private void add(ImmutableMultimap.Builder<Holder<Attribute>, AttributeModifier> builder,
                     Holder<Attribute> attribute, String stat, double amount,
                     AttributeModifier.Operation operation) {
        // Exact zero is skipped so unused stats add no modifier; the id path is relicId, an
        // underscore and the stat, so relicId jade with stat armor gives
        // eternal_cultivation:jade_armor.
        if (amount == 0.0D) return;
        builder.put(attribute, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("eternal_cultivation", relicId + "_" + stat),
                amount, operation));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tier + " Cultivation Relic").withStyle(color));
        tooltip.add(Component.literal("Equip in its Curios slot").withStyle(ChatFormatting.GRAY));
        // Only positive values get a line; a negative amount still yields a modifier but shows
        // nothing here.
        if (maxKi > 0) tooltip.add(stat("+" + maxKi + " Maximum Ki"));
        if (kiRegeneration > 0) tooltip.add(stat("+" + kiRegeneration + " Ki regeneration/sec"));
        if (maxHealth > 0) tooltip.add(stat("+" + percent(maxHealth) + " Maximum health"));
        if (attackDamage > 0) tooltip.add(stat("+" + percent(attackDamage) + " Attack damage"));
        // The int cast truncates, so armor 2.5 shows as +2.
        if (armor > 0) tooltip.add(stat("+" + (int) armor + " Armor"));
        if (movementSpeed > 0) tooltip.add(stat("+" + percent(movementSpeed) + " Movement speed"));
    }

    private static Component stat(String text) {
        return Component.literal("• " + text).withStyle(ChatFormatting.AQUA);
    }

    private static String percent(double value) {
        // Rounds to the nearest whole percent: 0.125 becomes 12.5, which rounds to 13 and reads
        // 13%.
        return Math.round(value * 100.0D) + "%";
    }
}
