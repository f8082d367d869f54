/*
 * Declares the mod's deferred registers and their entries: the library block, its block item,
 * block entity type, menu type and creative tab. register attaches every register and two
 * listeners to the given event bus. Entries are suppliers resolved once the registers fire, which
 * is why each get() call sits inside a lambda. One listener exposes every library block entity's
 * books archive as its item handler, and the other registers the search packet.
 */
package com.altarel.cultivationlibrary;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CultivationLibrary {
    public static final String ID = "cultivation_library";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    public static final DeferredBlock<LibraryBlock> LIBRARY = BLOCKS.register("cultivation_library",
            () -> new LibraryBlock(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final DeferredItem<BlockItem> ITEM = ITEMS.registerSimpleBlockItem(LIBRARY);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LibraryBlockEntity>> ENTITY =
            ENTITIES.register("cultivation_library", () -> BlockEntityType.Builder.of(LibraryBlockEntity::new, LIBRARY.get()).build(null));
    public static final DeferredHolder<MenuType<?>, MenuType<LibraryMenu>> MENU = MENUS.register("cultivation_library",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new LibraryMenu(id, inv, buf.readBlockPos())));
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("library", () ->
            CreativeModeTab.builder().title(Component.translatable("itemGroup.cultivation_library"))
                    .icon(() -> new ItemStack(ITEM.get())).displayItems((p, out) -> out.accept(ITEM.get())).build());

    private CultivationLibrary() {}

    /**
     * Must run during mod construction, because deferred registers have to be on the bus before
     * registry events fire.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
        // The side argument is ignored, so every face and a null side all reach the same archive.
        bus.addListener((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ENTITY.get(), (entity, side) -> entity.books));
        bus.addListener(LibrarySearch::register);
    }

}
