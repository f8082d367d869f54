// Stand-in for Minecraft's ArmorStand (net.minecraft.world.entity.decoration): a living stand with display flags.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * These flags are plain fields here, not synced to clients through entity data as Minecraft's
     * are.
     */
    private boolean marker;
    private boolean small;
    private boolean showArms;
    private boolean noBasePlate;
    private boolean invisibleFlag;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public void setNoBasePlate(boolean noBasePlate) {
        this.noBasePlate = noBasePlate;
    }

    @Override
    public boolean isPickable() {
        return super.isPickable() && !marker;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Invisible", isInvisible());
        tag.putBoolean("Small", small);
        tag.putBoolean("ShowArms", showArms);
        tag.putBoolean("NoBasePlate", noBasePlate);
        if (marker) {
            tag.putBoolean("Marker", true);
        }
    }

    /** Absent keys reset the flags, as the mod's seat relies on. */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setInvisible(tag.getBoolean("Invisible"));
        small = tag.getBoolean("Small");
        showArms = tag.getBoolean("ShowArms");
        noBasePlate = tag.getBoolean("NoBasePlate");
        marker = tag.getBoolean("Marker");
        setNoGravity(tag.getBoolean("NoGravity"));
    }
}
