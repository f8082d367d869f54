/*
 * Draws a client-side, non-pausing screen that lists the techniques of one category at a time. A
 * sidebar of category buttons sits on the left, and beside it is a scrollable column of
 * equal-height cards, with an Equip button on each formation card. Each frame re-reads
 * ClientCultivationState, moves and refreshes the formation buttons, draws the panel and the cards
 * clipped to the list viewport, and then lets the widgets draw on top. Scroll offsets are kept per
 * category and clamped whenever the list is measured. The layout fields set in init drive every
 * geometry helper. Clicks never change state locally: they send FormationActionPayload or
 * TechniqueSelectionPayload, and the next frame shows whatever state the client then holds.
 */
package com.altarel.eternalcultivation.client.screen;

import com.altarel.eternalcultivation.client.ClientKeyMappings;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.network.ClientCultivationState;
import com.altarel.eternalcultivation.network.ClientCultivationVisuals;
import com.altarel.eternalcultivation.network.FormationActionPayload;
import com.altarel.eternalcultivation.network.TechniqueSelectionPayload;
import com.altarel.eternalcultivation.technique.FormationKind;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TechniqueLibraryScreen extends Screen {
    /**
     * Vertical pixels between cards; the render, button and hit-test loops all step by cardHeight
     * plus this gap, so they stay aligned.
     */
    private static final int CARD_GAP = 5;
    /**
     * Pixels scrolled per wheel notch, and the minimum a non-zero wheel delta moves.
     */
    private static final int SCROLL_STEP = 38;
    /**
     * Screen restored by the Back button.
     */
    private final Screen parent;
    private final Map<TechniqueCategory, Button> categoryButtons = new EnumMap<>(TechniqueCategory.class);
    /**
     * Scroll offset per category for this instance only; a missing entry reads as 0, and switching
     * categories keeps each category's own position.
     */
    private final Map<TechniqueCategory, Integer> categoryScrollOffsets = new EnumMap<>(TechniqueCategory.class);
    /**
     * Holds one Equip button per FormationKind, keyed by that kind's technique.
     */
    private final Map<TechniqueDefinition, Button> formationButtons = new EnumMap<>(TechniqueDefinition.class);
    /**
     * Last tooltip text given to each Equip button, so a Tooltip is only rebuilt when the text
     * changes rather than every frame.
     */
    private final Map<TechniqueDefinition, String> formationTooltips = new EnumMap<>(TechniqueDefinition.class);
    /**
     * The category shown last; it survives between screen instances until resetNavigation()
     * clears it.
     */
    private static TechniqueCategory lastCategory = TechniqueCategory.CULTIVATION;
    /**
     * Taken from the static lastCategory when the instance is built, so a new screen reopens on
     * the category last chosen.
     */
    private TechniqueCategory selectedCategory = lastCategory;
    /**
     * Set by a left press on the scrollbar track, and cleared on release or on a category change.
     */
    private boolean draggingScrollbar;
    /**
     * Layout fields written by init; every geometry helper reads them, so none is valid before
     * init has run.
     */
    private int panelWidth;
    private int panelHeight;
    private int left;
    private int top;
    private int sidebarWidth;

    public TechniqueLibraryScreen(Screen parent) {
        super(Component.translatable("screen.eternal_cultivation.techniques"));
        this.parent = parent;
    }

    /**
     * Opens on the given category without touching lastCategory; only selectCategory updates the
     * remembered value.
     */
    public TechniqueLibraryScreen(Screen parent, TechniqueCategory category) {
        this(parent);
        selectedCategory = category;
    }

    /**
     * Only affects screens built after the call, since instances copy lastCategory in their field
     * initializer.
     */
    public static void resetNavigation() {
        lastCategory = TechniqueCategory.CULTIVATION;
    }

    @Override
    protected void init() {
        super.init();
        CultivationNavigation.remember(CultivationNavigation.Page.TECHNIQUES);
        // init runs again when the window is resized, so old button references are dropped before
        // the rebuilt widgets are stored.
        categoryButtons.clear();
        formationButtons.clear();
        formationTooltips.clear();

        // Width is clamped to 350..650 with a 6-pixel margin, then capped at width - 4. For
        // example, a 340-wide window gives min(650, 328) = 328, raised to 350, then capped to 336,
        // so the cap wins on tiny windows.
        panelWidth = Math.max(350, Math.min(650, width - 12));
        panelHeight = Math.max(280, Math.min(600, height - 12));
        panelWidth = Math.min(panelWidth, width - 4);
        panelHeight = Math.min(panelHeight, height - 4);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        // Sidebar is a quarter of the panel, clamped to 108..142. A 388 panel gives 97, raised to
        // 108; a 650 panel gives 162, capped at 142.
        sidebarWidth = Math.min(142, Math.max(108, panelWidth / 4));

        int x = left + 10;
        int y = top + 38;
        int buttonWidth = sidebarWidth - 20;
        int buttonHeight = 15;
        int gap = 2;
        // One button per category, stacked 17 pixels apart (15 high plus a 2 gap) beneath the
        // header.
        for (TechniqueCategory category : TechniqueCategory.values()) {
            Button button = addRenderableWidget(Button.builder(
                            Component.literal(category.displayName()),
                            pressed -> selectCategory(category))
                    .bounds(x, y, buttonWidth, buttonHeight)
                    .build());
            categoryButtons.put(category, button);
            y += buttonHeight + gap;
        }

        addRenderableWidget(Button.builder(Component.literal("Back"), pressed -> minecraft.setScreen(parent))
                .bounds(left + panelWidth - 72, top + panelHeight - 28, 60, 20)
                .build());

        // Equip buttons start hidden with placeholder bounds; updateFormationButtons places and
        // shows them each frame. A press sends the ordinal of the kind's technique.
        for (FormationKind kind : FormationKind.values()) {
            Button button = addRenderableWidget(Button.builder(Component.literal("Equip"), pressed ->
                            PacketDistributor.sendToServer(new FormationActionPayload(kind.technique.ordinal())))
                    .bounds(0, 0, 100, 20)
                    .build());
            button.visible = false;
            formationButtons.put(kind.technique, button);
        }
        // Greys out the button of the category that is already open.
        updateCategoryButtons();
    }

    /**
     * Updates both the instance and the static memory, cancels any drag, and clamps the new
     * category's saved offset to its own list length.
     */
    private void selectCategory(TechniqueCategory category) {
        selectedCategory = category;
        lastCategory = category;
        draggingScrollbar = false;
        clampCurrentScroll();
        updateCategoryButtons();
    }

    private void updateCategoryButtons() {
        // Only the selected category's button is disabled, so a press always switches to a
        // different category.
        categoryButtons.forEach((category, button) -> button.active = category != selectedCategory);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No background dimming; the panel draws its own backdrop.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Buttons are moved before drawing so that super.render shows them at this frame's scroll
        // position and state.
        updateFormationButtons(ClientCultivationState.get());
        renderPanel(graphics);
        renderSelectedCategory(graphics, ClientCultivationState.get(), mouseX, mouseY);
        // Called last so that widgets draw over the panel and cards.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void updateFormationButtons(CultivationData data) {
        // Every button is hidden first; only those fully inside the viewport of the FORMATION list
        // are shown again.
        formationButtons.values().forEach(button -> button.visible = false);
        if (selectedCategory != TechniqueCategory.FORMATION) {
            return;
        }

        List<TechniqueDefinition> techniques = sortedTechniques(data);
        // Walks card tops in the same order and spacing as renderSelectedCategory, so each button
        // lands 33 pixels below its card's top.
        int y = firstCardY() - clampCurrentScroll(techniques);
        int height = cardHeight(techniques);
        for (TechniqueDefinition technique : techniques) {
            Button button = formationButtons.get(technique);
            if (button != null) {
                FormationKind kind = FormationKind.forTechnique(technique);
                button.setPosition(contentX() + 10, y + 33);
                button.setWidth(Math.min(112, cardWidth() - 20));
                // Widgets are drawn after the scissor is disabled and are not clipped, so a button
                // is shown only when it lies wholly inside the list viewport.
                button.visible = button.getY() >= listViewportTop()
                        && button.getY() + button.getHeight() <= listViewportBottom();
                boolean equipped = ClientCultivationState.formation() == technique.ordinal();
                // Enabled only when the technique is learned, its realm is reached and it is not
                // already the client's formation.
                button.active = !equipped
                        && data.hasTechnique(technique)
                        && data.realmIndex() >= technique.requiredRealm().index();
                button.setMessage(Component.literal(equipped ? "Equipped" : "Equip"));
                // The first matching case wins: equipped, then path not allowed, then not learned,
                // then realm too low, and otherwise the usage text with the kind's Ki cost.
                String reason = equipped
                        ? "Ready on Cast Formation (default V). Press again to dismiss the same field."
                        : !data.allowsTechnique(technique)
                        ? "Choose the " + technique.path().displayName + " path."
                        : !data.hasTechnique(technique)
                        ? "Learn this manual first."
                        : data.realmIndex() < technique.requiredRealm().index()
                        ? "Requires " + technique.requiredRealm().displayName() + "."
                        : "Select without spending Ki. Cast Formation (default V) anchors it at your feet for "
                                + kind.cost + " Ki. Stand on solid ground. Shared 20-second deployment cooldown.";
                // The tooltip is only recreated when its text differs from the stored one.
                if (!reason.equals(formationTooltips.get(technique))) {
                    button.setTooltip(Tooltip.create(Component.literal(reason)));
                    formationTooltips.put(technique, reason);
                }
            }
            y += height + CARD_GAP;
        }
    }

    private void renderPanel(GuiGraphics graphics) {
        // Draws a translucent shadow border, the panel body, a 28-pixel header band, a gold rule
        // under it and the sidebar divider line.
        graphics.fill(left - 2, top - 2, left + panelWidth + 2, top + panelHeight + 2, 0xA0000000);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xF0151823);
        graphics.fill(left + 1, top + 1, left + panelWidth - 1, top + 28, 0xF5252B3D);
        graphics.fill(left + 1, top + 28, left + panelWidth - 1, top + 29, 0xFFE0B85C);
        graphics.fill(left + sidebarWidth, top + 29, left + sidebarWidth + 1, top + panelHeight - 8, 0xFF3C4255);
        graphics.drawCenteredString(font, title, left + panelWidth / 2, top + 10, 0xFFF1D58A);
    }

    private void renderSelectedCategory(GuiGraphics graphics, CultivationData data, int mouseX, int mouseY) {
        int x = contentX();
        int width = contentWidth();
        int y = top + 38;
        graphics.drawString(font, Component.literal(selectedCategory.displayName() + " Techniques"),
                x, y, 0xFFF2CF73, false);
        graphics.drawWordWrap(font, Component.literal(selectedCategory.description()), x, y + 14,
                width, 0xFF9CA4B8);

        List<TechniqueDefinition> techniques = sortedTechniques(data);
        int scrollOffset = clampCurrentScroll(techniques);
        int cardY = firstCardY() - scrollOffset;
        int cardHeight = cardHeight(techniques);
        int cardWidth = cardWidth();
        int viewportTop = listViewportTop();
        int viewportBottom = listViewportBottom();

        // Clipping to the viewport lets cards scroll partly out of view without drawing over the
        // header or the Back row.
        graphics.enableScissor(x, viewportTop, x + width, viewportBottom);
        for (TechniqueDefinition technique : techniques) {
            // Skips cards that lie wholly above or below the viewport; y still advances for them.
            if (cardY + cardHeight >= viewportTop && cardY <= viewportBottom) {
                renderTechniqueCard(graphics, data, technique, x, cardY, cardWidth, cardHeight,
                        mouseX, mouseY >= viewportTop && mouseY <= viewportBottom ? mouseY : -1);
            }
            cardY += cardHeight + CARD_GAP;
        }
        graphics.disableScissor();
        renderScrollbar(graphics, techniques, cardHeight, scrollOffset);
    }

    private void renderTechniqueCard(GuiGraphics graphics, CultivationData data,
                                     TechniqueDefinition technique, int x, int y,
                                     int width, int height, int mouseX, int mouseY) {
        boolean learned = data.hasTechnique(technique);
        boolean realmMet = data.realmIndex() >= technique.requiredRealm().index();
        // && binds tighter than ||, so the check is: equipped per the data, or learned and set as
        // the client's current formation.
        boolean equipped = data.isEquipped(technique) || data.hasTechnique(technique)
                && ClientCultivationState.formation() == technique.ordinal();
        FormationKind field = FormationKind.forTechnique(technique);
        // Same conditions that mouseClicked uses to send a payload, so hover highlighting matches
        // what a click will do.
        boolean clickable = learned && realmMet && (technique.isActiveCombatTechnique() || field != null);
        ClientCultivationVisuals.Visual ownField = minecraft.player == null ? null
                : ClientCultivationVisuals.fields().get(minecraft.player.getId());
        // True when the player's own field in the client visuals was made by this technique.
        boolean deployed = ownField != null && ownField.payload().technique() == technique.ordinal();
        boolean hovered = clickable && mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        // Green when equipped or learned, gold when unlearned but the realm is reached, and grey
        // when the realm is locked.
        int accent = equipped ? 0xFF86D79B
                : !learned ? realmMet ? 0xFFE0B85C : 0xFF6E7485
                : 0xFF86D79B;
        graphics.fill(x, y, x + width, y + height, hovered ? 0xE02B3345 : 0xC0202533);
        graphics.fill(x, y, x + 3, y + height, accent);

        // The first matching case wins, so a deployed field shows DEPLOYED even if its path is no
        // longer allowed.
        String status = deployed ? "DEPLOYED"
                : !data.allowsTechnique(technique)
                ? data.knowsTechnique(technique) ? "PATH SEALED" : "OTHER PATH"
                : equipped ? "EQUIPPED"
                : learned ? "LEARNED"
                : technique.isMemoryInheritance() ? "RECOVER FOUR MEMORIES"
                : !data.canLearnTechniqueFromManual(technique) ? "CHOOSE A PATH"
                : realmMet ? "MANUAL CAN BE LEARNED" : "REALM LOCKED";
        int statusColor = equipped ? 0xFF86D79B
                : learned ? 0xFF86D79B : realmMet ? 0xFFF0C36B : 0xFFE28D86;
        String cardTitle = technique.displayName();
        // Space left for the title after the status text and 26 pixels of margins, never below 20.
        int titleWidth = Math.max(20, width - font.width(status) - 26);
        if (font.width(cardTitle) > titleWidth) {
            // Cuts the title so that the text plus the ellipsis fits the available width.
            cardTitle = font.plainSubstrByWidth(cardTitle, Math.max(1, titleWidth - font.width("…"))) + "…";
        }
        graphics.drawString(font, Component.literal(cardTitle),
                x + 10, y + 7, accent, false);
        graphics.drawString(font, Component.literal(status),
                x + width - font.width(status) - 8, y + 7, statusColor, false);

        graphics.drawString(font, Component.literal(technique.isMemoryInheritance()
                        ? "Both paths • Remembered inheritance • Passive"
                        : technique.path().displayName + " • " + technique.grade()
                                + " • " + technique.requiredRealm().displayName()),
                x + 10, y + 20, realmMet ? 0xFFD8DCE8 : 0xFF9A8190, false);

        // Cards with a field push the bonuses down to 60 to leave the row at y + 33 for the Equip
        // button and the hint.
        int bonusY = y + (field != null ? 60 : 33);
        graphics.drawString(font, Component.literal(technique.isActiveCombatTechnique() ? "Combat:" : "Bonuses:"),
                x + 10, bonusY, 0xFFD8DCE8, false);
        Component bonuses = Component.literal(technique.effectSummary());
        int bonusX = x + 57;
        int bonusWidth = Math.max(60, width - 67);
        graphics.drawWordWrap(font, bonuses, bonusX, bonusY, bonusWidth, 0xFF82D9F4);
        // Counts at least one line, so an empty summary still moves the description below the
        // bonus label.
        int bonusLines = Math.max(1, font.split(bonuses, bonusWidth).size());
        int descriptionY = bonusY + bonusLines * font.lineHeight + 4;
        // Reserves 15 pixels at the bottom when a hint line is drawn at y + height - 12 (combat
        // cards and formation cards without a field); otherwise 5.
        int bottomReserve = field != null ? 5 : (!technique.isActiveCombatTechnique()
                && technique.category() != TechniqueCategory.FORMATION ? 5 : 15);
        // Description lines are drawn while they fit above the reserve and stop at the first one
        // that would cross it, so a long text is cut rather than overflowing.
        if (descriptionY + font.lineHeight <= y + height - bottomReserve) {
            for (FormattedCharSequence line : font.split(Component.literal(technique.description()), width - 20)) {
                if (descriptionY + font.lineHeight > y + height - bottomReserve) {
                    break;
                }
                graphics.drawString(font, line, x + 10, descriptionY, 0xFF9CA4B8, false);
                descriptionY += font.lineHeight;
            }
        }
        if (technique.isActiveCombatTechnique()) {
            String hint;
            int hintColor;
            if (equipped) {
                hint = "Ready on " + technique.activationKey();
                hintColor = 0xFF86D79B;
            } else if (clickable) {
                hint = "Click this card to equip";
                hintColor = hovered ? 0xFFFFFFFF : 0xFFB9C5DA;
            } else {
                hint = "Learn the manual to equip";
                hintColor = 0xFF747C8F;
            }
            graphics.drawString(font, Component.literal(hint), x + 10, y + height - 12, hintColor, false);
        } else if (technique.category() == TechniqueCategory.FORMATION) {
            if (field == null) {
                graphics.drawString(font, "Automatic ward: triggers when you take damage", x + 10, y + height - 12,
                        learned ? 0xFF86D79B : 0xFF747C8F, false);
            } else {
                // Remaining field time in seconds, rounded up from ticks.
                String hint = deployed
                        ? Math.max(0L, (ownField.expires() - ClientCultivationVisuals.clock() + 19L) / 20L) + "s left"
                        : equipped ? "Ready on "
                                + ClientKeyMappings.OPEN_FORMATIONS.getTranslatedKeyMessage().getString()
                        : field.cost + " Ki • 60s";
                // Uses the same width as the Equip button plus a 17-pixel gap; the hint
                // is skipped if it would overrun the card.
                int hintX = x + Math.min(112, width - 20) + 17;
                // The hint is drawn only if it ends more than 5 pixels before the card's right
                // edge.
                if (hintX + font.width(hint) < x + width - 5) {
                    graphics.drawString(font, hint, hintX, y + 39, 0xFF86D79B, false);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Moves the buttons first, because the scroll or the state may have changed since the last
        // render and widget hit tests use their current positions.
        updateFormationButtons(ClientCultivationState.get());
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // Card clicks and scrollbar drags only respond to the left button.
        if (button != 0) {
            return false;
        }

        CultivationData data = ClientCultivationState.get();
        List<TechniqueDefinition> techniques = sortedTechniques(data);
        int y = firstCardY() - clampCurrentScroll(techniques);
        int height = cardHeight(techniques);

        // Hit area is 6 pixels wide from the track's x and only counts when the list can scroll. A
        // press jumps the thumb centre to the cursor and starts a drag.
        if (mouseX >= scrollbarTrackX() && mouseX <= scrollbarTrackX() + 6
                && mouseY >= listViewportTop() && mouseY <= listViewportBottom()
                && maxScroll(techniques, height) > 0) {
            draggingScrollbar = true;
            updateScrollFromMouse(mouseY, techniques, height);
            return true;
        }

        // Clicks beside the card column, above it or below it are not handled here.
        if (mouseX < contentX() || mouseX > contentX() + cardWidth()
                || mouseY < listViewportTop() || mouseY > listViewportBottom()) {
            return false;
        }

        // y advances for every card, including those scrolled out of view, so the hit test matches
        // the drawn positions; the viewport check above already rules out clicks on clipped parts.
        for (TechniqueDefinition technique : techniques) {
            boolean inside = mouseX >= contentX() && mouseX <= contentX() + cardWidth()
                    && mouseY >= y && mouseY <= y + height;
            // Same conditions as clickable in renderTechniqueCard. Techniques with a FormationKind
            // send FormationActionPayload; the others send TechniqueSelectionPayload.
            if (inside && (technique.isActiveCombatTechnique() || FormationKind.forTechnique(technique) != null)
                    && data.hasTechnique(technique)
                    && data.realmIndex() >= technique.requiredRealm().index()) {
                if (FormationKind.forTechnique(technique) != null) {
                    PacketDistributor.sendToServer(new FormationActionPayload(technique.ordinal()));
                } else {
                    PacketDistributor.sendToServer(new TechniqueSelectionPayload(technique.ordinal()));
                }
                return true;
            }
            y += height + CARD_GAP;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A wheel event outside the list, or on a list that cannot scroll, goes to the default
        // handling.
        if (mouseX < contentX() || mouseX > contentX() + contentWidth()
                || mouseY < listViewportTop() || mouseY > listViewportBottom()) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        List<TechniqueDefinition> techniques = sortedTechniques(ClientCultivationState.get());
        int maxScroll = maxScroll(techniques, cardHeight(techniques));
        if (maxScroll <= 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // A positive scrollY (wheel up) scrolls toward the top: 1.0 gives -38. A tiny delta such
        // as 0.01 rounds to 0, so the next step forces a full step in its direction.
        int movement = (int) Math.round(-scrollY * SCROLL_STEP);
        if (movement == 0 && scrollY != 0.0) {
            movement = scrollY > 0.0 ? -SCROLL_STEP : SCROLL_STEP;
        }
        setCurrentScroll(currentScroll() + movement, maxScroll);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Once a drag has started it follows the cursor even after it leaves the track, until
        // release.
        if (draggingScrollbar && button == 0) {
            List<TechniqueDefinition> techniques = sortedTechniques(ClientCultivationState.get());
            updateScrollFromMouse(mouseY, techniques, cardHeight(techniques));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Builds a new list on each call, ordered by status rank, then required realm, then display
     * name, so equipped and learned entries come first.
     */
    private List<TechniqueDefinition> sortedTechniques(CultivationData data) {
        List<TechniqueDefinition> techniques = new ArrayList<>(TechniqueDefinition.inCategory(selectedCategory));
        techniques.sort(Comparator
                .comparingInt((TechniqueDefinition technique) -> techniqueSortRank(data, technique))
                .thenComparingInt(technique -> technique.requiredRealm().index())
                .thenComparing(TechniqueDefinition::displayName));
        return techniques;
    }

    /**
     * Rank 0 is equipped (by the same rule as the card), 1 is learned, 2 is unlearned with the
     * realm reached, and 3 is locked.
     */
    private int techniqueSortRank(CultivationData data, TechniqueDefinition technique) {
        if (data.isEquipped(technique) || data.hasTechnique(technique)
                && ClientCultivationState.formation() == technique.ordinal()) {
            return 0;
        }
        if (data.hasTechnique(technique)) return 1;
        if (data.realmIndex() >= technique.requiredRealm().index()) return 2;
        return 3;
    }

    private int contentX() {
        // Content starts 14 pixels right of the sidebar.
        return left + sidebarWidth + 14;
    }

    private int contentWidth() {
        // Leaves a 14-pixel margin on each side of the content column.
        return panelWidth - sidebarWidth - 28;
    }

    private int cardWidth() {
        // Cards are 12 pixels narrower than the column, leaving space on the right for the 4-pixel
        // scrollbar track.
        return Math.max(80, contentWidth() - 12);
    }

    private int firstCardY() {
        // 38 pixels of header plus 48 for the category title and description.
        return top + 38 + 48;
    }

    /**
     * Every card in a list shares one height. Formation cards size to the longest effect summary
     * at the same wrap width that renderTechniqueCard uses. With a 9-pixel line height, 5 lines
     * gives 90 + 45 = 135, which is raised to 145, while 7 lines gives 153. Other categories fit
     * the viewport minus 8, clamped to 58..82.
     */
    private int cardHeight(List<TechniqueDefinition> techniques) {
        if (selectedCategory == TechniqueCategory.FORMATION) {
            int lines = techniques.stream()
                    .mapToInt(technique -> font.split(Component.literal(technique.effectSummary()),
                            Math.max(60, cardWidth() - 67)).size())
                    .max()
                    .orElse(1);
            return Math.max(145, 90 + lines * font.lineHeight);
        }
        return Math.max(58, Math.min(82, listViewportHeight() - 8));
    }

    private int listViewportTop() {
        return firstCardY();
    }

    private int listViewportBottom() {
        // Ends 38 pixels above the panel bottom, leaving the Back button's row (at bottom - 28)
        // outside the list.
        return top + panelHeight - 38;
    }

    private int listViewportHeight() {
        // Kept at least 1 so the thumb and scroll maths never divide by zero.
        return Math.max(1, listViewportBottom() - listViewportTop());
    }

    /**
     * Gaps only sit between cards: 4 cards of 82 give 328 + 3 × 5 = 343.
     */
    private int totalCardsHeight(List<TechniqueDefinition> techniques, int cardHeight) {
        if (techniques.isEmpty()) {
            return 0;
        }
        return techniques.size() * cardHeight + (techniques.size() - 1) * CARD_GAP;
    }

    private int maxScroll(List<TechniqueDefinition> techniques, int cardHeight) {
        // How far the list can scroll: 343 pixels of cards in a 300-pixel viewport allow 43; a
        // list that fits allows 0.
        return Math.max(0, totalCardsHeight(techniques, cardHeight) - listViewportHeight());
    }

    private int currentScroll() {
        return categoryScrollOffsets.getOrDefault(selectedCategory, 0);
    }

    private void setCurrentScroll(int value, int maxScroll) {
        // Stores the offset clamped to 0..maxScroll for the current category.
        categoryScrollOffsets.put(selectedCategory, Math.max(0, Math.min(maxScroll, value)));
    }

    private void clampCurrentScroll() {
        List<TechniqueDefinition> techniques = sortedTechniques(ClientCultivationState.get());
        clampCurrentScroll(techniques);
    }

    /**
     * Re-clamps the stored offset against the list as it is now, since the card count or height
     * can change with client state, and returns the clamped value.
     */
    private int clampCurrentScroll(List<TechniqueDefinition> techniques) {
        int maxScroll = maxScroll(techniques, cardHeight(techniques));
        setCurrentScroll(currentScroll(), maxScroll);
        return currentScroll();
    }

    private int scrollbarTrackX() {
        // Track sits 6 pixels in from the content's right edge, in the space left beside the
        // cards.
        return contentX() + contentWidth() - 6;
    }

    private int scrollbarThumbHeight(List<TechniqueDefinition> techniques, int cardHeight) {
        int totalHeight = totalCardsHeight(techniques, cardHeight);
        if (totalHeight <= listViewportHeight()) {
            return listViewportHeight();
        }
        // Thumb size is proportional to the visible share of the list: a 300 viewport over 600
        // pixels of cards gives 150, never below 18.
        return Math.max(18, listViewportHeight() * listViewportHeight() / totalHeight);
    }

    private void renderScrollbar(GuiGraphics graphics, List<TechniqueDefinition> techniques, int cardHeight, int scrollOffset) {
        int trackX = scrollbarTrackX();
        int trackTop = listViewportTop();
        int trackHeight = listViewportHeight();
        int maxScroll = maxScroll(techniques, cardHeight);
        graphics.fill(trackX, trackTop, trackX + 4, trackTop + trackHeight, 0x803C4255);
        if (maxScroll <= 0) {
            // A list that cannot scroll shows the whole track in a lighter fill instead of a
            // thumb.
            graphics.fill(trackX, trackTop, trackX + 4, trackTop + trackHeight, 0x806E7485);
            return;
        }

        int thumbHeight = scrollbarThumbHeight(techniques, cardHeight);
        int thumbTravel = trackHeight - thumbHeight;
        // Maps the offset onto the thumb's travel. With offset 43, maxScroll 43 and a travel of
        // 150, the thumb sits at the bottom of the track.
        int thumbTop = trackTop + (int) Math.round((double) scrollOffset * thumbTravel / maxScroll);
        graphics.fill(trackX - 1, thumbTop, trackX + 5, thumbTop + thumbHeight, 0xFF3C4255);
        graphics.fill(trackX, thumbTop + 1, trackX + 4, thumbTop + thumbHeight - 1,
                draggingScrollbar ? 0xFF262B38 : 0xFF2E3342);
    }

    private void updateScrollFromMouse(double mouseY, List<TechniqueDefinition> techniques, int cardHeight) {
        int maxScroll = maxScroll(techniques, cardHeight);
        if (maxScroll <= 0) {
            setCurrentScroll(0, 0);
            return;
        }

        int thumbHeight = scrollbarThumbHeight(techniques, cardHeight);
        int thumbTravel = listViewportHeight() - thumbHeight;
        // Centres the thumb under the cursor; the fraction can fall outside 0..1 near the ends,
        // and setCurrentScroll clamps the result.
        double thumbTop = mouseY - (double) thumbHeight / 2.0;
        double fraction = (thumbTop - listViewportTop()) / Math.max(1, thumbTravel);
        setCurrentScroll((int) Math.round(fraction * maxScroll), maxScroll);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
