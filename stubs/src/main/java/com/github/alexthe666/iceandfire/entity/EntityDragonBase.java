// Stand-in for Ice and Fire's EntityDragonBase (com.github.alexthe666.iceandfire.entity): a tamable dragon with an age, sleep and a move check.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class EntityDragonBase extends TamableAnimal {
    public float sleepProgress;
    private boolean sleeping;
    private boolean modelDead;
    private int ageInDays;

    public EntityDragonBase(EntityType<? extends EntityDragonBase> type, Level level) {
        super(type, level);
    }

    public int getAgeInDays() { return ageInDays; }
    public void setAgeInDays(int ageInDays) { this.ageInDays = ageInDays; }
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    public boolean isModelDead() { return modelDead; }
    public void setModelDead(boolean modelDead) { this.modelDead = modelDead; }

    /** Wild dragons sleep through the night and wake with the day. */
    public boolean isTimeToWake() {
        return level().isDay();
    }

    public boolean canMove() {
        return !isOrderedToSit() && !sleeping && !modelDead;
    }

    /** The dragon's AI step: a sleeping dragon wakes when it is time; a dragon that cannot move stays put. */
    @Override
    public void aiStep() {
        if (sleeping && isTimeToWake()) setSleeping(false);
        if (canMove()) super.aiStep();
    }
}
