/*
 * Drives one player through the Inner World with the Host harness: the cultivation panel and its
 * journal, entering while still and returning, the Body pillar offering, Worldheart focus,
 * worldseed attunement in the offhand, the Technique Pavilion and the combat lock on entry. The
 * tests run in @Order sequence and share one booted player, so a later test relies on what an
 * earlier one left, such as test 4 finding only the Body pillar paid by test 3. The helpers
 * cultivation, panel, enter and pavilion navigate screens in a fixed order. home resets dimension,
 * position and combat state between tests and after the class.
 */
package com.altarel.eternalcultivation.innerworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;
import com.altarel.eternalcultivation.client.screen.CultivationScreen;
import com.altarel.eternalcultivation.client.screen.TechniqueLibraryScreen;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;
import standin.HostAdvancements;
import standin.HostBlocks;
import standin.HostMoves;
import standin.HostTooltips;

/** The Inner World panel, entry and return, the Worldheart pillars, worldseed attunement and the Technique Pavilion. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InnerWorldTest {
    static ServerPlayer p() { return Host.serverPlayer(); }
    /**
     * The Inner World journal is an NBT compound attachment; test 3 reads its TerrainRadius to see
     * the island grow.
     */
    static CompoundTag journal() { return Host.attachment(ModAttachments.INNER_WORLD.get()); }
    /**
     * Entry, pillar and combat messages arrive as chat, so the newest line is the one the
     * assertions check.
     */
    static String last() { return Host.chatLines().getLast(); }

    /** F8 reopens the last cultivation page; go on to the status page. */
    static void cultivation() {
        // Closing first makes the F8 press open a fresh page rather than toggle the current
        // screen.
        Host.closeScreen();
        Host.pressKey("F8");
        Host.tick(10); // the inner world page's own request gets its reply; the server drops actions closer than 10 ticks
        // F8 may reopen a page other than the status page; the Technique Library goes back with
        // "Back", and the other pages reach the status page through their "Cultivation" button.
        if (!(Host.screen() instanceof CultivationScreen)) Host.clickButton(Host.screen() instanceof TechniqueLibraryScreen ? "Back" : "Cultivation");
    }

    /**
     * Opens the status page, then the Inner World tab, and waits 10 ticks so the panel's data has
     * arrived before any text is read.
     */
    static void panel() {
        cultivation();
        Host.clickButton("Inner World");
        Host.tick(10);
    }

    static void enter() {
        // A no-op when already inside, so a test can call it whatever state the previous test
        // left.
        if (InnerWorldService.inside(p())) return;
        // Standing on a fixed overworld spot means the entry starts from a known position, and the
        // player does not move during the countdown.
        HostMoves.walkTo(0.5, 65, 0.5);
        panel();
        Host.clickButton("Enter");
        // The entry countdown is 3 seconds, which is 60 ticks; 61 lets the teleport land before
        // the caller checks position.
        Host.tick(61);
    }

    @AfterAll
    static void home() {
        if (InnerWorldService.inside(p())) {
            panel();
            Host.clickButton("Return");
        }
        if (p().level().dimension() != Level.OVERWORLD) HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        while (InnerWorldService.combatTicksRemaining(p()) > 0) Host.tick(20);
        cultivation(); // F8 opens the status page again next time
        Host.closeScreen();
    }

    @Test @Order(1)
    void panelShowsJournal() {
        // Boots the host and calls home, so the shared player starts in the overworld with no
        // combat timer; permission 4 enables the reset and worldheart commands.
        Host.boot();
        home();
        Host.setPermissionLevel(4);
        Host.chat("/cultivation reset");
        Host.chat("/worldheart set 1");
        panel();
        assertInstanceOf(InnerWorldScreen.class, Host.screen());
        String text = Host.screenText();
        assertTrue(text.contains("Lv. 1/33 | Martial Apprentice | Stage 1/9"), text);
        assertTrue(text.contains("+12 HP   +60 Ki   +0 Ki/s"), text);
        assertTrue(text.contains("1 / 3 complete") && text.contains("Done: Body"), text);
    }

    @Test @Order(2)
    void enterWhenStillAndReturn() {
        Host.chat("/worldheart set 0");
        HostMoves.walkTo(0.5, 65, 2.5);
        panel();
        Host.clickButton("Enter");
        assertEquals("Close your eyes... remain still and unharmed for 3 seconds.", last());
        HostMoves.walkTo(1.5, 65, 2.5);
        Host.tick(2);
        assertTrue(last().startsWith("Inner World entry interrupted: you moved"), last());
        panel();
        Host.clickButton("Enter");
        Host.tick(61);
        BlockPos c = InnerWorldService.center(p());
        assertEquals(InnerWorldService.DIMENSION, p().level().dimension());
        // Arrival is three blocks south of the island centre, and the Worldheart block sits two
        // blocks above the centre.
        assertEquals(Vec3.atBottomCenterOf(c.offset(0, 0, 3)), p().position());
        assertTrue(p().level().getBlockState(c.above(2)).is(InnerWorldContent.HEART.get()));
        HostMoves.walkTo(c.getX() + 40.5, 128, c.getZ() + 0.5); // past the island's boundary
        Host.tick(1);
        // Walking past the boundary puts the player back on the arrival point after one tick.
        assertEquals(Vec3.atBottomCenterOf(c.offset(0, 0, 3)), p().position());
        // The block under the arrival point is protected: placing obsidian on it leaves air above
        // it, breaking it fails, and a power-3 explosion leaves it as blue stained glass.
        BlockPos pad = c.offset(0, -1, 3);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(Items.OBSIDIAN));
        Host.useItemOn(pad);
        assertTrue(p().level().getBlockState(pad.above()).isAir());
        assertFalse(HostBlocks.breakBlock(pad));
        HostBlocks.explode(pad.getX() + 0.5, pad.getY(), pad.getZ() + 0.5, 3);
        assertTrue(p().level().getBlockState(pad).is(Blocks.BLUE_STAINED_GLASS));
        home();
        assertEquals(Level.OVERWORLD, p().level().dimension());
        // Return lands on the exact overworld position the successful entry began from, not on the
        // walkTo spot used by home.
        assertEquals(new Vec3(1.5, 65, 2.5), p().position());
    }

    @Test @Order(3)
    void pillarOfferingRaisesWorldheart() {
        Host.chat("/worldheart set 0");
        enter();
        double health = p().getMaxHealth();
        Host.give(new ItemStack(Items.COPPER_INGOT, 8));
        Host.give(new ItemStack(InnerWorldContent.SEEDS.get(0).get()));
        PacketDistributor.sendToServer(new InnerWorldAction(2, 6, 0)); // a stale request: Body's milestone is 3
        Host.tick(1);
        assertEquals(0, InnerWorldService.paid(p()));
        panel();
        Host.clickButton("Body");
        Host.clickButton("Deposit matching items");
        Host.clickButton("Confirm sacrifice");
        assertEquals("Body pillar complete. Choose either remaining pillar. Your next group of stages is now supported.", last());
        // One completed pillar counts as 3 paid, and the max-health gain matches the +12 HP shown
        // on the panel.
        assertEquals(3, InnerWorldService.paid(p()));
        assertEquals(health + 12, p().getMaxHealth());
        assertTrue(Host.screenText().contains("+12 HP"), Host.screenText());
        // After 200 ticks the island terrain has grown to radius 5, so a block 4 from the centre,
        // one below, is grass.
        Host.tick(200);
        assertEquals(5, journal().getInt("TerrainRadius"));
        assertTrue(p().level().getBlockState(InnerWorldService.center(p()).offset(4, -1, 0)).is(Blocks.GRASS_BLOCK));
    }

    @Test @Order(4)
    void worldheartSetGrowsLakeAndUnlocksFocus() {
        enter();
        panel();
        if (!Host.screenText().contains("Body focus")) Host.clickButton("Focus & World");
        assertTrue(Host.screenText().contains("Complete all THREE first-foundation pillars to unlock focus."), Host.screenText());
        Host.chat("/worldheart set 5");
        // Level 5 reads as 15 paid, three per level, as level 1 read as 3 in test 3.
        assertEquals(15, InnerWorldService.paid(p()));
        Host.tick(100);
        // Within 100 ticks a lake forms 16 blocks north of the centre, one block down, and the
        // sanctuary advancement is granted.
        assertTrue(p().level().getBlockState(InnerWorldService.center(p()).offset(0, -1, -16)).is(Blocks.WATER));
        assertTrue(HostAdvancements.done("eternal_cultivation:inner_world/sanctuary"));
        Host.clickButton("Spirit focus");
        Host.clickButton("Choose Spirit focus");
        Host.clickButton("Confirm focus change");
        assertTrue(last().startsWith("Worldheart focus: Spirit."), last());
        Host.clickButton("Body focus");
        Host.clickButton("Choose Body focus");
        // After the Spirit change, Body is chosen twice. The stored choice the test expects is 2,
        // with the message that focus can change again within 60 seconds.
        Host.clickButton("Choose Body focus");
        assertEquals(2, WorldheartSpecialization.choice(p()));
        assertTrue(Host.screenText().contains("Focus can change again in up to 60 seconds."), Host.screenText());
    }

    @Test @Order(5)
    void vesselAttunesInOffhandWhileMeditating() {
        home();
        Host.chat("/cultivation reset");
        Host.chat("/worldheart set 0");
        HostMoves.walkTo(0.5, 65, 0.5);
        Host.hold(InteractionHand.OFF_HAND, new ItemStack(InnerWorldContent.VESSELS.get(0).get()));
        cultivation();
        Host.clickButton("Meditate");
        Host.closeScreen();
        // 300 ticks is 15 seconds of meditation. The attunement seconds must be between 1 and 29,
        // and Ki is full except the 1 Ki the current second costs.
        Host.tick(300);
        int seconds = WorldseedAttunement.seconds(p().getOffhandItem());
        assertTrue(seconds > 0 && seconds < 30, "seconds " + seconds);
        CultivationData data = Host.attachment(ModAttachments.CULTIVATION.get());
        assertEquals(data.maxKi() - 1, data.ki()); // full after regeneration, less the second's 1 Ki
        GuiGraphics tooltip = HostTooltips.hover(InteractionHand.OFF_HAND);
        assertTrue(tooltip.contains("Attunement: " + seconds + " / 30 sec"), tooltip.strings().toString());
        // The tooltip bar grows with attunement and is 158 pixels wide at 30 seconds. With integer
        // division, 10 seconds gives 158 * 10 / 30 = 52 pixels.
        assertTrue(tooltip.boxes().stream().anyMatch(b -> b.color() == 0xFF4A9FC5 && b.x2() - b.x1() == 158 * seconds / 30));
        // 320 more ticks brings the total past 30 seconds, and the vessel turns into the first
        // worldseed with the "ready to offer" tooltip.
        Host.tick(320);
        assertEquals(InnerWorldContent.SEEDS.get(0).get(), p().getOffhandItem().getItem());
        assertTrue(HostTooltips.hover(InteractionHand.OFF_HAND).contains("Attuned — ready to offer"));
    }

    /**
     * Opens the panel, switches to the How it works tab when the Pavilion button is not showing,
     * and pages through arts up to 20 times until the Mountain-Cleaving Saber is shown.
     */
    static void pavilion() {
        panel();
        if (!Host.screenText().contains("Pavilion")) Host.clickButton("How it works");
        Host.clickButton("Pavilion");
        for (int i = 0; i < 20 && !Host.screenText().contains("Mountain-Cleaving Saber"); i++) Host.clickButton("Art >");
    }

    @Test @Order(6)
    void techniquePavilionStylesTravelAndPreview() {
        home();
        Host.chat("/cultivation reset");
        Host.chat("/cultivation realm 4");
        CultivationData data = Host.attachment(ModAttachments.CULTIVATION.get());
        p().setData(ModAttachments.CULTIVATION.get(), data.withPath(CultivationPath.DEMONIC)); // the oath itself is tested at the sect altar
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TECHNIQUE_MANUALS.get(TechniqueDefinition.MOUNTAIN_CLEAVING_SABER).get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        HostMoves.walkTo(0.5, 65, 0.5);
        pavilion();
        Host.clickButton("Original");
        assertTrue(Host.screenText().contains("Style selected: Original."), Host.screenText());
        assertEquals(0, Host.attachment(ModAttachments.ASCENSION.get()).getCompound("Comprehension").getInt("mountain_cleaving_saber"));
        assertTrue(Host.attachment(ModAttachments.ASCENSION.get()).getCompound("Comprehension").contains("mountain_cleaving_saber"));
        Host.clickButton("Focused");
        assertTrue(Host.screenText().contains("Complete the Cinder Memory Court and learn this art.\n< Art"), Host.screenText()); // the status line
        // The pavilion refuses while the player is outside the Inner World, so the test enters and
        // tries again.
        Host.clickButton("Enter pavilion");
        assertTrue(Host.screenText().contains("Enter your Inner World and approach your Worldheart, out of combat."), Host.screenText());
        enter();
        pavilion();
        Host.clickButton("Enter pavilion");
        assertTrue(Host.screenText().contains("Private practice pavilion ready."), Host.screenText());
        BlockPos c = InnerWorldService.center(p());
        // The pavilion is 64 blocks east of the island centre, with the player one block above its
        // chiseled stone brick floor.
        assertEquals(new Vec3(c.getX() + 64.5, c.getY() + 1, c.getZ() + 0.5), p().position());
        assertTrue(p().level().getBlockState(c.offset(64, 0, 0)).is(Blocks.CHISELED_STONE_BRICKS));
        Host.clickButton("Preview");
        assertTrue(Host.actionBar().startsWith("Cosmetic preview released. Base damage"), Host.actionBar());
        // F8 reopens the pavilion page the player was last on, which holds the Return to heart
        // button, landing 2.5 blocks east of the centre.
        Host.pressKey("F8");
        Host.tick(5);
        Host.clickButton("Return to heart");
        assertEquals(new Vec3(c.getX() + 2.5, c.getY() + 1, c.getZ() + 0.5), p().position());
    }

    @Test @Order(7)
    void combatTimerRefusesEntry() {
        home();
        HostMoves.walkTo(0.5, 65, 0.5);
        Host.attack(Host.spawn(EntityType.ZOMBIE, 1.5, 65, 0.5));
        panel();
        Host.clickButton("Enter");
        assertTrue(last().matches("Combat cooldown: \\ds remaining\\. Dealing or receiving damage restarts the 10-second timer\\."), last());
    }
}
