package com.altarel.eternalcultivation.guardian;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianAttack;
import com.altarel.eternalcultivation.entity.GuardianSignals;
import com.altarel.eternalcultivation.entity.QilinAttack;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import standin.Host;
import standin.HostFights;
import standin.HostMoves;

/** What the guardian tests share: a stone floor far from spawn and the player on it, a Demonic fighter with two hand arts. */
final class GuardianGround {
    static ServerPlayer fighter(int x, int realm) {
        Host.boot();
        Host.closeScreen();
        for (int dx = -32; dx <= 32; dx++) for (int z = -32; z <= 32; z++) Host.level().setBlockAndUpdate(new BlockPos(x + dx, 64, z), Blocks.STONE.defaultBlockState());
        HostMoves.walkTo(x + 0.5, 65, 0.5);
        Host.chat("/cultivation realm " + realm);
        ServerPlayer player = Host.serverPlayer();
        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.DEMONIC)
                .learnTechnique(TechniqueDefinition.HEAVEN_SHATTERING_FIST).equipTechnique(TechniqueDefinition.HEAVEN_SHATTERING_FIST)
                .learnTechnique(TechniqueDefinition.GREAT_VOID_PALM).equipTechnique(TechniqueDefinition.GREAT_VOID_PALM));
        return player;
    }

    static <T extends Entity> T only(Class<T> type, BlockPos near) {
        List<T> found = Host.level().getEntitiesOfClass(type, new AABB(near).inflate(40), Entity::isAlive);
        if (found.size() != 1) throw new AssertionError(found.toString());
        return found.getFirst();
    }

    /** Ticks until the action bar shows a guardian's attack warning. */
    static void awaitWarning() {
        List<String> warnings = Stream.concat(Arrays.stream(QilinAttack.values()).map(GuardianSignals::warning),
                Arrays.stream(GuardianAttack.values()).map(GuardianSignals::warning)).toList();
        for (int i = 0; i < 120 && !warnings.contains(Host.actionBar()); i++) Host.tick(1);
        if (!warnings.contains(Host.actionBar())) throw new AssertionError("No warning: " + Host.actionBar());
    }

    /** How many of the item lie on the ground (item entities) within 16 blocks of the position. */
    static int onGround(Item item, BlockPos near) {
        return Host.level().getEntitiesOfClass(ItemEntity.class, new AABB(near).inflate(16), e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** The player turns to the target and presses the fist (Z) and palm (X) keys; both strikes land. */
    static void strikeTwice(ServerPlayer player, Entity target) {
        HostFights.lookAt(player, target);
        Host.pressKey("Z");
        Host.pressKey("X");
        Host.tick(20);
    }

    /** Back at spawn once the 10-second combat timer has run out, with fresh cultivation data, no covenants and an empty inventory. */
    static void goHome() {
        Host.closeScreen();
        Host.tick(200);
        HostMoves.walkTo(0.5, 65, 0.5);
        Host.chat("/cultivation reset");
        Host.serverPlayer().setData(ModAttachments.QILIN_HUNT, 0);
        Host.serverPlayer().setData(ModAttachments.GUARDIAN_HUNTS, 0);
        Host.serverPlayer().getInventory().clearContent();
    }
}
