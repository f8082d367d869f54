/*
 * Checks the library from start to end. It places the block, fills it through its top-face item
 * handler with every book-tagged item except the plain book, then drives the client screen to
 * deposit, page, search and withdraw, checking the player's inventory after each step.
 */
package com.altarel.cultivationlibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.cultivationlibrary.client.LibraryScreen;
import com.altarel.eternalcultivation.source.SourceContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMenus;
import standin.HostMoves;

/** The library takes books (by hand and through its item handler), pages, searches and gives books back. */
class LibraryBlockTest {
    @Test
    void libraryStoresPagesSearchesAndReturnsBooks() {
        Host.boot();
        Host.closeScreen();
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        Host.serverPlayer().getInventory().clearContent();
        BlockPos pos = new BlockPos(-3, 65, 3);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(CultivationLibrary.ITEM.get()));
        // Using the held block item against the block below places the library at pos.
        Host.useItemOn(pos.below());
        // The handler for the UP face is the one hoppers use. Each kind goes into the next slot
        // index and must be taken whole, so the returned remainder is empty.
        IItemHandler hopper = Host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        int kinds = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            // Plain books are held back so that the later search for minecraft:book matches only
            // the two books deposited by hand.
            if (new ItemStack(item).is(BookArchive.BOOKS) && item != Items.BOOK) {
                assertTrue(hopper.insertItem(kinds++, new ItemStack(item), false).isEmpty());
            }
        }
        // Ensures enough kinds went in for the archive to span two pages, which the "1 / 2" check
        // below relies on.
        assertTrue(kinds > 54);

        Host.give(new ItemStack(Items.BOOK, 2));
        // A non-book is given so the test can show that a shift-click leaves it in the inventory,
        // while both books leave.
        Host.give(new ItemStack(SourceContent.STONES.get(0).get()));
        Host.useBlock(pos);
        assertInstanceOf(LibraryScreen.class, Host.screen());
        assertTrue(Host.screenText().contains("1 / 2"));
        // slotOf matches only player-inventory slots, so these shift-clicks move items from the
        // inventory toward the archive.
        HostMenus.clickSlot(slotOf(Items.BOOK), true);
        HostMenus.clickSlot(slotOf(SourceContent.STONES.get(0).get()), true);
        assertEquals(0, Host.serverPlayer().getInventory().countItem(Items.BOOK));
        assertEquals(1, Host.serverPlayer().getInventory().countItem(SourceContent.STONES.get(0).get()));
        Host.clickButton(">");
        assertTrue(Host.screenText().contains("2 / 2"));

        Host.type("minecraft:book");
        // The search leaves a single page. Slot 0 holds the book kind, slot 1 is empty, and the
        // "2" on its own line matches the two books stored.
        assertTrue(Host.screenText().contains("1 / 1"));
        assertEquals(Items.BOOK, HostMenus.clientSlots().get(0).getItem());
        assertTrue(HostMenus.clientSlots().get(1).isEmpty());
        assertTrue(Host.screenText().contains("\n2\n"));
        // One shift-click on archive slot 0 returns both stored books, bringing the inventory
        // count back to 2.
        HostMenus.clickSlot(0, true);
        assertEquals(2, Host.serverPlayer().getInventory().countItem(Items.BOOK));
        Host.closeScreen();
    }

    /**
     * Scans from LibraryMenu.VISIBLE onward, skipping the archive's visible slots, and returns the
     * first player slot holding item. It fails the test if there is none.
     */
    private static int slotOf(Item item) {
        var slots = HostMenus.clientSlots();
        for (int i = LibraryMenu.VISIBLE; i < slots.size(); i++) if (slots.get(i).is(item)) return i;
        throw new AssertionError("no " + item + " in the inventory slots");
    }
}
