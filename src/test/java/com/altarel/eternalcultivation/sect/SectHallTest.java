/*
 * Generates one orthodox sect hall for the whole class, then checks what it holds and who serves
 * in it. Before any test the server starts, a 200 by 200 stone floor is laid at y 64, and the
 * structure is placed at the floor's centre. The start is kept in a static field, so both tests
 * read the same bounding box. The first test counts blocks and residents inside the box and shows
 * that the hall does not generate in the Immortal Lands. The second talks to the instructor, pays
 * for an alchemy commission, starts sparring and meets a hostile cultivator.
 */
package com.altarel.eternalcultivation.sect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.altarel.eternalcultivation.client.screen.SectNpcScreen;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.item.AlchemyIngredientDefinition;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import standin.Host;
import standin.HostWorldgen;

/** An orthodox sect hall generated on flat ground, with its residents. */
class SectHallTest {
    /**
     * Set once in generate, which must run before either test reads it.
     */
    static StructureStart hall;

    @BeforeAll
    static void generate() {
        Host.boot();
        ServerLevel level = Host.level(Level.OVERWORLD);
        ground(level);
        // Placing at 1100, 64, 1100 puts the hall at the centre of the stone floor laid by ground.
        hall = HostWorldgen.place(level, "eternal_cultivation:orthodox_sect_hall", new BlockPos(1100, 64, 1100));
    }

    static void ground(ServerLevel level) {
        // x and z each run from 1000 to 1199, giving a 200 by 200 floor at y 64. Each block is set
        // through setBlockAndUpdate.
        for (int x = 1000; x < 1200; x++) for (int z = 1000; z < 1200; z++) level.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
    }

    static int count(Block block) {
        // Scans every position in the hall's bounding box, both corner blocks included, and counts
        // the ones holding the given block.
        BoundingBox b = hall.getBoundingBox();
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()))
            if (Host.level(Level.OVERWORLD).getBlockState(p).is(block)) n++;
        return n;
    }

    @Test
    void hallHoldsAltarCushionsAndResidentsOnlyInItsDimension() {
        assertTrue(hall.isValid());
        // Exactly one orthodox altar and at least one cushion must be inside.
        assertEquals(1, count(ModBlocks.ORTHODOX_SECT_ALTAR.get()));
        assertTrue(count(ModBlocks.CULTIVATION_CUSHION.get()) > 0);
        BoundingBox b = hall.getBoundingBox();
        List<SectCultivator> residents = Host.level(Level.OVERWORLD).getEntitiesOfClass(SectCultivator.class,
                new AABB(b.minX(), b.minY(), b.minZ(), b.maxX() + 1, b.maxY() + 1, b.maxZ() + 1));
        // Every resident listed by the layout must have spawned, and at least one of them must be
        // the master.
        assertEquals(OrthodoxSectLayout.RESIDENTS.size(), residents.size());
        assertTrue(residents.stream().anyMatch(SectCultivator::isMaster));
        // The same floor and position in the Immortal Lands must give an invalid start, which
        // shows the hall is refused there.
        ground(Host.level(ModDimensions.IMMORTAL_LANDS));
        assertFalse(HostWorldgen.place(Host.level(ModDimensions.IMMORTAL_LANDS), "eternal_cultivation:orthodox_sect_hall", new BlockPos(1100, 64, 1100)).isValid());
    }

    @Test
    void instructorServicesAndHostileDemonicDisciple() {
        ServerPlayer player = Host.serverPlayer();
        Host.chat("/cultivationsect reset Dev");
        // The player is made an orthodox realm-1 disciple with Stonebreaker Fist equipped
        // directly, without any altar.
        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.ORTHODOX).setRealmForTesting(1)
                .learnTechnique(TechniqueDefinition.STONEBREAKER_FIST).equipTechnique(TechniqueDefinition.STONEBREAKER_FIST));
        BoundingBox b = hall.getBoundingBox();
        // The box here has no +1, but it still finds the instructor standing inside. getFirst
        // throws if no instructor is found.
        SectCultivator instructor = Host.level().getEntitiesOfClass(SectCultivator.class, new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()),
                n -> n.role() == SectCultivator.INSTRUCTOR).getFirst();
        // Standing two blocks east of the instructor keeps the player in reach for the
        // interaction.
        player.teleportTo(instructor.getX() + 2, instructor.getY(), instructor.getZ());
        Host.interact(instructor);
        assertInstanceOf(SectNpcScreen.class, Host.screen());
        assertTrue(Host.screenText().contains("Azure Cloud Sparring Instructor"), Host.screenText());

        var herbs = ModItems.ALCHEMY_INGREDIENTS;
        // The herbs are given before the commission. After submitting, the check expects no
        // jadeleaf left in the inventory.
        Host.give(new ItemStack(herbs.get(AlchemyIngredientDefinition.SPIRIT_GINSENG_ROOT).get(), 32));
        Host.give(new ItemStack(herbs.get(AlchemyIngredientDefinition.JADELEAF_HERB).get(), 16));
        // The commission page is opened by a chat command carrying the instructor's UUID. One tick
        // then lets the screen update.
        Host.chat("/sect_service " + instructor.getUUID() + " commission");
        Host.tick(1);
        assertTrue(Host.screenText().contains("ALCHEMY COMMISSION"), Host.screenText());
        Host.clickButton("Submit ingredients - 12 merit");
        // Merit was reset to 0, so 12 after submitting is exactly the commission's payment.
        assertEquals(12, player.getData(ModAttachments.SECT).merit());
        assertFalse(player.getInventory().contains(new ItemStack(herbs.get(AlchemyIngredientDefinition.JADELEAF_HERB).get())));

        Host.clickButton("Sparring");
        Host.clickButton("Start sparring in courtyard");
        // Starting sparring must put the player in an active trial. The trial is cancelled
        // straight away.
        assertTrue(CultivationTrials.active(player), Host.screenText());
        Host.chat("/cultivation_trial cancel");

        SectCultivator rival = Host.spawn(ModEntities.SECT_CULTIVATOR.get(), player.getX() + 3, player.getY(), player.getZ());
        // After configure(true, false), the spawned cultivator must act as a hostile. It targets
        // the player within 20 ticks and has hurt them within 80 more.
        rival.configure(true, false);
        Host.tick(20);
        assertEquals(player, rival.getTarget());
        Host.tick(80);
        assertTrue(player.getHealth() < player.getMaxHealth());
        rival.discard();
        // The player respawns before the reset, so the test ends with full health.
        Host.respawn();
        Host.chat("/cultivationsect reset Dev");
        Host.tick(320); // the 20 s rest after a cancelled trial, so later trials are not refused
    }
}
