// Stand-in for Minecraft's Ingredient (net.minecraft.world.item.crafting): a set of items (or an item tag) a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    /** One entry: {"item": id} or {"tag": id}; an ingredient is one entry or a list of them. */
    public static final Codec<Ingredient> CODEC = Codec.simple("Ingredient", Ingredient::encode, Ingredient::decode);
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(ingredient -> ingredient.isEmpty()
            ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
            : DataResult.success(ingredient));

    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<Item> items = stacks.filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).distinct().toList();
        return items.isEmpty() ? EMPTY : new Ingredient(items, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        if (stack.isEmpty()) return false;
        return items.contains(stack.getItem()) || tag != null && stack.is(tag);
    }

    /** Every matching item as a one-item stack (tag members are looked up among registered items). */
    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : items) stacks.add(new ItemStack(item));
        if (tag != null) {
            // Tag members are found by asking each registered item, not from loaded tag data as in
            // the game.
            for (Item item : BuiltInRegistries.ITEM) if (item.isInTag(tag)) stacks.add(new ItemStack(item));
        }
        return stacks.toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tag == null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && items.equals(ingredient.items) && java.util.Objects.equals(tag, ingredient.tag);
    }

    @Override
    public int hashCode() {
        return items.hashCode() * 31 + (tag == null ? 0 : tag.hashCode());
    }

    @Override
    public String toString() {
        return "Ingredient" + (tag != null ? "[#" + tag.location() + "]" : items.toString());
    }

    private static DataResult<Object> encode(DynamicOps<Object> ops, Ingredient ingredient) {
        List<Object> entries = new ArrayList<>();
        for (Item item : ingredient.items) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("item", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(item))));
            entries.add(ops.createMap(entry));
        }
        if (ingredient.tag != null) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("tag", ops.createString(ingredient.tag.location().toString()));
            entries.add(ops.createMap(entry));
        }
        return DataResult.success(entries.size() == 1 ? entries.get(0) : ops.createList(entries));
    }

    private static DataResult<Ingredient> decode(DynamicOps<Object> ops, Object input) {
        DataResult<List<Object>> list = ops.getList(input);
        List<Object> entries = list.isSuccess() ? list.getOrThrow() : List.of(input);
        List<Item> items = new ArrayList<>();
        TagKey<Item> tag = null;
        for (Object entry : entries) {
            DataResult<Map<String, Object>> map = ops.getMap(entry);
            if (map.isError()) return DataResult.error(() -> "Ingredient entry is not an object: " + entry);
            Map<String, Object> fields = map.getOrThrow();
            if (fields.containsKey("item")) {
                DataResult<String> name = ops.getStringValue(fields.get("item"));
                ResourceLocation id = name.isSuccess() ? ResourceLocation.tryParse(name.getOrThrow()) : null;
                Item item = id == null ? null : Items.lookup(id);
                if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item: " + fields.get("item"));
                items.add(item);
            } else if (fields.containsKey("tag")) {
                DataResult<String> name = ops.getStringValue(fields.get("tag"));
                ResourceLocation id = name.isSuccess() ? ResourceLocation.tryParse(name.getOrThrow()) : null;
                if (id == null) return DataResult.error(() -> "Bad tag id: " + fields.get("tag"));
                // Each tag entry overwrites the one before it, so only the last tag is kept, while
                // the game's ingredient accepts items of every listed tag.
                tag = TagKey.create(Registries.ITEM, id);
            } else {
                return DataResult.error(() -> "Ingredient entry needs 'item' or 'tag'");
            }
        }
        return DataResult.success(items.isEmpty() && tag == null ? EMPTY : new Ingredient(List.copyOf(items), tag));
    }
}
