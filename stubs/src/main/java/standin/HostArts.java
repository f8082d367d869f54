// Stand-in host plumbing for the technique and combat jobs: looking, the mouse wheel, flight, worn armour and curios.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;

public final class HostArts {
    private HostArts() {}

    /** Double-taps jump: starts or stops flying when the player may fly (the client's abilities packet reaches the server); then one tick. */
    public static boolean toggleFlight() {
        ServerPlayer player = Host.serverPlayer();
        if (!player.mayFly()) return false;
        boolean flying = !player.getAbilities().flying;
        player.getAbilities().flying = flying;
        if (Host.clientPlayer() != null) Host.clientPlayer().getAbilities().flying = flying;
        Host.tick(1);
        return true;
    }

    /** Puts the stack in an armour slot (the inventory screen's armour slot): the slot changes and LivingEquipmentChangeEvent is posted. */
    public static void wear(EquipmentSlot slot, ItemStack stack) {
        ServerPlayer player = Host.serverPlayer();
        ItemStack old = player.getItemBySlot(slot);
        player.setItemSlot(slot, stack);
        Host.post(new LivingEquipmentChangeEvent(player, slot, old, stack));
        Host.tick(1);
    }

    /** Puts a curio in the first free slot of the player's Curios inventory (the Curios screen); then one tick. */
    public static void equipCurio(ItemStack stack) {
        IItemHandlerModifiable slots = CuriosApi.getCuriosInventory(Host.serverPlayer()).orElseThrow().getEquippedCurios();
        for (int slot = 0; slot < slots.getSlots(); slot++) {
            if (slots.getStackInSlot(slot).isEmpty() && slots.isItemValid(slot, stack)) {
                slots.setStackInSlot(slot, stack);
                Host.tick(1);
                return;
            }
        }
        throw new IllegalStateException("No free curio slot takes " + stack);
    }

    /** Takes every curio off (back out of the Curios screen). */
    public static void takeOffCurios() {
        IItemHandlerModifiable slots = CuriosApi.getCuriosInventory(Host.serverPlayer()).orElseThrow().getEquippedCurios();
        for (int slot = 0; slot < slots.getSlots(); slot++) slots.setStackInSlot(slot, ItemStack.EMPTY);
    }

    /** Turns the mouse wheel by {@code notches} (negative = down) with the mouse over the drawn text containing {@code label}; then one tick. */
    public static void scroll(String label, double notches) {
        Screen screen = Minecraft.getInstance().screen;
        GuiGraphics frame = Minecraft.getInstance().lastFrame();
        if (screen == null || frame == null) throw new IllegalStateException("No screen is open");
        GuiGraphics.DrawnText text = frame.texts().stream().filter(t -> t.text().contains(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No text '" + label + "' on " + screen));
        screen.mouseScrolled(text.x() + 1, text.y() + 1, 0, notches);
        Host.tick(1);
    }
}
