/*
 * Gives JEI two views of the same guardian data, chosen by a rewards flag fixed at construction:
 * boss drops, or hunt rewards handed in to a sect master. Every override branches on that flag,
 * including the recipe type, title, icon, registry-name prefix, slot contents and drawn text.
 * setRecipe places an input slot and an output slot with an arrow between them. draw prints the
 * boss, realm and sanctum at the top, then word-wrapped instructions below the slots.
 */
package com.altarel.eternalcultivation.client.jei;

import com.altarel.eternalcultivation.item.ModItems;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class GuardianHuntJeiCategory implements IRecipeCategory<GuardianHuntJeiRecipe>
{
    /**
     * Both types carry GuardianHuntJeiRecipe; a category instance serves DROPS or REWARDS
     * according to its flag.
     */
    public static final RecipeType<GuardianHuntJeiRecipe> DROPS = RecipeType.create("eternal_cultivation", "guardian_drops", GuardianHuntJeiRecipe.class);
    public static final RecipeType<GuardianHuntJeiRecipe> REWARDS = RecipeType.create("eternal_cultivation", "guardian_rewards", GuardianHuntJeiRecipe.class);

    /**
     * Set once in the constructor; every method below branches on it, so one instance never mixes
     * the two modes.
     */
    private final boolean rewards;
    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable arrow;

    public GuardianHuntJeiCategory(final IGuiHelper gui, final boolean rewards)
    {
        this.rewards = rewards;
        // The blank area is 180 wide and 188 tall; the instructions wrap at 174 pixels starting at
        // x=3, so they stay inside the width.
        background = gui.createBlankDrawable(180, 188);
        icon = gui.createDrawableItemStack(new ItemStack(rewards ? ModItems.CELESTIAL_BEAST_IMPRINT.get() : ModItems.JADEFLAME_HEART.get()));
        arrow = gui.getRecipeArrow();
    }

    @Override
    public RecipeType<GuardianHuntJeiRecipe> getRecipeType()
    {
        return rewards ? REWARDS : DROPS;
    }

    @Override
    public Component getTitle()
    {
        return Component.literal(rewards ? "Guardian Hunt Rewards" : "Guardian Boss Drops");
    }

    @Override
    public IDrawable getBackground()
    {
        return background;
    }

    @Override
    public IDrawable getIcon()
    {
        return icon;
    }

    @Override
    public ResourceLocation getRegistryName(final GuardianHuntJeiRecipe recipe)
    {
        // The prefix keeps one recipe id distinct across both categories, e.g. id jadeflame_qilin
        // becomes eternal_cultivation:hunt_reward/jadeflame_qilin or
        // eternal_cultivation:boss_drop/jadeflame_qilin.
        return ResourceLocation.fromNamespaceAndPath("eternal_cultivation",
                (rewards ? "hunt_reward/" : "boss_drop/") + recipe.id());
    }

    @Override
    public void setRecipe(final IRecipeLayoutBuilder builder, final GuardianHuntJeiRecipe recipe, final IFocusGroup focus)
    {
        // In rewards mode the trophy is what goes in; in drops mode the spawn egg only identifies
        // the boss, which is what its tooltip says.
        builder.addInputSlot(20, 46)
                .setStandardSlotBackground()
                .addItemStack(rewards ? recipe.trophy() : recipe.egg())
                .addTooltipCallback((slot, tip) -> tip.add(Component.literal(rewards
                        ? "Submit to your sect master after a credited hunt."
                        : "Boss identification icon; spawn eggs are not a crafting ingredient.")));
        // The output at x=144 mirrors the input at x=20 around the arrow at x=80; rewards mode
        // shows the imprint stack (count 4 from the recipe), drops mode the trophy.
        builder.addOutputSlot(144, 46)
                .setOutputSlotBackground()
                .addItemStack(rewards ? recipe.imprints() : recipe.trophy())
                .addTooltipCallback((slot, tip) ->
                {
                    // The callback is registered in both modes but adds text only for drops.
                    if (!rewards) tip.add(Component.literal(
                            "Qualifying accepted hunters each receive a personal trophy. "
                                    + "It waits if inventory is full. Without a qualifying hunt, "
                                    + "the normal single trophy drops on the ground."));
                });
        // The seal is registered as a hidden input in drops mode only, so it is tied to this
        // recipe as an ingredient without taking a visible slot.
        if (!rewards) builder.addInvisibleIngredients(RecipeIngredientRole.INPUT).addItemStack(recipe.seal());
    }

    @Override
    public void draw(final GuardianHuntJeiRecipe recipe, final IRecipeSlotsView slots, final GuiGraphics graphics, final double mouseX, final double mouseY)
    {
        final Font font = Minecraft.getInstance().font;
        // x=90 is half the 180-pixel width, so the boss name is centred.
        graphics.drawCenteredString(font, recipe.boss(), 90, 2, 0xFFE5BA68);
        graphics.drawString(font, "Realm: " + recipe.dimension(), 3, 16, 0xFF343434, false);
        graphics.drawString(font, recipe.sanctum(), 3, 28, 0xFF343434, false);
        arrow.draw(graphics, 80, 46);

        final List<String> instructions = rewards ? List.of(
                "Submit 1 trophy to your sect master.",
                "Requires an accepted hunt and a credited sanctum kill.",
                "First completion: " + recipe.experience() + " XP.",
                "Extra trophy trades give no repeat XP.",
                "Imprints are rewards, not mob drops.")
                : List.of(
                "Accept a hunt before fighting.",
                "Use cultivation attacks.",
                "Contribute damage or formation support; stay alive and nearby.",
                "Real sanctum guardian required.",
                "Personal trophy for each qualifying hunter. Full inventory? It waits.",
                "See your sect master's journal.");
        // Text starts at y=72, below the slots at y=46.
        int y = 72;
        for (final String line : instructions)
        {
            // Each wrapped row advances 10 pixels, and each instruction adds 2 more; an
            // instruction that wraps to two rows at y=72 draws at 72 and 82, and the next starts
            // at 94.
            for (final FormattedCharSequence wrapped : font.split(Component.literal(line), 174))
            {
                graphics.drawString(font, wrapped, 3, y, 0xFF343434, false);
                y += 10;
            }
            y += 2;
        }
    }
}
