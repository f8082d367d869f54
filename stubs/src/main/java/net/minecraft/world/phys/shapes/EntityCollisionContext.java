// Stand-in for Minecraft's EntityCollisionContext (net.minecraft.world.phys.shapes): a collision context holding an optional entity.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final Entity entity;
    /**
     * This flag starts false and changes only through setDescending, while the public class takes
     * it from the entity when the context is built.
     */
    private boolean descending;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    public void setDescending(boolean descending) { this.descending = descending; }

    @Override public boolean isDescending() { return descending; }

    @Override public Entity getEntity() { return entity; }
}
