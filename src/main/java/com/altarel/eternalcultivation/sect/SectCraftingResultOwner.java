/*
 * Exposes the player tied to a crafting result holder.
 */
package com.altarel.eternalcultivation.sect;

import net.minecraft.world.entity.player.Player;

public interface SectCraftingResultOwner {
    Player eternalCultivation$craftingPlayer();
}
