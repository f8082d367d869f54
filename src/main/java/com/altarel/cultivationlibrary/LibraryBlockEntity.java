package com.altarel.cultivationlibrary;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the library's archive. Every change to the archive marks the block entity dirty, and the
 * archive is saved under "Books".
 */
public class LibraryBlockEntity extends BlockEntity {
    public final BookArchive books = new BookArchive(this::setChanged);

    public LibraryBlockEntity(BlockPos pos, BlockState state) {
        super(CultivationLibrary.ENTITY.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Books", books.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        books.load(tag.getCompound("Books"), registries);
    }
}
