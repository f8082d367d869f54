/*
 * Provides the exchange menu, which holds only the player's 36 inventory slots and syncs balance
 * and realm through three data slots. The balance is split into low and high 16-bit halves,
 * because container data travels to the client as shorts; `balance()` joins them back. Button 0
 * deposits every inventory slot, button n buys `OFFERS[n-1]`, and a shift-click deposits the
 * clicked slot. Each action re-checks `stillValid`, then `broadcastChanges` refreshes the data
 * before syncing.
 */
package com.altarel.eternalcultivation.source;

import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SourceExchangeMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final Player owner;
    private final ContainerData data = new SimpleContainerData(3);

    public SourceExchangeMenu(int id, Inventory inv, BlockPos pos) {
        super(SourceContent.EXCHANGE_MENU.get(), id);
        this.pos = pos.immutable();
        owner = inv.player;
        // Menu slots 0..26 are inventory slots 9..35 and menu slots 27..35 are the hotbar 0..8.
        // `quickMoveStack` must therefore use `getContainerSlot` rather than the menu index.
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) addSlot(new Slot(inv, x + y * 9 + 9, 8 + x * 18, 146 + y * 18));
        for (int x = 0; x < 9; x++) addSlot(new Slot(inv, x, 8 + x * 18, 204));
        addDataSlots(data);
        update();
    }

    private void update() {
        // Only the server computes values; the client copy reads them from the synced data slots.
        if (owner instanceof ServerPlayer p) {
            int b = SourceEconomy.balance(p);
            // For example, a balance of 100000 (0x186A0) is sent as low 34464 (0x86A0) and high 1.
            data.set(0, b & 0xffff);
            data.set(1, b >>> 16);
            data.set(2, p.getData(ModAttachments.CULTIVATION).realmIndex());
        }
    }

    /**
     * The `0xffff` masks undo sign extension of a half that arrives as a negative short.
     */
    public int balance() { return data.get(0) & 0xffff | (data.get(1) & 0xffff) << 16; }
    public int realm() { return data.get(2); }
    /**
     * Calls `update` first so that the same sync pass sends the new values.
     */
    @Override public void broadcastChanges() { update(); super.broadcastChanges(); }

    @Override
    public boolean stillValid(Player p) {
        // A squared distance of 64 means 8 blocks from the block centre.
        if (p != owner || !SourceExchange.enabled() || !p.isAlive() || p.isSpectator()
                || p.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) > 64) return false;
        // Because `&&` binds tighter than `||`, an exchange block always passes. A treasury block
        // on the server also needs a treasury entity owned by this player; on the client only the
        // block state is checked.
        return p.level().getBlockState(pos).is(SourceContent.EXCHANGE.get())
                || p.level().getBlockState(pos).is(SourceContent.TREASURY.get())
                && (!(p instanceof ServerPlayer sp)
                || (p.level().getBlockEntity(pos) instanceof SourceTreasuryEntity be && be.owner(sp)));
    }

    @Override
    public boolean clickMenuButton(Player p, int action) {
        if (!(p instanceof ServerPlayer sp) || !stillValid(p)) return false;
        if (action == 0) for (int i = 0; i < 36; i++) SourceEconomy.deposit(sp, i);
        else if (action > 0 && action <= SourceExchange.OFFERS.size()) SourceExchange.purchase(sp, action - 1);
        else return false;
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        if (!(p instanceof ServerPlayer sp) || !stillValid(p) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        ItemStack old = slot.getItem().copy();
        // `deposit` returns a positive amount when it took stones from that slot. Returning
        // `ItemStack.EMPTY` reports that nothing moved.
        if (SourceEconomy.deposit(sp, slot.getContainerSlot()) > 0) {
            slot.setChanged();
            broadcastChanges();
            return old;
        }
        return ItemStack.EMPTY;
    }
}
