/*
 * Walks one player through the Source economy in a single test. It places a treasury that refuses
 * a second player, deposits and withdraws stones, buys a realm-gated casket and opens it, and
 * plants Source Lotuses in the inner world for daily income. Every balance is checked against
 * start, the treasury's balance before the first deposit, so stones left from earlier runs do not
 * matter. stones formats a value the way the screens do, so the checks match the screen text.
 */
package com.altarel.eternalcultivation.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.SourceExchangeScreen;
import com.altarel.eternalcultivation.client.SourceTreasuryScreen;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMenus;
import standin.HostMoves;

/** The owner's treasury (deposit, withdraw 1 and 64), the realm-gated exchange, a casket, and lotus income. */
class SourceTreasuryTest {
    @Test
    void treasuryExchangeCasketAndLotuses() {
        Host.boot();
        Host.closeScreen();
        // The test starts at the overworld spawn at realm 0, so the realm-1 casket can be refused
        // first.
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        Host.chat("/cultivation realm 0");
        ServerPlayer player = Host.serverPlayer();
        Item green = SourceContent.STONES.get(0).get(), casket = SourceCaskets.ITEMS.get(0).get();
        player.getInventory().clearContent();
        BlockPos pos = new BlockPos(3, 65, -3);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(SourceContent.TREASURY_ITEM.get()));
        // Using the treasury item on the block below pos puts the treasury at pos.
        Host.useItemOn(pos.below());
        // A second player joins and uses the treasury. The owner check refuses them with an
        // action-bar message, and the rival is removed afterwards.
        ServerPlayer rival = HostMenus.joinOther("Rival");
        HostMenus.useBlockAs(rival, pos);
        assertEquals("This treasury belongs to another cultivator.", rival.getActionBarMessages().getLast().getString());
        Host.server().getPlayerList().remove(rival);

        int start = SourceEconomy.balance(player);
        Host.give(new ItemStack(green, 80));
        Host.useBlock(pos);
        assertInstanceOf(SourceTreasuryScreen.class, Host.screen());
        Host.clickButton("Deposit stones");
        assertTrue(Host.screenText().contains("Balance: " + stones(start + 80)));
        // A plain click on − withdraws 1 and a shift-click withdraws 64. That leaves 80 - 1 - 64 =
        // 15 in the treasury and returns 1 + 64 = 65 green.
        Host.clickButton("−");
        HostMenus.shiftClickButton("−");
        assertTrue(Host.screenText().contains("Balance: " + stones(start + 15)));
        assertEquals(65, player.getInventory().countItem(green));
        // Depositing again puts the 65 green back, so the balance is start + 80 before shopping.
        Host.clickButton("Deposit stones");

        Host.clickButton("Open shop");
        assertInstanceOf(SourceExchangeScreen.class, Host.screen());
        assertTrue(Host.screenText().contains("\n1 × Verdant Disciple Casket\n" + CultivationRealm.byIndex(1).displayName()));
        // The first Buy at realm 0 gives no casket. After realm 1 and one tick, the same Buy
        // leaves start + 44, so the casket cost 80 - 44 = 36.
        Host.clickButton("Buy");
        assertEquals(0, player.getInventory().countItem(casket), "refused below its realm");
        Host.chat("/cultivation realm 1");
        Host.tick(1);
        Host.clickButton("Buy");
        assertTrue(Host.screenText().contains("Treasury: " + stones(start + 44)));
        assertEquals(1, player.getInventory().countItem(casket));
        Host.closeScreen();
        // The inventory is cleared before the casket is opened, so any reward found afterwards
        // came from it. At least one first-tier reward must be present in exactly its listed
        // count.
        player.getInventory().clearContent();
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(casket));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(Host.actionBar().startsWith("Casket: "));
        assertTrue(SourceCaskets.effective(SourceCaskets.TIERS.get(0)).rewards().stream()
                .anyMatch(r -> player.getInventory().countItem(r.stack().getItem()) == r.count()));

        Host.tick(200);
        Host.pressKey("F8");
        Host.clickButton("Inner World");
        Host.tick(10);
        // Enters the inner world through the F8 menu, and the 70 ticks let the entry finish before
        // the check.
        Host.clickButton("Enter");
        Host.tick(70);
        assertTrue(InnerWorldService.inside(player));
        BlockPos floor = InnerWorldService.center(player).offset(-3, -1, -2);
        // Six lotus plants are tried on six floor blocks running east. The sixth is refused
        // because at most five may stand.
        for (int i = 0; i < 6; i++) {
            Host.hold(InteractionHand.MAIN_HAND, new ItemStack(SourceContent.PLANT_ITEMS.get(0).get()));
            Host.useItemOn(floor.east(i));
        }
        assertEquals("Maximum five Source Lotuses total. Retrieve one before adding another.", Host.actionBar());
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Using a planted lotus with an empty hand shows its rate and the current treasury.
        Host.useBlock(floor.above());
        String before = "Source Lotus: 1 green / day. Your treasury: " + (start + 44);
        assertTrue(Host.actionBar().startsWith(before));
        // After one SourceLedger.DAY of ticks the treasury goes from start + 44 to start + 49:
        // five lotuses at 1 green a day each. The trailing space in the next check stops a longer
        // number with the same leading digits from matching.
        Host.tick(SourceLedger.DAY);
        Host.useBlock(floor.above());
        assertTrue(Host.actionBar().startsWith("Source Lotus: 1 green / day. Your treasury: " + (start + 49) + " "));
        // Returns to the overworld and switches the menu back to its Cultivation page before
        // closing it.
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        Host.pressKey("F8");
        Host.tick(5);
        Host.clickButton("Cultivation");
        Host.closeScreen();
    }

    /** A balance as the screens write it, e.g. 80 -> "8B 8G". */
    private static String stones(int value) {
        return SourceStoneText.format(value, true).getString();
    }
}
