// Stand-in for the game's container packets: menu slot and data sync to the client, slot clicks to the server, and a second player.
package standin;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class HostMenus {
    private HostMenus() {}

    /** The server menu's synchronizer: slot and data changes reach the client's copy; the client's slot clicks reach the server menu. */
    static void link(ServerPlayer player, AbstractContainerMenu server, AbstractContainerMenu client) {
        server.addSlotListener(new ContainerListener() {
            @Override public void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack) {
                client.setItem(slot, menu.getStateId(), stack.copy());
            }
            @Override public void dataChanged(AbstractContainerMenu menu, int index, int value) {
                client.setData(index, value);
            }
        });
        server.broadcastFullState();
        Minecraft.getInstance().gameMode.slotClickSink = (id, slot, button, type) -> Host.server().execute(() -> {
            if (player.containerMenu == server && server.containerId == id && server.isValidSlotIndex(slot)) {
                server.clicked(slot, button, type, player);
                server.broadcastChanges();
            }
        });
    }

    /** What ServerPlayer's tick does for the open menu: send its changes. */
    static void broadcast(ServerPlayer player) {
        if (player.containerMenu != player.inventoryMenu) player.containerMenu.broadcastChanges();
    }

    /** Clicks a slot of the open container screen (by menu slot index), holding Shift for a quick move; then one tick runs. */
    public static void clickSlot(int index, boolean shift) {
        click(index, shift, 0);
    }

    /** Right-clicks a slot of the open container screen: puts one of the carried items there, or picks up half of its stack. */
    public static void rightClickSlot(int index) {
        click(index, false, 1);
    }

    private static void click(int index, boolean shift, int button) {
        if (!(Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen)) throw new IllegalStateException("No container screen");
        Slot slot = screen.getMenu().getSlot(index);
        double x = screen.getGuiLeft() + slot.x + 8, y = screen.getGuiTop() + slot.y + 8;
        if (shift) InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        try {
            screen.mouseClicked(x, y, button);
            screen.mouseReleased(x, y, button);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
        Host.tick(1);
    }

    /** Clicks the open screen's button with this label while holding Shift. */
    public static void shiftClickButton(String label) {
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        try {
            Host.clickButton(label);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
    }

    /** The items the client's copy of the open menu shows, slot by slot. */
    public static NonNullList<ItemStack> clientSlots() {
        return Minecraft.getInstance().player.containerMenu.getItems();
    }

    /** Another player joins the server (no client of their own), standing next to the first. */
    public static ServerPlayer joinOther(String name) {
        ServerPlayer first = Host.serverPlayer();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer other = new ServerPlayer(Host.server(), first.serverLevel(), profile, ClientInformation.createDefault());
        other.moveTo(first.getX(), first.getY(), first.getZ(), 0.0F, 0.0F);
        Host.server().getPlayerList().placeNewPlayer(other);
        return other;
    }

    /** That player right-clicks the block's top face with an empty main hand. */
    public static InteractionResult useBlockAs(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        InteractionResult result = player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
        Host.tick(1);
        return result;
    }
}
