// Stand-in for Minecraft's Marker (net.minecraft.world.entity): an invisible, non-ticking entity that only carries data.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Marker extends Entity {
    private CompoundTag data = new CompoundTag();

    public Marker(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    public void tick() {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        data = tag.getCompound("data");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("data", data.copy());
    }
}
