/*
 * Stores books in 512 slots, each kept as a count-1 template stack plus a separate count, so one
 * slot can hold up to 4096 copies of a single item with identical components, and exposes them to
 * automation through IItemHandler. Every real change goes through insertItem or extractItem. These
 * alter state only when not simulating, then bump a revision counter and run the owner's callback.
 * Menus compare that revision to decide whether to rebuild their view. deposit spreads a stack
 * over several slots, save writes only occupied slots, and load replaces all contents and rejects
 * malformed entries.
 */
package com.altarel.cultivationlibrary;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Fixed set of slots, each holding one kind of book up to a large shared per-slot limit. */
public final class BookArchive implements IItemHandler {
    /**
     * SLOTS bounds every index passed to check, and LIMIT caps each slot's count at far more than
     * a normal stack size.
     */
    public static final int SLOTS = 512, LIMIT = 4096;
    public static final TagKey<Item> BOOKS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(CultivationLibrary.ID, "books"));

    /**
     * types[i] is a count-1 copy describing slot i, or EMPTY while counts[i] is zero; insert,
     * extract and load keep the two arrays in step.
     */
    private final ItemStack[] types = new ItemStack[SLOTS];
    private final int[] counts = new int[SLOTS];
    private final Runnable changed;
    /**
     * Incremented on every non-simulated change and on load, so observers detect changes by
     * comparing one number instead of the contents.
     */
    private long revision;
    public long revision() {
        return revision;
    }
    /**
     * The revision is raised before the owner's Runnable runs, so the callback already sees the
     * new value.
     */
    private void changed() {
        revision++;
        changed.run();
    }

    public BookArchive(Runnable changed) {
        this.changed = changed;
        // Filling with EMPTY means types never holds null, even for slots that were never used.
        Arrays.fill(types, ItemStack.EMPTY);
}

    public int getSlots() {
        return SLOTS;
    }

    private void check(int slot) {
        if (slot < 0 || slot >= SLOTS)
            throw new IndexOutOfBoundsException(slot);
    }

    public int count(int slot) {
        check(slot);
        return counts[slot];
    }

    public ItemStack representative(int slot) {
        check(slot);
        // A fresh copy keeps callers from changing the stored template.
        return types[slot].copy();
    }

    public ItemStack getStackInSlot(int slot) {
        check(slot);
        // The returned count can exceed the item's max stack size, for example 4096 books in one
        // stack.
        return types[slot].copyWithCount(counts[slot]);
    }

    public int getSlotLimit(int slot) {
        check(slot);
        return LIMIT;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        check(slot);
        return !stack.isEmpty() && stack.is(BOOKS);
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        check(slot);
        // A stack of another item or other components is refused when the slot is occupied; an
        // empty slot accepts any book.
        if (!isItemValid(slot, stack) || (counts[slot] > 0 && !ItemStack.isSameItemSameComponents(types[slot], stack)))
            return stack;
        // Example: with 4090 stored, inserting 16 accepts 6 and returns a stack of 10.
        int accepted = Math.min(stack.getCount(), LIMIT - counts[slot]);
        if (accepted <= 0)
            return stack;
        if (!simulate) {
            // Rewriting the template on an occupied slot changes nothing, because the check above
            // already required a matching item and components.
            types[slot] = stack.copyWithCount(1);
            counts[slot] += accepted;
            changed();
        }
        return stack.copyWithCount(stack.getCount() - accepted);
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        check(slot);
        if (amount <= 0 || counts[slot] == 0)
            return ItemStack.EMPTY;
        // The max stack size also caps the amount, so asking for 100 of a book that stacks to 16,
        // with 4000 stored, yields 16.
        int extracted = Math.min(Math.min(amount, counts[slot]), types[slot].getMaxStackSize());
        ItemStack result = types[slot].copyWithCount(extracted);
        if (!simulate) {
            counts[slot] -= extracted;
            // Clearing the template once the count reaches zero lets the slot accept a different
            // book later.
            if (counts[slot] == 0)
                types[slot] = ItemStack.EMPTY;
            changed();
        }
        return result;
    }

    public ItemStack deposit(ItemStack stack, boolean simulate) {
        ItemStack remainder = stack;
        // First pass tops up slots already holding books, second pass uses empty slots.
        for (int pass = 0; pass < 2 && !remainder.isEmpty(); pass++)
            for (int i = 0; i < SLOTS && !remainder.isEmpty(); i++)
                if ((counts[i] > 0) == (pass == 0))
                    remainder = insertItem(i, remainder, simulate);
        // When no slot accepts anything, the same stack object that was passed in comes back.
        return remainder;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag entries = new ListTag();
        for (int i = 0; i < SLOTS; i++) {
            // Empty slots are skipped, so the list holds only occupied slot indices.
            if (counts[i] <= 0)
                continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", i);
            entry.putInt("Amount", counts[i]);
            entry.put("Book", types[i].save(registries));
            entries.add(entry);
        }
        tag.put("Entries", entries);
        tag.putInt("Version", 1);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Raising the revision without running the callback makes open menus rebuild without
        // notifying the owner.
        revision++;
        Arrays.fill(types, ItemStack.EMPTY);
        Arrays.fill(counts, 0);
        for (Tag raw : tag.getList("Entries", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            int slot = entry.getInt("Slot"), count = entry.getInt("Amount");
            // Rejects an index outside 0..511, a count outside 1..4096, and a slot index that
            // already appeared earlier in the list.
            if (slot < 0 || slot >= SLOTS || count <= 0 || count > LIMIT || counts[slot] != 0)
                throw new IllegalArgumentException("Invalid or duplicate Cultivation Library slot " + slot);
            // orElseThrow raises an exception when the saved book cannot be parsed.
            ItemStack book = ItemStack.parse(registries, entry.getCompound("Book")).orElseThrow();
            types[slot] = book.copyWithCount(1);
            counts[slot] = count;
        }
    }
}
