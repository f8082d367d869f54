/*
 * Keeps a four-bit set of recovered memories in the ASCENSION attachment tag. It reports each
 * court completion to the player and, once all four bits are set, teaches the Fourfold Inedia
 * Scripture and keeps the player's food bar full. onCourtCompleted prints the memory and then
 * calls reconcile. reconcile learns and syncs the technique and runs the one-time award and
 * celebration, and every path through it ends in sustain, which both tick handlers also call. The
 * /cultivation_memory command lists all four memories through describe.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class MemoryInheritance {
    public static final TechniqueDefinition ART = TechniqueDefinition.FOURFOLD_INEDIA_SCRIPTURE;
    /**
     * Journal flag that stops the advancement, title and messages from repeating once they have
     * run, unless the technique is learned anew.
     */
    private static final String AWARDED = "InediaInheritanceAwarded";
    /**
     * TITLES, MEMORIES and COLORS are parallel arrays indexed by court kind 0 to 3; any other kind
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {"The Last Ration", "The Ember Within", "The Returning Tide", "The Unbroken Vessel"};
    private static final String[] MEMORIES = {
            "Rain falls over a ruined caravan. The Last Pilgrim gives a child the final handful of grain. Beneath the Qilin's jade light, he feels life moving through bare earth: nourishment need not begin with a harvest.",
            "Years later, the same pilgrim sits before a dying fire. He stops grasping at its flames and listens to the ember within his own chest. The Phoenix teaches him that life must renew its own warmth, not consume everything around it.",
            "On a shore between worlds, he traces a tide through his meridians. What leaves the heart returns to it. The Azure Dragon reveals a closed circulation: draw from the world, nourish the flesh, return without waste.",
            "At the foot of Xuanwu, the old pilgrim builds no throne. He seals the leaks in his inner world. Life, renewal and circulation find their vessel. His bowl remains empty, yet for the first time he is not hungry."
    };
    private static final Vector3f[] COLORS = {
            new Vector3f(.20f, .90f, .65f), new Vector3f(1f, .42f, .12f),
            new Vector3f(.15f, .65f, 1f), new Vector3f(.80f, .67f, .30f)
    };

    private MemoryInheritance() {
    }

    /**
     * Masks the stored int to its low four bits, so bit k means kind k is remembered; for example
     * a stored 0b10110 reads as 0b0110, two memories. A missing key reads as 0.
     */
    public static int memories(ServerPlayer player) {
        return player.getData(ModAttachments.ASCENSION).getInt("Memories") & 0b1111;
    }

    /**
     * The memory text is shown only on a first completion. When that memory completes the set, the
     * per-memory title and bloom are skipped, and only reconcile can show its scripture title.
     */
    public static void onCourtCompleted(ServerPlayer player, int kind, boolean first) {
        if (first) {
            player.sendSystemMessage(Component.literal("Memory recovered: " + TITLES[kind]).withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.literal(MEMORIES[kind]).withStyle(ChatFormatting.AQUA));
            if (Integer.bitCount(memories(player)) < 4) {
                title(player, "Memory Recovered", TITLES[kind]);
                bloom(player, kind);
            }
        }
        reconcile(player);
        // memories(player) == 15 means all four bits are set, the same test reconcile uses.
        player.sendSystemMessage(Component.literal("Last Pilgrim's memories: " + Integer.bitCount(memories(player))
                + "/4. " + (memories(player) == 15
                ? "The Fourfold Inedia Scripture is remembered."
                : "Remember each of the four court types to awaken the Fourfold Inedia Scripture.")
                + " Use /cultivation_memory to reread your discoveries.").withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Returns true only when this call taught the technique; it does nothing before all four
     * memories are set.
     */
    public static boolean reconcile(ServerPlayer player) {
        if (memories(player) != 15) return false;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        boolean learned = !data.knowsTechnique(ART);
        if (learned) {
            // learnTechnique returns new data, which must be stored back and synced to the client
            // or the change is lost or unseen.
            data = data.learnTechnique(ART);
            player.setData(ModAttachments.CULTIVATION, data);
            CultivationActionPayload.sync(player, data);
        }
        CompoundTag journal = player.getData(ModAttachments.ASCENSION);
        // The celebration runs when the flag is absent or the technique was just learned, so a
        // player who loses and relearns the technique sees it again.
        if (!journal.getBoolean(AWARDED) || learned) {
            // A copy is edited and set back rather than changing the attached tag in place.
            CompoundTag updated = journal.copy();
            updated.putBoolean(AWARDED, true);
            player.setData(ModAttachments.ASCENSION, updated);
            AdvancementHolder advancement = player.getServer().getAdvancements()
                    .get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "ascension/fourfold_inedia"));
            // If no advancement with that id is loaded, the award is skipped and the rest still
            // runs.
            if (advancement != null) {
                player.getAdvancements().award(advancement, "completed");
            }
            title(player, "Fourfold Inedia Scripture", "The empty bowl is no longer a burden.");
            for (int i = 0; i < 4; i++) bloom(player, i);
            player.playNotifySound(SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, .6f, 1.2f);
            player.sendSystemMessage(Component.literal("The four memories meet: life kindles, the ember renews, the tide circulates, and the vessel holds. You remember the Last Pilgrim's art, older than either sect.").withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.literal("Fourfold Inedia Scripture learned — permanent full hunger and saturation, no food or Ki upkeep. Passive; no equipped slot. Normal natural regeneration still applies, but this is not damage immunity. See Cultivation > Techniques > Body; golden apples remain edible for their effects.").withStyle(ChatFormatting.GREEN));
        }
        // Runs on every path past the first check, so the food bar is filled in the same tick the
        // technique is learned.
        sustain(player);
        return learned;
    }

    /**
     * Keeps hunger and saturation full for living, non-spectator players
     * who have the passive technique.
     */
    public static void sustain(ServerPlayer player) {
        // Dead or spectating players, and those without the technique as reported by hasTechnique,
        // are left untouched.
        if (!player.isAlive() || player.isSpectator()
                || !player.getData(ModAttachments.CULTIVATION).hasTechnique(ART)) return;
        FoodData food = player.getFoodData();
        // 20 is the vanilla maximum food level; saturation is set to match it, and zero exhaustion
        // leaves nothing to drain either.
        food.setFoodLevel(20);
        food.setSaturation(20f);
        food.setExhaustion(0f);
    }

    /**
     * LOWEST priority runs this after other listeners for the same phase, so their food changes
     * are overwritten.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // reconcile runs only every 20 ticks, so memory bits set elsewhere are picked up within
        // about a second, while sustain runs every tick.
        if (player.isAlive() && !player.isSpectator() && player.tickCount % 20 == 0) reconcile(player);
        sustain(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterTick(PlayerTickEvent.Post event) {
        // Refilling again after the tick undoes any food use during the tick itself.
        if (event.getEntity() instanceof ServerPlayer player) sustain(player);
    }

    public static void describe(ServerPlayer player, int kind) {
        // Tests the kind's bit; for example kind 2 checks mask 0b0100.
        boolean remembered = (memories(player) & (1 << kind)) != 0;
        player.sendSystemMessage(Component.literal((remembered ? "Remembered: " : "Unrecovered: ") + TITLES[kind])
                .withStyle(remembered ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        if (remembered) {
            player.sendSystemMessage(Component.literal(MEMORIES[kind]).withStyle(ChatFormatting.AQUA));
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("cultivation_memory").executes(context -> {
            // Throws a command error when the source is not a player, such as the server console.
            ServerPlayer player = context.getSource().getPlayerOrException();
            player.sendSystemMessage(Component.literal("The Last Pilgrim — " + Integer.bitCount(memories(player)) + "/4 memories").withStyle(ChatFormatting.GOLD));
            for (int i = 0; i < 4; i++) describe(player, i);
            player.sendSystemMessage(Component.literal("Recover all four court types to learn Fourfold Inedia Scripture automatically. Full hunger and saturation, no food or Ki upkeep, either sect. No tradeable manual. The courts remain optional for breakthroughs and Ascension."));
            // Returns 1 as the success count for Brigadier.
            return 1;
        }));
    }

    private static void title(ServerPlayer player, String title, String subtitle) {
        // Timings are in ticks: 10 to fade in, 70 to stay and 20 to fade out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        // The subtitle is sent before the title so it is already set when the title shows.
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitle).withStyle(ChatFormatting.AQUA)));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title).withStyle(ChatFormatting.GOLD)));
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, .6f, 1f);
    }

    private static void bloom(ServerPlayer player, int kind) {
        DustParticleOptions dust = new DustParticleOptions(COLORS[kind], 1.2f);
        for (int step = 0; step < 12; step++) {
            // kind * π/2 starts each kind's spiral a quarter turn apart; 12 steps of 0.4 rad sweep
            // 4.4 rad while rising 0.13 blocks each, from 0.2 to 1.63 above the feet, at radius 1.
            double angle = kind * Math.PI / 2 + step * .4;
            // One particle per point, with zero spread and speed, so each lands exactly on the
            // spiral.
            player.serverLevel().sendParticles(player, dust, false, player.getX() + Math.cos(angle), player.getY() + .2 + step * .13,
                    player.getZ() + Math.sin(angle), 1, 0, 0, 0, 0);
        }
    }
}
