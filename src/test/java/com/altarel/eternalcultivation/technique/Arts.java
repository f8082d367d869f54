package com.altarel.eternalcultivation.technique;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import standin.Host;
import standin.HostArts;
import standin.HostMoves;

/** Shared steps of the technique tests. */
public final class Arts {
    private Arts() {}

    public static CultivationData data() {
        return Host.attachment(ModAttachments.CULTIVATION.get());
    }

    /**
     * A clean start (also run after each test): screens closed, hands, armour and curios emptied, zombies gone,
     * cultivation reset, a relog (the client forgets its menu pages), standing at the spawn facing south.
     */
    public static void reset() {
        Host.boot();
        closeScreens();
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HostArts.wear(EquipmentSlot.CHEST, ItemStack.EMPTY);
        HostArts.takeOffCurios();
        for (Entity entity : Host.level().getAllEntities()) if (entity instanceof Zombie) entity.discard();
        Host.chat("/cultivation reset");
        Host.logout();
        Host.tick(1);
        Host.login();
        if (Host.level() != Host.level(Level.OVERWORLD)) HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        HostMoves.walkTo(0.5, 65, 0.5);
        HostMoves.look(0, 0);
        Host.tick(1);
    }

    /** A clean start at realm {@code realm}, then every art learned from the Creative Cultivation Book (read in creative mode). */
    public static void learnAll(int realm) {
        reset();
        Host.chat("/cultivation realm " + realm);
        Host.serverPlayer().setGameMode(GameType.CREATIVE);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CREATIVE_CULTIVATION_BOOK.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        Host.serverPlayer().setGameMode(GameType.SURVIVAL);
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** F8: the cultivation menu (its status page after a relog). */
    public static void openMenu() {
        closeScreens();
        Host.pressKey("F8");
        Host.tick(1);
    }

    /** Opens Techniques from the cultivation menu on this category. */
    public static void library(String category) {
        openMenu();
        Host.clickButton("Techniques");
        Host.clickButton(category);
    }

    /** Waits for the first tick of a second, so the next few ticks see no once-a-second Ki regeneration. */
    public static void startOfSecond() {
        while (Host.serverPlayer().tickCount % 20 != 1) Host.tick(1);
    }

    public static void closeScreens() {
        while (Host.screen() != null) Host.closeScreen();
    }
}
