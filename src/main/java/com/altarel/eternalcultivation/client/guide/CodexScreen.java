/*
 * Shows a paged guide: a side index of codex entries narrowed by a search box and a cycling
 * category, and a content pane with the selected entry's wrapped text or, in recipe mode, one
 * crafting recipe per page. init builds the entry and category lists once, lays widgets out from
 * the screen size, then calls filter() for the index rows and layoutArticle() for text and
 * recipes, which ends in update() to sync the buttons. Navigation goes through open/select, which
 * keep a back stack of entry ids. Each frame, render records where item icons were drawn so
 * hovering shows tooltips and clicking jumps to a related entry.
 */
package com.altarel.eternalcultivation.client.guide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** Translucent scholar's codex with local search, categories, relations, item links and recipe lookup. */
public final class CodexScreen extends Screen {
    /**
     * Static, so marks and the last entry are shared by every instance of this screen; insertion
     * order is kept.
     */
    private static final Set<String> MARKS = new LinkedHashSet<>();
    /**
     * Restored in init; if no entry has this id, the first entry is used instead.
     */
    private static String lastEntry = "welcome";

    private final Screen parent;
    /**
     * Can grow at runtime when openItem appends a synthetic "item/<id>" entry.
     */
    private List<CodexEntries.Entry> entries = List.of();
    private List<CodexEntries.Entry> filtered = List.of();
    /**
     * Back stack of entry ids, newest last, capped at 64 in select.
     */
    private final List<String> history = new ArrayList<>();
    private List<String> categories = List.of();
    private List<FormattedCharSequence> lines = List.of();
    private List<RecipeHolder<?>> recipes = List.of();
    private final List<Button> rows = new ArrayList<>();
    private final List<Button> related = new ArrayList<>();
    /**
     * Rebuilt every frame by item(); each hit is a 16x16 icon area used for tooltips and clicks.
     */
    private final List<Hit> hits = new ArrayList<>();
    private record Hit(ItemStack stack,int x,int y) {}
    private CodexEntries.Entry current;
    private String query = "";
    private String category = "All topics";
    /**
     * indexOffset is the filtered index shown in the first row; perPage is text lines per article
     * page.
     */
    private int left, top, w, h, side, contentX, contentWidth, indexOffset, page, perPage;
    private boolean recipeMode;
    private EditBox search;
    private Button previous, next, mode, mark, categoryButton, indexUp, indexDown;

    public CodexScreen(Screen parent) { super(Component.literal("Cultivator's Codex")); this.parent = parent; }

    @Override protected void init() {
        // init runs again on resize, so this guard keeps current, synthetic entries and categories
        // instead of rebuilding them; create() must return at least one entry because getFirst
        // fails on an empty list.
        if (entries.isEmpty()) {
            entries = CodexEntries.create();
            ArrayList<String> cats = new ArrayList<>(List.of("All topics", "Marks"));
            entries.stream().map(CodexEntries.Entry::category).distinct().forEach(cats::add);
            categories = List.copyOf(cats);
            current = entries.stream().filter(e -> e.id().equals(lastEntry)).findFirst().orElse(entries.getFirst());
        }

        w = Math.min(680, width - 12);
        h = Math.min(390, height - 12);
        left = (width - w) / 2; top = (height - h) / 2;
        // For a 680x390 panel: w/3=226 clamps to side=190, contentWidth=680-190-29=461,
        // perPage=(390-163)/11=20 lines.
        side = Math.clamp(w / 3, 100, 190); contentX = left + side + 15; contentWidth = w - side - 29; perPage = Math.max(1, (h - 163) / 11);
        // The lists would otherwise still hold buttons from the previous layout after a resize.
        rows.clear(); related.clear();

        button("Home", left + 8, top + 29, 42, 18, b -> open("welcome"));
        // remember=false so going back does not push the entry being left onto the stack.
        button("Back", left + 54, top + 29, 42, 18, b -> { if(!history.isEmpty()) select(history.removeLast(), false); });
        // remove returns false when the id was absent, in which case it is added; filter()
        // refreshes the "* " prefix and the Marks category.
        mark = button("Mark", left + w - 54, top + 29, 46, 18, b -> { if(!MARKS.remove(current.id())) MARKS.add(current.id()); update(); filter(); });
        search = addRenderableWidget(new EditBox(font, left + 9, top + 53, side - 17, 18, Component.literal("Search codex")));
        // The value is restored before the responder is attached, so refilling the box on resize
        // does not reset indexOffset.
        search.setMaxLength(100); search.setHint(Component.literal("Search topics...")); search.setValue(query); search.setResponder(s -> { query = s; indexOffset = 0; filter(); });
        // Cycles through categories with wraparound; with 5 categories, index 4 goes back to "All
        // topics".
        categoryButton = button(category, left + 8, top + 75, side - 15, 18, b -> { category = categories.get((categories.indexOf(category) + 1) % categories.size()); indexOffset = 0; filter(); });

        // A 390-high panel gives (390-130)/20=13 index rows.
        int count = Math.max(1, (h - 130) / 20);
        // The clicked entry is computed at press time from the current indexOffset, so rows follow
        // scrolling.
        for (int i=0;i<count;i++) { int row=i; rows.add(button("", left + 8, top + 97 + i * 20, side - 15, 18, b -> { int idx=indexOffset+row; if(idx < filtered.size()) open(filtered.get(idx).id()); })); }
        indexUp = button("^", left + 8, top + h - 25, 25, 17, b -> { indexOffset = Math.max(0, indexOffset - rows.size()); filter(); });
        // Pages down but stops where the last row is full: 30 matches, 13 rows, offset 13 gives
        // min(17, 26)=17.
        indexDown = button("v", left + side - 32, top + h - 25, 25, 17, b -> { indexOffset = Math.min(Math.max(0, filtered.size() - rows.size()), indexOffset + rows.size()); filter(); });

        mode = button("Recipes", contentX, top + h - 66, 60, 18, b -> { recipeMode = !recipeMode; page = 0; update(); });
        previous = button("Prev", contentX, top + h - 25, 38, 18, b -> turn(-1));
        next = button("Next", left + w - 46, top + h - 25, 38, 18, b -> turn(1));
        int linkWidth = Math.max(35, (contentWidth - 8) / 3);
        // Three equal-width link slots; slots beyond current.links() are hidden by update().
        for (int i=0;i<3;i++) { int slot=i; related.add(button("", contentX + i*(linkWidth+4), top + h - 45, linkWidth, 16, b -> { if(slot < current.links().size()) open(current.links().get(slot)); })); }
        filter(); layoutArticle();
    }

    private Button button(String text, int x, int y, int width, int height, Button.OnPress action) { return addRenderableWidget(new InkButton(x,y,width,height,Component.literal(text),action)); }
    /**
     * Reserves the width of "..." before cutting, so the result still fits within width.
     */
    private String shorten(String value, int width) { return font.width(value) <= width ? value : font.plainSubstrByWidth(value, Math.max(1, width - font.width("..."))) + "..."; }

    private void filter() {
        String needle = query.toLowerCase(Locale.ROOT).trim();
        // An empty query matches everything, since every string contains "".
        filtered = entries.stream().filter(e -> category.equals("All topics") || (category.equals("Marks") ? MARKS.contains(e.id()) : e.category().equals(category))).filter(e -> e.searchText().contains(needle)).toList();
        // Keeps the offset valid after the list shrinks, e.g. 5 matches with 13 rows forces 0.
        indexOffset = Math.clamp(indexOffset, 0, Math.max(0, filtered.size()-rows.size()));
        categoryButton.setMessage(Component.literal(shorten(category, side-25)));
        categoryButton.setTooltip(Tooltip.create(Component.literal("Category: " + category + ". Click to cycle.")));
        // Rows past the end of the filtered list are hidden rather than left blank.
        for(int i=0;i<rows.size();i++) { Button b=rows.get(i); int index=indexOffset+i; b.visible=index<filtered.size(); if(b.visible){ var e=filtered.get(index); b.setMessage(Component.literal(shorten((MARKS.contains(e.id())?"* ":"")+e.title(), side-25))); b.setTooltip(Tooltip.create(Component.literal(e.title()))); }}
        indexUp.active=indexOffset>0; indexDown.active=indexOffset+rows.size()<filtered.size();
    }

    /** Opens an entry and records the previous one in the back stack. */
    public void open(String id) { select(id, true); }
    private void select(String id, boolean remember) {
        Optional<CodexEntries.Entry> target = entries.stream().filter(e -> e.id().equals(id)).findFirst();
        if(target.isEmpty()) return;
        // Only a real change of entry is pushed; at 64 ids the oldest is dropped.
        if(remember && current != null && !current.id().equals(id)) { if(history.size()>=64) history.removeFirst(); history.add(current.id()); }
        // Every navigation returns to the first page of the text view.
        current = target.get(); lastEntry = id; page = 0; recipeMode=false; layoutArticle();
    }

    private void layoutArticle() {
        List<FormattedCharSequence> wrapped=new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines in the text stay as empty
        // rows.
        for(String p:current.text().split("\n",-1)) { if(p.isEmpty()) wrapped.add(FormattedCharSequence.EMPTY); else wrapped.addAll(font.split(Component.literal(p), contentWidth)); }
        lines=List.copyOf(wrapped);
        // Without a loaded level the previous recipe list is kept.
        if(minecraft.level != null) {
            Set<Item> outputs=new HashSet<>(); for(String id:current.items()) outputs.add(CodexEntries.stack(id).getItem());
            // Keeps crafting recipes whose result is one of the entry's items, sorted by id so
            // page order is stable.
            recipes=minecraft.level.getRecipeManager().getRecipes().stream().filter(r -> r.value() instanceof CraftingRecipe && outputs.contains(r.value().getResultItem(minecraft.level.registryAccess()).getItem())).sorted(Comparator.comparing(r -> r.id().toString())).toList();
        }
        update();
    }

    /**
     * Recipe mode shows one recipe per page; text uses ceiling division, so 45 lines at 20 per
     * page gives 3 pages.
     */
    private int pages() { return recipeMode ? Math.max(1, recipes.size()) : Math.max(1, (lines.size()+perPage-1)/perPage); }
    private void turn(int amount) { page=Math.clamp(page+amount,0,pages()-1); update(); }
    private void update() {
        // Buttons exist only after init, and open() is public, so update may run earlier.
        if(previous == null) return;
        page=Math.clamp(page,0,pages()-1); previous.active=page>0; next.active=page+1<pages();
        mark.setMessage(Component.literal(MARKS.contains(current.id()) ? "Marked" : "Mark"));
        mode.setMessage(Component.literal(recipeMode ? "Read" : "Recipes"));
        mode.setTooltip(Tooltip.create(Component.literal("Active crafting recipes for the items shown here. Special acquisition is explained in the article.")));
        // orElseThrow requires every link id to name a loaded entry.
        for(int i=0;i<related.size();i++) { Button b=related.get(i); b.visible=i<current.links().size(); if(b.visible){ String id=current.links().get(i); String name=entries.stream().filter(e->e.id().equals(id)).findFirst().orElseThrow().title(); b.setMessage(Component.literal(shorten(name, b.getWidth()-6))); b.setTooltip(Tooltip.create(Component.literal("Related: " + name))); }}
    }

    /**
     * Left empty because render paints its own translucent backdrop.
     */
    @Override public void renderBackground(GuiGraphics g,int x,int y,float dt) {}
    @Override public void render(GuiGraphics g,int mx,int my,float dt) {
        // hits is cleared before item() repopulates it during this frame.
        g.fill(0,0,width,height,0xB00D1019); hits.clear();
        g.fill(left-2,top-2,left+w+2,top+h+2,0xFF8D784C); g.fill(left,top,left+w,top+h,0xFF151823); g.fill(left+2,top+2,left+w-2,top+25,0xFF252B3D); g.fill(left+side+2,top+27,left+side+5,top+h-4,0xFF71633F); g.fill(left+side+6,top+27,left+w-4,top+h-4,0xFF1C222C);
        g.drawCenteredString(font,title,left+w/2,top+9,0xFFF1D58A); g.drawString(font,shorten(current.category().toUpperCase(Locale.ROOT),contentWidth-52),contentX,top+34,0xFF96C4B4,false); g.drawString(font,shorten(current.title(),contentWidth),contentX,top+53,0xFFF1D58A,false);
        // Icons sit 22px apart and stop before one would cross the pane's right edge.
        int ix=contentX; for(String id:current.items()){ if(ix+16>contentX+contentWidth) break; item(g,CodexEntries.stack(id),ix,top+68); ix+=22; }
        if(recipeMode) renderRecipe(g); else { int from=page*perPage; for(int i=0;i<perPage && from+i<lines.size();i++) g.drawString(font,lines.get(from+i),contentX,top+91+i*11,0xFFD6DFDC,false); }
        g.drawString(font,"RELATED",contentX+68,top+h-61,0xFF89988F,false);
        g.drawCenteredString(font,page+1 + " / " + pages(),contentX+contentWidth/2,top+h-20,0xFFB4C7C4);
        // Shows the visible range, e.g. offset 13 with 13 rows and 20 matches gives "14-20 / 20".
        g.drawCenteredString(font,filtered.isEmpty()?"No matches":(indexOffset+1)+"-"+Math.min(indexOffset+rows.size(),filtered.size())+" / "+filtered.size(),left+side/2,top+h-20,0xFF9DAEAB);
        // Widgets are drawn over the panel; item tooltips come last so they sit on top.
        super.render(g,mx,my,dt);
        for(Hit hit:hits) if(mx>=hit.x&&mx<hit.x+16&&my>=hit.y&&my<hit.y+16) g.renderTooltip(font,hit.stack,mx,my);
    }

    private void item(GuiGraphics g, ItemStack stack, int x, int y) { if(stack.isEmpty()) return; g.renderItem(stack,x,y); g.renderItemDecorations(font,stack,x,y); hits.add(new Hit(stack,x,y)); }
    private void renderRecipe(GuiGraphics g) {
        if(recipes.isEmpty()) { int y=top+93; for(FormattedCharSequence line:font.split(Component.literal("No crafting recipe loaded. Read the article for special acquisition, or check JEI for other recipe types."),contentWidth)) { if(y>=top+h-72) break; g.drawString(font,line,contentX,y,0xFFD6DFDC,false); y+=11; } return; }
        // page indexes recipes directly because pages() equals recipes.size() in this mode.
        RecipeHolder<?> holder=recipes.get(page); Recipe<?> r=holder.value(); int gridX=contentX+Math.max(0,(contentWidth-126)/2), gridY=top+103;
        // tick advances every 1.2 seconds and picks which option of a multi-item ingredient is
        // shown.
        int cols=r instanceof ShapedRecipe shaped ? shaped.getWidth() : 3; NonNullList<Ingredient> ingredients=r.getIngredients(); long tick=System.currentTimeMillis()/1200L;
        for(int i=0;i<9;i++) g.fill(gridX+(i%3)*19-1,gridY+(i/3)*19-1,gridX+(i%3)*19+17,gridY+(i/3)*19+17,0xFF333E46);
        // Ingredient i goes to column i%cols, row i/cols, so in a 2-wide shaped recipe index 3
        // lands at column 1, row 1.
        for(int i=0;i<ingredients.size() && i<9;i++) { var options=ingredients.get(i).getItems(); if(options.length!=0) item(g,options[(int)(tick%options.length)],gridX+(i%cols)*19,gridY+(i/cols)*19); }
        g.drawString(font,">",gridX+64,gridY+23,0xFFF1D58A,false); item(g,r.getResultItem(minecraft.level.registryAccess()),gridX+85,gridY+19);
        g.drawString(font,r instanceof ShapedRecipe?"Crafting table":"Shapeless crafting",contentX,top+91,0xFF96C4B4,false);
        // The recipe id is drawn only when the panel is taller than 241 pixels.
        if(top+171<top+h-70) g.drawString(font,shorten(holder.id().toString(),contentWidth),contentX,top+171,0xFF9DAEAB,false);
    }

    private void openItem(ItemStack stack) {
        String id=BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Prefers another entry listing this item, picking the one with the fewest items as the
        // most specific.
        Optional<CodexEntries.Entry> target=entries.stream().filter(e -> e.items().contains(id) && !e.id().equals(current.id())).min(Comparator.comparingInt(e -> e.items().size()));
        if(target.isPresent()) open(target.get().id());
        else {
            // A synthetic entry is created once per item id; it links back to welcome and is then
            // found by its key.
            String key="item/"+id; Optional<CodexEntries.Entry> found=entries.stream().filter(e->e.id().equals(key)).findFirst(); if(found.isEmpty()) { ArrayList<CodexEntries.Entry> list=new ArrayList<>(entries); list.add(new CodexEntries.Entry(key,"Item recipes",stack.getHoverName().getString(),"A recipe ingredient. The Recipes tab shows crafting routes loaded by this world. Some ingredients are gathered in the world or produced by other recipe types.",List.of(id),List.of("welcome"))); entries=List.copyOf(list); }
            // open() resets recipeMode, so it is switched on again afterwards to land on the
            // recipes.
            open(key); recipeMode=true; page=0; update();
        }
    }
    /**
     * Item icons are checked before widgets, so a left click on an icon never reaches the buttons.
     */
    @Override public boolean mouseClicked(double x,double y,int button) { if(button==0) for(Hit hit:List.copyOf(hits)) if(x>=hit.x&&x<hit.x+16&&y>=hit.y&&y<hit.y+16) { openItem(hit.stack); return true; } return super.mouseClicked(x,y,button); }
    @Override public boolean mouseScrolled(double x,double y,double dx,double dy) {
        // Over the index, each wheel notch moves 3 entries, up when dy is positive.
        if(x>=left&&x<left+side&&y>=top&&y<top+h) { indexOffset=Math.clamp(indexOffset-(int)Math.signum(dy)*3,0,Math.max(0,filtered.size()-rows.size())); filter(); return true; }
        // Over the content pane, scrolling down turns to the next page.
        if(x>=contentX&&x<left+w&&y>=top&&y<top+h) { turn(dy<0?1:-1); return true; }
        return super.mouseScrolled(x,y,dx,dy);
    }
    /**
     * These are the GLFW right/page-down and left/page-up key codes; they are ignored while the
     * search box has focus so it keeps its cursor keys.
     */
    @Override public boolean keyPressed(int key,int scan,int mods) { if(!search.isFocused()&&(key==262||key==267)) { turn(1); return true; } if(!search.isFocused()&&(key==263||key==266)) { turn(-1); return true; } return super.keyPressed(key,scan,mods); }
    @Override public void onClose() { minecraft.setScreen(parent); }
    public List<CodexEntries.Entry> entries() { return entries; }
    public int pageCount() { return pages(); }
    public String selectedId() { return current.id(); }

    /**
     * Flat button whose fill, underline and text color show active and hover state.
     */
    private static final class InkButton extends Button {
        InkButton(int x,int y,int w,int h,Component text,OnPress action) { super(x,y,w,h,text,action,DEFAULT_NARRATION); }
        @Override protected void renderWidget(GuiGraphics g,int x,int y,float dt) {
            Font font = Minecraft.getInstance().font;
            g.fill(getX(), getY(), getX()+width, getY()+height, active ? (isHoveredOrFocused() ? 0xFF405950 : 0xFF2B3A39) : 0xFF262C31);
            g.fill(getX(), getY()+height-1, getX()+width, getY()+height, active?0xFF927C4D:0xFF424742);
            g.drawCenteredString(font,getMessage(),getX()+width/2,getY()+(height-8)/2,active?0xFFE6D5AA:0xFF737E7A);
        }
    }
}
