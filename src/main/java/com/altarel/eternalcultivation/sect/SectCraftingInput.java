/*
 * Exposes the cultivation path tied to a crafting input.
 */
package com.altarel.eternalcultivation.sect;

public interface SectCraftingInput {
    CultivationPath eternalCultivation$craftingPath();
}
