/*
 * Registers an entity-variant provider with the loot info API, so the immortal entity's loot is
 * listed for both its non-demonic and demonic forms.
 */
package com.altarel.eternalcultivation.compat;

import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.immortal.ImmortalEntity;
import com.yanny.ali.api.AliEntrypoint;
import com.yanny.ali.api.ICommonRegistry;
import com.yanny.ali.api.IPlugin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

@AliEntrypoint
public final class ImmortalLootInfoPlugin implements IPlugin {
    @Override public String getModId() { return "eternal_cultivation"; }
    @Override public void registerCommon(ICommonRegistry registry) {
        registry.registerEntityVariants(ModEntities.IMMORTAL.get(), ImmortalLootInfoPlugin::leaders);
    }
    /**
     * Builds one rank-2 immortal for each demonic flag; any create call returning null is skipped,
     * so the list holds zero to two entities.
     */
    public static List<Entity> leaders(Level level) {
        List<Entity> result = new ArrayList<>();
        for (boolean demonic : new boolean[]{false, true}) {
            ImmortalEntity entity = ModEntities.IMMORTAL.get().create(level);
            if (entity != null) { entity.rank(2); entity.demonic(demonic); result.add(entity); }
        }
        return result;
    }
}
