/*
 * Shows the archive through 54 display-only slots above the player's inventory. The server alone
 * decides which archive slots are visible, and the client only receives stacks and numbers.
 * refresh keeps occupied archive slots whose hover name or registry id contains the search text,
 * sorts them by name and then slot index, and cuts them into pages. mapping links each visible
 * slot to its archive slot. Catalogue stacks carry count 1, so the real counts, current page and
 * page count travel in 56 data slots. refresh runs before each broadcastChanges and is skipped
 * when revision, search and page are unchanged, and clicks on catalogue slots bypass vanilla slot
 * logic.
 */
package com.altarel.cultivationlibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Paged, searchable catalogue of a library's archive; the server fills the visible slots and counts. */
public final class LibraryMenu extends AbstractContainerMenu {
    public static final int VISIBLE = 54;
    public final BlockPos pos;
    private final LibraryBlockEntity library;
    private final SimpleContainer catalogue = new SimpleContainer(VISIBLE);
    /**
     * -1 marks a visible slot with no entry behind it.
     */
    private final int[] mapping = new int[VISIBLE];
    /**
     * Indices 0..53 hold counts, 54 the current page and 55 the page count, which is VISIBLE + 2
     * values.
     */
    private final ContainerData counts = new SimpleContainerData(56);
    private String search = "";
    /**
     * A revision of -1 and a null lastSearch never match, so the first refresh always builds the
     * view.
     */
    private long lastRevision = -1;
    private String lastSearch;
    private int lastPage = -1;

    public LibraryMenu(int id, Inventory inv, BlockPos pos) {
        super(CultivationLibrary.MENU.get(), id);
        this.pos = pos;
        // Stays null when no library block entity is at pos; stillValid then fails and refresh
        // does nothing.
        library = inv.player.level().getBlockEntity(pos) instanceof LibraryBlockEntity found ? found : null;
        Arrays.fill(mapping, -1);
        for (int i = 0; i < VISIBLE; i++)
            addSlot(new Slot(catalogue, i, 8 + i % 9 * 18, 38 + i / 9 * 18) {
                // Vanilla placing and taking is disabled here because clicked handles these slots
                // itself.
                public boolean mayPlace(ItemStack stack) { return false; }
                public boolean mayPickup(net.minecraft.world.entity.player.Player player) { return false; }
            });
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 176 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 8 + col * 18, 234));
        addDataSlots(counts);
        // Only the server fills the catalogue; the client receives it through normal slot syncing.
        if (!inv.player.level().isClientSide)
            refresh();
    }

    public int count(int i) {
        return counts.get(i);
    }

    public int page() {
        return counts.get(VISIBLE);
    }

    public int pages() {
        return counts.get(VISIBLE + 1);
    }

    public void search(String text) {
        // Text is cut to 64 characters and lowercased in the root locale, as names are when
        // compared, and a new search goes back to page 0.
        search = text.substring(0, Math.min(text.length(), 64)).toLowerCase(Locale.ROOT);
        counts.set(VISIBLE, 0);
        refresh();
        broadcastChanges();
    }

    private void refresh() {
        if (library == null || library.getLevel() == null || library.getLevel().isClientSide)
            return;
        // The view is rebuilt only when the archive revision, the search text or the page has
        // changed since the last build.
        if (lastRevision == library.books.revision() && search.equals(lastSearch) && page() == lastPage)
            return;
        lastRevision = library.books.revision();
        lastSearch = search;
        List<Integer> entries = new ArrayList<>();
        for (int i = 0; i < BookArchive.SLOTS; i++) {
            if (library.books.count(i) <= 0)
                continue;
            ItemStack book = library.books.representative(i);
            String key = BuiltInRegistries.ITEM.getKey(book.getItem()).toString();
            if (search.isEmpty() || book.getHoverName().getString().toLowerCase(Locale.ROOT).contains(search) || key.contains(search))
                entries.add(i);
        }
        // Names are compared case-sensitively, and ties fall back to slot index so the order stays
        // stable.
        entries.sort(Comparator.<Integer, String>comparing(slot -> library.books.representative(slot).getHoverName().getString()).thenComparingInt(slot -> slot));
        // Ceiling division with at least one page: 0 entries give 1, 54 give 1, 55 give 2.
        int pages = Math.max(1, (entries.size() + VISIBLE - 1) / VISIBLE);
        counts.set(VISIBLE + 1, pages);
        // Clamping keeps the page valid after the list shrinks, so page 3 with only 2 pages left
        // becomes page 1.
        counts.set(VISIBLE, Math.clamp(page(), 0, pages - 1));
        // Recorded after clamping so the cache check compares against the page actually shown.
        lastPage = page();
        for (int i = 0; i < VISIBLE; i++) {
            int entry = page() * VISIBLE + i;
            mapping[i] = entry < entries.size() ? entries.get(entry) : -1;
            catalogue.setItem(i, mapping[i] < 0 ? ItemStack.EMPTY : library.books.representative(mapping[i]));
            counts.set(i, mapping[i] < 0 ? 0 : library.books.count(mapping[i]));
        }
    }

    @Override
    public void broadcastChanges() {
        refresh();
        super.broadcastChanges();
    }

    public boolean stillValid(Player player) {
        // Requires the same block entity instance at pos and at most 8 blocks (64 squared) from
        // the block's centre.
        return library != null && !library.isRemoved() && player.level() == library.getLevel()
                && player.level().getBlockEntity(pos) == library && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }

    public boolean clickMenuButton(Player player, int button) {
        if (!stillValid(player) || player.level().isClientSide)
            return false;
        // Button 0 goes to the previous page and button 1 to the next; other ids are refused.
        if (button != 0 && button != 1)
            return false;
        counts.set(VISIBLE, Math.clamp(page() + (button == 0 ? -1 : 1), 0, pages() - 1));
        refresh();
        broadcastChanges();
        return true;
    }

    public ItemStack quickMoveStack(Player player, int index) {
        // Only player inventory slots shift-click into the archive; shift-clicks on catalogue
        // slots arrive through clicked as QUICK_MOVE.
        if (player.level().isClientSide || !stillValid(player) || index < VISIBLE || index >= slots.size())
            return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        ItemStack original = slot.getItem().copy();
        ItemStack remainder = library.books.deposit(original, false);
        // Returning EMPTY when the archive took nothing tells the caller the move is finished.
        if (remainder.getCount() == original.getCount())
            return ItemStack.EMPTY;
        slot.setByPlayer(remainder);
        broadcastChanges();
        return original;
    }

    @Override
    public void clicked(int index, int button, ClickType type, Player player) {
        // Negative indices and player inventory slots use vanilla handling.
        if (index < 0 || index >= VISIBLE) {
            super.clicked(index, button, type, player);
            return;
        }
        // On catalogue slots only PICKUP and QUICK_MOVE do anything, and only on the server.
        if (player.level().isClientSide || !stillValid(player) || (type != ClickType.PICKUP && type != ClickType.QUICK_MOVE))
            return;
        ItemStack carried = getCarried();
        if (!carried.isEmpty()) {
            // A carried stack goes into any archive slot that fits, not the one clicked; a
            // shift-click while carrying does nothing.
            if (type == ClickType.PICKUP)
                setCarried(library.books.deposit(carried, false));
        } else if (mapping[index] >= 0) {
            int archiveSlot = mapping[index];
            // The simulated extract sizes a quick move: up to 64, limited by the stored count and
            // max stack size.
            ItemStack sample = library.books.extractItem(archiveSlot, type == ClickType.QUICK_MOVE ? 64 : 1, true);
            if (type == ClickType.PICKUP) {
                // A normal click with an empty cursor takes a single book.
                setCarried(library.books.extractItem(archiveSlot, 1, false));
            } else {
                ItemStack moving = sample.copy();
                // moveItemStackTo shrinks moving by what it placed, so only that much leaves the
                // archive: a sample of 16 with room for 10 leaves 6 in moving and extracts 10.
                if (moveItemStackTo(moving, VISIBLE, slots.size(), false))
                    library.books.extractItem(archiveSlot, sample.getCount() - moving.getCount(), false);
            }
        }
        broadcastChanges();
    }

}
