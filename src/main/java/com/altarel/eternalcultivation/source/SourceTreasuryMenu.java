/*
 * Provides the treasury menu, which shows the player's inventory and syncs balance, income rate,
 * plant count and fraction through five data slots. It maps button ids to deposit, withdraw and
 * shop actions. The position-only constructor leaves `treasury` null. A null treasury makes
 * `stillValid` fail for a `ServerPlayer` and skips the player lookup in `broadcastChanges`. With
 * the block entity, the server can check ownership and refresh the data for the viewer.
 */
package com.altarel.eternalcultivation.source;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SourceTreasuryMenu extends AbstractContainerMenu {
    public final BlockPos pos;
    private final SourceTreasuryEntity treasury;
    private final ContainerData data;

    public SourceTreasuryMenu(int id, Inventory inv, BlockPos pos) {
        this(id, inv, pos, null, new SimpleContainerData(5));
    }

    public SourceTreasuryMenu(int id, Inventory inv, SourceTreasuryEntity be) {
        this(id, inv, be.getBlockPos(), be, new SimpleContainerData(5));
    }

    private SourceTreasuryMenu(int id, Inventory inv, BlockPos pos, SourceTreasuryEntity be, ContainerData data) {
        super(SourceContent.MENU.get(), id);
        this.pos = pos;
        treasury = be;
        this.data = data;
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 9; x++) addSlot(new Slot(inv, x + y * 9 + 9, 8 + x * 18, 126 + y * 18));
        for (int x = 0; x < 9; x++) addSlot(new Slot(inv, x, 8 + x * 18, 184));
        addDataSlots(data);
        update(inv.player);
    }

    private void update(Player p) {
        if (!(p instanceof ServerPlayer s)) return;
        SourceLedger.Account a = SourceEconomy.account(s);
        // The balance is split into 16-bit halves, and `balance()` rejoins them with masks because
        // the halves travel as shorts.
        data.set(0, a.balance & 0xffff);
        data.set(1, a.balance >>> 16);
        data.set(2, a.rate());
        data.set(3, a.plants.size());
        data.set(4, a.fraction);
    }

    public int balance() { return data.get(0) & 0xffff | (data.get(1) & 0xffff) << 16; }
    public int rate() { return data.get(2); }
    public int plants() { return data.get(3); }

    @Override
    public void broadcastChanges() {
        if (treasury != null && treasury.getLevel() != null) {
            // The menu keeps no player reference, so it finds the online player whose open menu is
            // this instance.
            Optional<ServerPlayer> p = treasury.getLevel().getServer().getPlayerList().getPlayers().stream()
                    .filter(x -> x.containerMenu == this).findFirst();
            p.ifPresent(this::update);
        }
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player p) {
        // Requires being within 8 blocks (squared distance 64) and a treasury block at the
        // position. On the server, the entity must also be owned by the player and the player must
        // pass `SourceEconomy.player`.
        return p.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) <= 64
                && p.level().getBlockState(pos).is(SourceContent.TREASURY.get())
                && (!(p instanceof ServerPlayer sp) || (treasury != null && treasury.owner(sp) && SourceEconomy.player(sp)));
    }

    @Override
    public boolean clickMenuButton(Player p, int action) {
        if (!(p instanceof ServerPlayer sp) || !stillValid(p)) return false;
        if (action == 0) for (int i = 0; i < 36; i++) SourceEconomy.deposit(sp, i);
        else if (action >= 1 && action <= 4 || action >= 11 && action <= 14) {
            if (!SourceEconomy.withdraw(sp, (action - 1) % 10, action > 10 ? 64 : 1))
                SourceEconomy.notice(sp, "Not enough stones or inventory space.");
        } else if (action == 20) {
            // The exchange opens at the treasury's position, which `SourceExchangeMenu.stillValid`
            // accepts for the owner. When standalone progression is off, the menu closes and "hqs
            // shop" runs as the player instead.
            if (SourceExchange.enabled()) SourceExchange.open(sp, pos);
            else {
                sp.closeContainer();
                sp.server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), "hqs shop");
            }
            // Returns at once, since this menu has been replaced or closed and needs no refresh.
            return true;
        } else return false;
        // Refreshes from the acting player directly, then syncs.
        update(p);
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        if (!(p instanceof ServerPlayer sp) || !stillValid(p) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        ItemStack old = slot.getItem().copy();
        // A positive return means stones were taken from that inventory slot. `ItemStack.EMPTY`
        // reports that nothing moved.
        if (SourceEconomy.deposit(sp, slot.getContainerSlot()) > 0) {
            slot.setChanged();
            update(p);
            return old;
        }
        return ItemStack.EMPTY;
    }
}
