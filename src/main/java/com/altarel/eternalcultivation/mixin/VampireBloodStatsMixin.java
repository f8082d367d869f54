package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.integration.vampirism.VampirismCultivationCompatibility;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets Eternal Cultivation reduce the blood Vampirism removes from a player. Uses a
 * string-targeted {@link Pseudo} Mixin so it is skipped when Vampirism is absent.
 */
@Pseudo
@Mixin(targets = "de.teamlapen.vampirism.entity.player.vampire.BloodStats", remap = false)
public abstract class VampireBloodStatsMixin {

    /**
     * Shadowed so the reduction can depend on the player who owns these blood stats.
     */
    @Shadow(remap = false) @Final private Player player;

    /**
     * With argsOnly and ordinal 0, this targets the first int parameter, the amount, and replaces
     * it before removeBlood uses it. The boolean parameter is left untouched.
     */
    @ModifyVariable(method = "removeBlood(IZ)Z", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private int eternalCultivation$reduceBloodCost(int originalAmount) {
        return VampirismCultivationCompatibility.reduceBloodCost(player, originalAmount);
    }
}
