/*
 * Describes a JEI recipe category where each recipe is just an integer tier. The tier picks the
 * vessel in the input slot and the seed in the output slot. It also picks the realm label and the
 * requirement lines drawn as wrapped text under the arrow. The static instructions helper builds
 * those lines from WorldheartOfferings and CultivationRealm lookups. Any tier passed in must be a
 * valid index into the VESSELS and SEEDS lists, or List.get throws.
 */
package com.altarel.eternalcultivation.client.jei;

import com.altarel.eternalcultivation.innerworld.InnerWorldContent;
import com.altarel.eternalcultivation.innerworld.WorldheartOfferings;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** JEI category showing how a vessel of each tier is attuned into its worldseed, with the requirements written out. */
public final class WorldseedJeiCategory implements IRecipeCategory<Integer> {

    /**
     * Integer is the recipe class, so each registered recipe is the tier number itself rather than
     * a recipe object.
     */
    public static final RecipeType<Integer> TYPE =
            RecipeType.create("eternal_cultivation", "worldseed_attunement", Integer.class);

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable arrow;

    public WorldseedJeiCategory(IGuiHelper helper) {
        // The blank 190 by 174 drawable only sets the category's size; everything visible comes
        // from the slots and draw().
        this.background = helper.createBlankDrawable(190, 174);
        // The icon is the first seed, so SEEDS must hold at least one entry when the category is
        // built.
        this.icon = helper.createDrawableItemStack(new ItemStack(InnerWorldContent.SEEDS.get(0).get()));
        this.arrow = helper.getRecipeArrow();
    }

    @Override
    public RecipeType<Integer> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.literal("Worldseed Attunement");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public ResourceLocation getRegistryName(Integer tier) {
        // Appending the tier gives each recipe its own id, so tier 2 becomes
        // eternal_cultivation:worldseed_attunement/2.
        return ResourceLocation.parse("eternal_cultivation:worldseed_attunement/" + tier);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Integer tier, IFocusGroup focuses) {
        builder.addInputSlot(25, 24).setStandardSlotBackground()
                .addItemStack(new ItemStack(InnerWorldContent.VESSELS.get(tier).get()));
        builder.addOutputSlot(149, 24).setOutputSlotBackground()
                .addItemStack(new ItemStack(InnerWorldContent.SEEDS.get(tier).get()));
    }

    @Override
    public void draw(Integer tier, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        graphics.drawCenteredString(font, WorldheartOfferings.realmLabel(tier), 95, 3, 0xFF403955);
        arrow.draw(graphics, 80, 24);

        // Text starts at y 50, below the slot row at y 24. Each wrapped line moves down 10 pixels
        // and each instruction adds 3 more, so a two-line instruction takes 23 pixels.
        int y = 50;
        for (String line : instructions(tier)) {
            // A wrap width of 184 starting at x 3 leaves 3 pixels of margin on each side of the
            // 190-wide background.
            for (FormattedCharSequence wrapped : font.split(Component.literal(line), 184)) {
                graphics.drawString(font, wrapped, 3, y, 0xFF343434, false);
                y += 10;
            }
            y += 3;
        }
    }

    /** The attunement requirements for the given tier, one line each. */
    public static String[] instructions(int tier) {
        // Keeps the path after the colon of a namespaced dimension id and turns underscores into
        // spaces, so mod:inner_realm becomes "inner realm". The id must contain a colon, or index
        // 1 is out of bounds.
        String dimension = WorldheartOfferings.tierData(tier).dimension().split(":")[1].replace('_', ' ');
        // Cost rises by one Ki per second per tier: tier 0 costs 1 Ki/s and tier 3 costs 4 Ki/s.
        // The realm line names the realm whose index equals the tier.
        return new String[] {
            "OFFHAND + meditate: " + WorldheartOfferings.seconds(tier) + "s",
            "Dimension: " + dimension,
            "Realm: " + CultivationRealm.byIndex(tier).displayName() + "+",
            "Cost: " + (tier + 1) + " Ki/s; 1 vessel per seed.",
            "Unstackable. Each vessel saves its own progress; hover for the bar.",
            "Sacrifice at your Worldheart. Not a quest reward.",
        };
    }
}
