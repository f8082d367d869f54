// Stand-in for JEI's runtime (mezz.jei): finds the @JeiPlugin classes, keeps what they register and shows the recipes of a focus.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class HostJei {
    /** An ingredient information page. */
    public record Info(Item item, List<Component> lines) {}

    public static final Map<RecipeType<?>, IRecipeCategory<?>> CATEGORIES = new LinkedHashMap<>();
    public static final Map<RecipeType<?>, List<Object>> RECIPES = new LinkedHashMap<>();
    public static final Map<RecipeType<?>, List<ItemStack>> CATALYSTS = new LinkedHashMap<>();
    public static final List<Info> INFO = new ArrayList<>();
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();

    private static final IDrawable NOTHING = drawable(24, 17, null);
    private static final IGuiHelper GUI = new IGuiHelper() {
        @Override public IDrawable createBlankDrawable(int width, int height) { return drawable(width, height, null); }
        @Override public IDrawable createDrawableItemStack(ItemStack stack) { return drawable(16, 16, stack); }
        // The recipe arrow is a 24 by 17 area that draws nothing, where JEI's helper draws its
        // arrow texture.
        @Override public IDrawable getRecipeArrow() { return NOTHING; }
    };
    private static final IFocusFactory FOCUS = new IFocusFactory() {};
    private static final IJeiHelpers HELPERS = new IJeiHelpers() {
        @Override public IGuiHelper getGuiHelper() { return GUI; }
        @Override public IFocusFactory getFocusFactory() { return FOCUS; }
    };
    private static final IJeiRuntime RUNTIME = new IJeiRuntime() {
        @Override public mezz.jei.api.runtime.IRecipesGui getRecipesGui() { return HostJei::show; }
        @Override public IJeiHelpers getJeiHelpers() { return HELPERS; }
    };

    private HostJei() {}

    /** JEI starting in a world: each plugin registers categories, then recipes and info pages, then catalysts; then the runtime is handed out. */
    static void start() {
        stop();
        for (String name : Loader.scan.jeiPlugins) {
            Host.guard("JEI plugin " + name, () -> {
                try {
                    PLUGINS.add((IModPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration() {
            @Override public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> c : added) {
                    CATEGORIES.put(c.getRecipeType(), c);
                    RECIPES.put(c.getRecipeType(), new ArrayList<>());
                }
            }
            @Override public IJeiHelpers getJeiHelpers() { return HELPERS; }
        };
        IRecipeRegistration recipes = new IRecipeRegistration() {
            @Override public IJeiHelpers getJeiHelpers() { return HELPERS; }
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> list) {
                List<Object> kept = RECIPES.get(type);
                if (kept == null) throw new IllegalArgumentException("No JEI category for " + type.getUid());
                kept.addAll(list);
            }
            @Override public void addIngredientInfo(ItemLike ingredient, Component... lines) {
                INFO.add(new Info(ingredient.asItem(), List.of(lines)));
            }
        };
        IRecipeCatalystRegistration catalysts = (stack, types) -> {
            for (RecipeType<?> type : types) CATALYSTS.computeIfAbsent(type, t -> new ArrayList<>()).add(stack);
        };
        // Only these four plugin phases run, and JEI also calls a plugin's other registration
        // methods, such as item subtypes, ingredients, GUI handlers and recipe transfer handlers,
        // which the plugins here never receive.
        for (IModPlugin p : PLUGINS) Host.guard("JEI categories of " + p.getPluginUid(), () -> p.registerCategories(categories));
        for (IModPlugin p : PLUGINS) Host.guard("JEI recipes of " + p.getPluginUid(), () -> p.registerRecipes(recipes));
        for (IModPlugin p : PLUGINS) Host.guard("JEI catalysts of " + p.getPluginUid(), () -> p.registerRecipeCatalysts(catalysts));
        for (IModPlugin p : PLUGINS) Host.guard("JEI runtime of " + p.getPluginUid(), () -> p.onRuntimeAvailable(RUNTIME));
    }

    /** JEI leaving the world: plugins hear the runtime is gone and everything registered is dropped. */
    static void stop() {
        for (IModPlugin p : PLUGINS) Host.guard("JEI stop of " + p.getPluginUid(), p::onRuntimeUnavailable);
        PLUGINS.clear();
        CATEGORIES.clear();
        RECIPES.clear();
        CATALYSTS.clear();
        INFO.clear();
    }

    /** One recipe laid out by its category. */
    public record Shown(IRecipeCategory<Object> category, Object recipe, List<Slot> slots) {}

    /** Every recipe with the focused ingredient in a slot of the focus role. */
    @SuppressWarnings("unchecked")
    public static List<Shown> lookup(IFocus<?> focus) {
        List<Shown> found = new ArrayList<>();
        // Only an ItemStack focus finds anything here, and catalysts are never searched, while JEI
        // also looks up other ingredient types such as fluids and lists the categories that an
        // item is a catalyst for.
        if (!(focus.getValue() instanceof ItemStack wanted)) return found;
        RECIPES.forEach((type, list) -> {
            IRecipeCategory<Object> category = (IRecipeCategory<Object>) CATEGORIES.get(type);
            for (Object recipe : list) {
                List<Slot> slots = layout(category, recipe, focus);
                for (Slot s : slots) {
                    if (s.role == focus.getRole() && s.stacks.stream().anyMatch(st -> ItemStack.isSameItem(st, wanted))) {
                        found.add(new Shown(category, recipe, slots));
                        break;
                    }
                }
            }
        });
        return found;
    }

    public static List<Slot> layout(IRecipeCategory<Object> category, Object recipe, IFocus<?> focus) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = new IRecipeLayoutBuilder() {
            @Override public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
                Slot slot = new Slot(role, x, y, true);
                slots.add(slot);
                return slot;
            }
            @Override public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
                Slot slot = new Slot(role, 0, 0, false);
                slots.add(slot);
                return slot;
            }
        };
        IFocusGroup group = focus == null ? IFocusGroup.EMPTY : () -> List.of(focus);
        category.setRecipe(builder, recipe, group);
        return slots;
    }

    private static void show(IFocus<?> focus) {
        Minecraft.getInstance().setScreen(new RecipesScreen(focus));
    }

    /** A laid-out slot: role, place, stacks and tooltip lines. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x, y;
        public final boolean visible;
        public final List<ItemStack> stacks = new ArrayList<>();
        public final List<IRecipeSlotTooltipCallback> tooltips = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y, boolean visible) {
            this.role = role;
            this.x = x;
            this.y = y;
            this.visible = visible;
        }

        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { stacks.add(stack); return this; }
        @Override public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) { stacks.addAll(list); return this; }
        /**
         * Slot backgrounds and names are accepted but not kept or drawn, unlike JEI, which draws
         * the chosen background behind the slot.
         */
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder addTooltipCallback(IRecipeSlotTooltipCallback callback) { tooltips.add(callback); return this; }
        @Override public IRecipeSlotBuilder setSlotName(String name) { return this; }
        @Override public RecipeIngredientRole getRole() { return role; }
        @Override public List<ItemStack> getItemStacks() { return stacks; }
    }

    /** JEI's recipe view for a focus: a tab per category with matches (plus Information), and the selected recipe or page drawn below. */
    public static final class RecipesScreen extends Screen {
        public final IFocus<?> focus;
        public final List<Shown> shown;
        public final List<Info> info = new ArrayList<>();
        private int selected;

        RecipesScreen(IFocus<?> focus) {
            super(Component.literal("Recipes"));
            this.focus = focus;
            this.shown = lookup(focus);
            if (focus.getValue() instanceof ItemStack stack) {
                for (Info page : INFO) if (page.item() == stack.getItem()) info.add(page);
            }
        }

        private int pages() { return shown.size() + info.size(); }

        @Override
        protected void init() {
            addRenderableWidget(Button.builder(Component.literal("<"), b -> selected = Math.floorMod(selected - 1, Math.max(1, pages())))
                    .bounds(10, 10, 20, 20).build());
            addRenderableWidget(Button.builder(Component.literal(">"), b -> selected = Math.floorMod(selected + 1, Math.max(1, pages())))
                    .bounds(width - 30, 10, 20, 20).build());
        }

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            super.render(g, mouseX, mouseY, partialTick);
            if (focus.getValue() instanceof ItemStack stack) g.drawCenteredString(font, stack.getHoverName(), width / 2, 4, 0xFFFFFF);
            if (pages() == 0) {
                g.drawCenteredString(font, "No recipes", width / 2, 40, 0xFFFFFF);
                return;
            }
            g.drawString(font, (selected + 1) + " / " + pages(), width / 2 - 10, 16, 0xFFFFFF, false);
            int left = 20, top = 40;
            if (selected < shown.size()) {
                Shown s = shown.get(selected);
                g.drawString(font, s.category().getTitle(), left, 28, 0xFFFFFF, false);
                for (Slot slot : s.slots()) {
                    if (!slot.visible || slot.stacks.isEmpty()) continue;
                    // Only the first stack of each slot is drawn, where JEI cycles through all of
                    // a slot's stacks over time.
                    g.renderItem(slot.stacks.getFirst(), left + slot.x, top + slot.y);
                    g.drawString(font, slot.stacks.getFirst().getHoverName(), left + slot.x, top + slot.y + 17, 0xFFFFFF, false);
                }
                s.category().draw(s.recipe(), () -> List.copyOf(s.slots()), g, mouseX - left, mouseY - top);
            } else {
                g.drawString(font, "Information", left, 28, 0xFFFFFF, false);
                int y = top;
                for (Component line : info.get(selected - shown.size()).lines()) {
                    for (FormattedCharSequence part : font.split(line, width - 2 * left)) {
                        g.drawString(font, part, left, y, 0xFFFFFF, false);
                        y += 10;
                    }
                }
            }
        }
    }

    private static IDrawable drawable(int width, int height, ItemStack stack) {
        return new IDrawable() {
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public void draw(GuiGraphics graphics, int x, int y) { if (stack != null) graphics.renderItem(stack, x, y); }
        };
    }
}
