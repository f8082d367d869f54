// Stand-in for Curios' CuriosApi (top.theillusivec4.curios.api): registered curio items and per-entity curio inventories.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new IdentityHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();
    /** Number of curio slots a new inventory gets. */
    public static int defaultSlots = 4;

    private CuriosApi() {}

    public static void registerCurio(Item item, ICurioItem curio) { CURIOS.put(item, curio); }

    public static Optional<ICurioItem> getCurio(ItemStack stack) { return Optional.ofNullable(CURIOS.get(stack.getItem())); }

    public static boolean isCurio(Item item) { return CURIOS.containsKey(item); }

    /** The entity's curio inventory, created on first use for players; empty for other entities without one. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        synchronized (INVENTORIES) {
            ICuriosItemHandler handler = INVENTORIES.get(entity);
            if (handler == null && entity instanceof net.minecraft.world.entity.player.Player) {
                // Each player gets the same defaultSlots empty slots, and any registered curio may
                // go in any of them (see isItemValid). Curios itself builds an entity's slots from
                // its configured slot types and checks each stack against the type of its slot.
                handler = new Inventory(entity, defaultSlots);
                INVENTORIES.put(entity, handler);
            }
            return Optional.ofNullable(handler);
        }
    }

    /** Plain list-backed curio inventory. */
    public static final class Inventory implements ICuriosItemHandler, IItemHandlerModifiable {
        private final LivingEntity wearer;
        private final List<ItemStack> stacks = new ArrayList<>();

        public Inventory(LivingEntity wearer, int slots) {
            this.wearer = wearer;
            for (int i = 0; i < slots; i++) stacks.add(ItemStack.EMPTY);
        }

        @Override public LivingEntity getWearer() { return wearer; }
        @Override public IItemHandlerModifiable getEquippedCurios() { return this; }
        @Override public int getSlots() { return stacks.size(); }
        @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return isCurio(stack.getItem()); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !stacks.get(slot).isEmpty() || !isItemValid(slot, stack)) return stack;
            if (!simulate) stacks.set(slot, stack.copyWithCount(1));
            ItemStack rest = stack.copy();
            rest.shrink(1);
            return rest;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack current = stacks.get(slot);
            if (amount <= 0 || current.isEmpty()) return ItemStack.EMPTY;
            if (!simulate) stacks.set(slot, ItemStack.EMPTY);
            return current;
        }
    }
}
