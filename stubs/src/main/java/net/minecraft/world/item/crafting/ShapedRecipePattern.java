// Stand-in for Minecraft's ShapedRecipePattern (net.minecraft.world.item.crafting): a width x height grid of ingredients.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Data data;
    private final boolean symmetrical;

    /** "pattern": ["AB", " C"] and "key": {"A": ingredient, ...}. */
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = Data.MAP_CODEC.flatXmap(
            ShapedRecipePattern::unpack,
            pattern -> pattern.data != null ? DataResult.success(pattern.data)
                    : DataResult.error(() -> "Cannot encode a pattern built without key data"));

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Data data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        boolean mirrored = true;
        for (int y = 0; y < height && mirrored; y++)
            for (int x = 0; x < width / 2 && mirrored; x++)
                mirrored = ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width));
        this.symmetrical = mirrored;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        return unpack(new Data(key, pattern)).getOrThrow();
    }

    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty() || rows.size() > 3) return DataResult.error(() -> "Pattern must have 1 to 3 rows");
        int width = rows.get(0).length();
        if (width == 0 || width > 3) return DataResult.error(() -> "Pattern rows must have 1 to 3 columns");
        for (String row : rows) if (row.length() != width) return DataResult.error(() -> "Pattern rows must be the same width");
        // Blank outer rows and columns stay in the grid as written, while Minecraft trims them
        // first. So a pattern [" A"] is 1 wide in Minecraft but 2 wide here.
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * rows.size(), Ingredient.EMPTY);
        Set<Character> unused = new HashSet<>(data.key().keySet());
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width; x++) {
                char symbol = rows.get(y).charAt(x);
                if (symbol == ' ') continue;
                Ingredient ingredient = data.key().get(symbol);
                if (ingredient == null) return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it's not defined in the key");
                unused.remove(symbol);
                ingredients.set(x + y * width, ingredient);
            }
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        return DataResult.success(new ShapedRecipePattern(width, rows.size(), ingredients, data));
    }

    /** Matches the (already trimmed) input as is or mirrored left-right. */
    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount()) return false;
        if (input.width() == width && input.height() == height) {
            if (!symmetrical && matches(input, true)) return true;
            return matches(input, false);
        }
        return false;
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = mirrored ? ingredients.get(width - x - 1 + y * width) : ingredients.get(x + y * width);
                ItemStack stack = input.getItem(x, y);
                if (!ingredient.test(stack)) return false;
            }
        }
        return true;
    }

    private int ingredientCount() {
        int count = 0;
        for (Ingredient ingredient : ingredients) if (!ingredient.isEmpty()) count++;
        return count;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    public Data data() {
        return data;
    }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
        private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(symbol -> symbol.length() != 1
                ? DataResult.error(() -> "Invalid key entry: '" + symbol + "' is an invalid symbol (must be 1 character only).")
                : " ".equals(symbol) ? DataResult.error(() -> "Invalid key entry: ' ' is a reserved symbol.")
                : DataResult.success(symbol.charAt(0)), String::valueOf);

        public static final MapCodec<Data> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
        ).apply(instance, (key, pattern) -> new Data(new LinkedHashMap<>(key), new ArrayList<>(pattern))));
    }
}
