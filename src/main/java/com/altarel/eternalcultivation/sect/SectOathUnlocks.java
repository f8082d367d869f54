/*
 * Keeps the oath advancement and the altar recipe in line with the player's pledged path. For each
 * of ORTHODOX and DEMONIC, the matching path gets the advancement's "pledged" criterion and the
 * sect altar recipe. A non-matching path has both revoked, so switching paths removes the old
 * sect's unlocks. An advancement or recipe id that is not loaded is skipped.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SectOathUnlocks {
    private SectOathUnlocks() {
    }

    public static void reconcile(ServerPlayer player) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        CultivationPath pledged = data.path();
        for (CultivationPath path : List.of(CultivationPath.ORTHODOX, CultivationPath.DEMONIC)) {
            // Ids come from the lowercase name, for example
            // eternal_cultivation:sects/orthodox_oath and
            // eternal_cultivation:sects/orthodox_sect_altar. A pledged path other than these two
            // revokes both sets.
            String name = path == CultivationPath.ORTHODOX ? "orthodox" : "demonic";
            AdvancementHolder advancement = player.server.getAdvancements().get(ResourceLocation
                    .parse("eternal_cultivation:sects/" + name + "_oath"));
            if (advancement != null) {
                if (pledged == path)
                    player.getAdvancements().award(advancement, "pledged");
                else
                    player.getAdvancements().revoke(advancement, "pledged");
            }
            player.server.getRecipeManager()
                    .byKey(ResourceLocation.parse("eternal_cultivation:sects/" + name + "_sect_altar"))
                    .ifPresent(recipe -> {
                        if (pledged == path)
                            player.awardRecipes(List.of(recipe));
                        else
                            player.resetRecipes(List.of(recipe));
                    });
        }
    }
}
