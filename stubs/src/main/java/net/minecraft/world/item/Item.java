// Stand-in for Minecraft's Item (net.minecraft.world.item): item type with default components and overridable use hooks.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;

    private final DataComponentMap components;
    private final Item craftingRemainingItem;
    protected final boolean canRepair;
    private ResourceLocation id;
    private final Set<ResourceLocation> tags = new HashSet<>();

    public Item(Properties properties) {
        this.components = properties.buildComponents();
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.canRepair = properties.canRepair;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    // ---- identity and tags ----

    /** Called when the item is registered (vanilla table or a registry). */
    public void setRegistryName(ResourceLocation id) {
        if (this.id == null) this.id = id;
    }

    /** The id given by setRegistryName, else the id this item is registered under in BuiltInRegistries.ITEM. */
    public ResourceLocation getRegistryName() {
        if (id != null) return id;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null || BuiltInRegistries.ITEM.get(key) != this ? null : key;
    }

    public Item addTag(ResourceLocation tag) {
        tags.add(tag);
        return this;
    }

    public boolean isInTag(TagKey<Item> tag) {
        return tags.contains(tag.location()) || BuiltInRegistries.ITEM.isInTag(tag, this);
    }

    public Set<ResourceLocation> getTags() {
        return tags;
    }

    // ---- use hooks ----

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Food starts being eaten; anything else passes. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            // The game's check uses the invulnerable ability where this one uses instabuild.
            if (food.canAlwaysEat() || player.getFoodData().needsFood() || player.getAbilities().instabuild) {
                player.startUsingItem(hand);
                return InteractionResultHolder.consume(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** Food is eaten (player food data updated, one item used up); other items are unchanged. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return stack;
        // Only the player's food data changes here, while the game's eating also plays the eat
        // sound and applies the food's effects.
        if (entity instanceof Player player) {
            player.getFoodData().eat(food);
        }
        stack.consume(1, entity);
        return stack;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? food.eatDurationTicks() : 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    public SoundEvent getDrinkingSound() {
        return SoundEvents.GENERIC_DRINK;
    }

    public SoundEvent getEatingSound() {
        return SoundEvents.GENERIC_EAT;
    }

    // ---- display ----

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    public String getDescriptionId() {
        ResourceLocation key = getRegistryName();
        // An unregistered item gives item.unregistered here, while the game's id helper gives
        // item.unregistered_sadface.
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return stack.getComponents().getOrDefault(DataComponents.ITEM_NAME, Component.translatable(getDescriptionId(stack)));
    }

    // ---- crafting and misc ----

    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    public boolean hasCraftingRemainingItem() {
        return craftingRemainingItem != null;
    }

    public boolean isEnchantable(ItemStack stack) {
        return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE);
    }

    @Override
    public String toString() {
        ResourceLocation key = getRegistryName();
        return key == null ? getClass().getSimpleName() : key.toString();
    }

    /** Builder of an item's default components (stack size, rarity, food...) and remainder. */
    public static class Properties {
        /**
         * Unlike the game's common item components, this base has no lore, repair cost or
         * attribute modifiers, so items built here lack those defaults.
         */
        private static final DataComponentMap BASE = DataComponentMap.builder()
                .set(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE)
                .set(DataComponents.RARITY, Rarity.COMMON)
                .set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
                .build();

        private DataComponentMap.Builder components;
        Item craftingRemainingItem;
        boolean canRepair = true;

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            return component(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        }

        public Properties setNoRepair() {
            canRepair = false;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (components == null) components = DataComponentMap.builder().addAll(BASE);
            components.set(type, value);
            return this;
        }

        DataComponentMap buildComponents() {
            return components == null ? BASE : components.build();
        }
    }

    /** What tooltip code may look up (registries, the level's tick rate...). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
            @Override
            public HolderLookup.Provider registries() {
                return null;
            }
        };

        HolderLookup.Provider registries();

        default float tickRate() {
            return 20.0F;
        }

        static TooltipContext of(HolderLookup.Provider registries) {
            return () -> registries;
        }

        static TooltipContext of(Level level) {
            return level == null ? EMPTY : of(level.registryAccess());
        }
    }
}
