/*
 * Shows each Source Exchange offer in JEI as a row of Source Stone input slots that add up to the
 * price, an arrow, and the purchased item as the output. setRecipe splits the offer's cost into
 * stone stacks from the highest stone index down, and draw adds the formatted price, the arrow and
 * wrapped requirement text under the slots. The plugin registers one instance and uses TYPE for
 * both the catalyst and the offer list.
 */
package com.altarel.eternalcultivation.client.jei;

import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceExchange;
import com.altarel.eternalcultivation.source.SourceStoneText;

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

public final class SourceExchangeJeiCategory
        implements IRecipeCategory<SourceExchange.Offer> {
    /**
     * Shared key that links this category, the plugin's catalyst and the offers added in
     * registerRecipes.
     */
    public static final RecipeType<SourceExchange.Offer> TYPE =
            RecipeType.create("eternal_cultivation", "source_exchange", SourceExchange.Offer.class);
    private final IDrawable bg;
    private final IDrawable icon;
    private final IDrawable arrow;

    public SourceExchangeJeiCategory(IGuiHelper guiHelper) {
        // Blank 190 x 134 canvas. The slot, arrow and text coordinates below are all relative to
        // it.
        this.bg = guiHelper.createBlankDrawable(190, 134);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(SourceContent.EXCHANGE_ITEM.get()));
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override public RecipeType<SourceExchange.Offer> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.literal("Source Exchange"); }
    @Override public IDrawable getBackground() { return bg; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public ResourceLocation getRegistryName(SourceExchange.Offer recipe) {
        // Builds a per-offer id from the path of the item's id. For example, an offer for
        // "minecraft:apple" becomes "eternal_cultivation:source_exchange/apple". An item id that
        // ResourceLocation cannot parse throws here.
        return ResourceLocation.parse("eternal_cultivation:source_exchange/"
                + ResourceLocation.parse(recipe.item()).getPath());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SourceExchange.Offer recipe,
            IFocusGroup focuses) {
        // Splits the cost greedily from stone index 3 down to 0. Each stone takes as many whole
        // units as fit, and the remainder carries on to the next index. Only stones with a nonzero
        // count get a slot, placed 21 px apart from x = 4. That gives at most four inputs at x =
        // 4, 25, 46 and 67, and a cost of 0 shows no inputs.
        int rest = recipe.cost();
        int x = 4;
        for (int color = 3; color >= 0; color--) {
            int count = rest / SourceContent.VALUES[color];
            rest %= SourceContent.VALUES[color];
            if (count > 0) {
                builder.addInputSlot(x, 27).setStandardSlotBackground()
                        .addItemStack(new ItemStack(SourceContent.STONES.get(color).get(), count));
                x += 21;
            }
        }
        // Output sits at x = 162 on the same row as the inputs, to the right of the arrow.
        builder.addOutputSlot(162, 27).setOutputSlotBackground().addItemStack(recipe.stack());
    }

    @Override
    public void draw(SourceExchange.Offer recipe, IRecipeSlotsView slots,
            GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // Price text in the top-left, drawn opaque dark grey without a shadow.
        graphics.drawString(font, SourceStoneText.format(recipe.cost(), false),
                3, 3, 0xFF34_3434, false);
        arrow.draw(graphics, 123, 27);
        // Text starts below the slot row. Each line is wrapped to 184 px so it fits the 190 px
        // background from x = 3, and y advances 10 px per wrapped line, so long lines push the
        // later ones down.
        int y = 52;
        for (String line : new String[] {
                CultivationRealm.byIndex(recipe.realm()).displayName() + " or higher.",
                "Craft and place a Source Exchange block.",
                "Deposit stones; buy using your personal treasury balance. One bundle per click."}) {
            for (FormattedCharSequence ordered
                    : font.split(Component.literal(line), 184)) {
                graphics.drawString(font, ordered, 3, y, 0xFF34_3434, false);
                y += 10;
            }
        }
    }
}
