/*
 * Uses a Phoenix sanctum altar to spawn a guardian bound to it and waits for the arena seal. It
 * checks that leaving the arena is undone and that a second fighter adds the group health
 * modifier. The defeat is recorded against altar and guardian UUID, so no guardian returns and the
 * altar reports it fallen.
 */
package com.altarel.eternalcultivation.guardian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.CelestialGuardian;
import com.altarel.eternalcultivation.network.TechniqueCastPayload;
import com.altarel.eternalcultivation.sect.JadeSpringDefeats;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostFights;
import standin.HostMenus;
import standin.HostMoves;

/** A guardian sanctum spawns and binds its guardian, seals its fighters in, scales for a second fighter, records the defeat for good. */
class GuardianSanctumTest {
    @Test
    void sanctumGuardianSealsScalesAndNeverReturns() {
        ServerPlayer player = GuardianGround.fighter(4000, 8);
        BlockPos altar = new BlockPos(4000, 65, 20);
        Host.placeBlock(altar, ModBlocks.PHOENIX_SANCTUM.get().defaultBlockState());
        Host.useBlock(altar);
        assertTrue(Host.chatLines().getLast().startsWith("Cinderwing Phoenix guards this sanctum."));
        Host.tick(20);
        CelestialGuardian boss = GuardianGround.only(CelestialGuardian.class, altar);
        // The boss must name this altar as its sanctum anchor.
        assertEquals(altar, boss.sanctumAnchor());
        String sealed = "Guardian arena sealed. Cultivation attacks only. Flight and escape teleports are suppressed.";
        for (int t = 0; t < 200 && !Host.chatLines().contains(sealed); t++) Host.tick(1); // targeting rolls a random interval
        assertTrue(Host.chatLines().contains(sealed));
        HostMoves.walkTo(4000.5, 65, -30.5); // out of the 28-block arena: the ward puts the player back
        Host.tick(1);
        // After the out-of-arena move and one tick, the player must be back within 28 blocks of
        // the altar's centre.
        assertTrue(player.position().distanceTo(altar.getCenter()) < 28, player.position().toString());

        ServerPlayer ally = HostMenus.joinOther("Ally");
        // The ally is set to realm 2 with only Flowing Water Palm, enough to cast one palm
        // technique.
        ally.setData(ModAttachments.CULTIVATION, CultivationData.initial().setRealmForTesting(2)
                .learnTechnique(TechniqueDefinition.FLOWING_WATER_PALM).equipTechnique(TechniqueDefinition.FLOWING_WATER_PALM));
        GuardianGround.awaitWarning();
        // The ally is placed four blocks north of the boss and turned toward it before casting.
        ally.moveTo(boss.getX(), 65, boss.getZ() - 4, 0, 0);
        HostFights.lookAt(ally, boss);
        // The cast is sent as the payload a client would send, carrying the PALM category's
        // ordinal.
        HostFights.sendAs(ally, new TechniqueCastPayload(TechniqueCategory.PALM.ordinal()));
        GuardianGround.strikeTwice(player, boss);
        assertFalse(boss.isAlive());
        // Two fighters: +45% max health (the 1400 base is already over the attribute's 1024 cap, so the total stays 1024).
        assertEquals(0.45, boss.getAttribute(Attributes.MAX_HEALTH).getModifier(ResourceLocation.parse("eternal_cultivation:guardian_group_health")).amount());
        // Removing the ally leaves later tests with a single player.
        Host.server().getPlayerList().remove(ally);

        // The defeat record is keyed by altar position and the boss's UUID.
        assertTrue(JadeSpringDefeats.get(Host.level()).contains(altar, boss.getUUID()));
        // Over 240 ticks no living guardian may reappear within 40 blocks of the altar.
        Host.tick(240);
        assertTrue(Host.level().getEntitiesOfClass(CelestialGuardian.class, new AABB(altar).inflate(40), CelestialGuardian::isAlive).isEmpty());
        Host.useBlock(altar);
        assertTrue(Host.chatLines().getLast().startsWith("This sanctum's guardian has fallen."));
        GuardianGround.goHome();
    }
}
