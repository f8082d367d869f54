// Stand-in for Minecraft's OwnableEntity (net.minecraft.world.entity): an entity with an owner.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    @Nullable
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null || !(this instanceof Entity self) || self.level() == null) {
            return null;
        }
        return self.level().getPlayerByUUID(id);
    }
}
