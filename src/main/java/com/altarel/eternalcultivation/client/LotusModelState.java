/*
 * Lets a humanoid model carry its lotus flag, armour inflation and cache of folded leg parts.
 */
package com.altarel.eternalcultivation.client;

import net.minecraft.client.model.geom.ModelPart;

public interface LotusModelState {
    boolean eternal$lotus();
    void eternal$lotus(boolean value);
    void eternal$inflation(float value);
    float eternal$inflation();
    ModelPart[] eternal$foldedLegs();
}
