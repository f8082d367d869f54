/*
 * Runs sect NPC conversations on the server. act receives a page request from the client and
 * validates it. It then either redraws the page through open or performs the page's service. open
 * builds the body text, action label and enabled flag, then sends them as a SectNpcPayload. While
 * a service runs, message collects text in the thread's FEEDBACK list instead of sending it to
 * chat, and act appends that text to the reopened page.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.progression.SectActivities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SectNpcService {
    // While an NPC action runs, messages are collected here and shown on the NPC screen instead of chat.
    private static final ThreadLocal<List<String>> FEEDBACK = new ThreadLocal<>();

    private SectNpcService() {
    }

    /**
     * With no list set for this thread, meaning outside act's service step, the text goes to chat
     * as a system message.
     */
    public static void message(ServerPlayer p, String text) {
        List<String> list = FEEDBACK.get();
        if (list != null)
            list.add(text);
        else
            p.sendSystemMessage(Component.literal(text));
    }

    /**
     * 64.0 is a squared distance, so the reach is 8 blocks. Both open and act call this, so a
     * request from a player who walked away, died, changed dimension or lost sight does nothing.
     */
    public static boolean nearby(ServerPlayer p, SectCultivator npc) {
        return p.isAlive() && !p.isSpectator() && npc.isAlive() && p.level() == npc.level()
                && p.distanceToSqr(npc) <= 64.0 && p.hasLineOfSight(npc);
    }

    public static void open(ServerPlayer player, SectCultivator npc, int page, String feedback) {
        // Valid pages are 0 to 4: introduction, sparring, formation, alchemy commission and
        // covenants. Page 4 is allowed only for a master. Invalid requests are dropped with no
        // reply packet.
        if (!nearby(player, npc) || page < 0 || page > 4 || (page == 4 && !npc.isMaster()))
            return;
        npc.converseWith(player);
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Membership means only that the player's pledged path equals the NPC's path.
        boolean member = data.path() == npc.path();
        String body = switch (page) {
            case 0 -> (npc.path() == CultivationPath.DEMONIC
                    ? "The Crimson Eclipse values resolve under pressure. Our instructors will test your arts; our alchemists need supplies for the sect."
                    : "The Azure Cloud values a steady hand and a clear mind. Practise your arts in the courtyard, or supply the infirmary through an alchemy commission.")
                    + "\n\n" + rankGreeting(npc) + "\n\n"
                    + "Choose a service on the left. Merit is shared with your sect altar's manual shop. Training gives 20 merit; commissions give 12. Each service rests for five in-world minutes after a reward.\n\n"
                    + (npc.isMaster()
                            ? "I lead this sect. Open Guardian Covenants to accept hunts and submit your trophies. Your existing hunt progress is preserved."
                            : "Speak to the Sect Leader in the main hall for the Four Guardian Covenants.")
                    + "\n\nPledge your path at this sect's altar before using its services. No daily logins or new currency are required.";
            case 1 -> "COURTYARD SPARRING\n\nDefeat a reflection with your cultivation attacks. It uses your learned arts and defences. Equip an active art and refill your Ki first.\n\n"
                    + (npc.path() == CultivationPath.DEMONIC
                            ? "Crimson pressure: win within 90 seconds. Three marked hits end practice."
                            : "Azure precision: win within two minutes with no more than one marked hit to earn merit. Three marked hits end practice.")
                    + "\n\nStart takes you to a clear sect courtyard automatically. You do not need to move the disciples. No pill is spent. Marked practice hits do not damage your health; outside hazards remain dangerous.\n\nThe ward prevents flight and leaving the ring. /cultivation_trial cancel ends the exercise. Reward: 20 merit.";
            case 2 -> "FORMATION COURTYARD\n\n" + CultivationTrials.formationInstructions()
                    + "\n\nStart takes you to the courtyard. Activate the formation near the centre, then reach each of the four gold circles and cast an equipped combat art. Dodge the orange warnings.\n\n"
                    + (npc.path() == CultivationPath.DEMONIC
                            ? "Finish within 90 seconds; three marked hits end practice."
                            : "Finish within two minutes with at most one marked hit for merit; three hits end practice.")
                    + "\n\nNo pill is spent. Reward: 20 merit. The ward prevents flight and escape until the exercise ends.";
            case 3 -> {
                var order = SectActivities.commission(player, npc.path());
                yield "ALCHEMY COMMISSION\n\n" + order.name() + "\n\nDeliver " + order.firstCount() + " "
                        + order.first().getDescription().getString() + " and "
                        + order.secondCount() + " "
                        + order.second().getDescription().getString()
                        + ".\n\nKeep both ingredients in your main inventory. Submit "
                        + "consumes them and awards 12 merit. Incomplete deliveries "
                        + "consume nothing. The next order appears after completion; "
                        + "rewards have a five-minute in-world cooldown.\n\nWe accept "
                        + "cultivation herbs and roots, not ordinary food or potion "
                        + "ingredients. Orders request rarer herbs from Martial Lord "
                        + "onward. Use JEI to check how each ingredient is obtained.";
            }
            default -> "THE FOUR GUARDIAN COVENANTS\n\nI am this sect's leader. Our journey follows the Qilin, Phoenix, Azure Dragon and Xuanwu.\n\nOpen the covenant journal to review realm requirements, accept a hunt or submit a trophy. Existing contracts and earned imprints are preserved. Join this sect at its altar before accepting its hunts.";
        };
        // Page 0 never has an enabled action. Other pages start enabled for members only, and the
        // cooldown and encounter checks below can still disable them.
        boolean enabled = member && page > 0;
        if (page >= 1 && page <= 3) {
            CompoundTag ascension = player.getData(ModAttachments.ASCENSION);
            // Each service has its own ready time in the ASCENSION tag under key SectServiceReady
            // plus page-1, so page 3 reads SectServiceReady2. Remaining ticks are that time minus
            // overworld game time, floored at 0.
            long ready = Math.max(0L, ascension.getLong("SectServiceReady" + (page - 1)) - player.server.overworld().getGameTime());
            // Ticks become seconds, rounding up: 21 ticks gives (21+19)/20 = 2 seconds, and 20
            // ticks gives 1.
            if (ready > 0L) { body += "\n\nAvailable in " + ((ready + 19L) / 20L) + " seconds. Use Refresh to update."; enabled = false; }
            // A running trial or a locked guardian arena disables sparring, formation and alchemy
            // alike.
            if (CultivationTrials.active(player) || GuardianArena.locked(player)) {
                body += "\n\nFinish your current encounter first."; enabled = false;
            }
        }
        if (!member) body += "\n\nThis service requires the " + npc.path().displayName + " oath.";
        // Feedback from act always comes last, after the cooldown, encounter and oath notices.
        if (!feedback.isBlank()) body += "\n\n" + feedback;
        String action = page == 1 ? "Start sparring in courtyard"
                : page == 2 ? "Start formation practice"
                        : page == 3 ? "Submit ingredients - 12 merit"
                                : page == 4 ? "Open guardian covenants" : "Choose a service";
        // Merit comes from the SECT attachment, which the altar shop also reads, not from the
        // cultivation data.
        PacketDistributor.sendToPlayer(player, new SectNpcPayload(npc.getUUID(), npc.path().ordinal(), npc.isMaster(),
                page, player.getData(ModAttachments.SECT).merit(), npc.getName().getString(), body, action, enabled));
    }

    public static void act(ServerPlayer player, UUID id, int page, boolean activate) {
        // Looks up the NPC by UUID in the player's current server level. An unknown id or a
        // non-NPC entity ends the request silently.
        if (page < 0 || page > 4 || !(player.serverLevel().getEntity(id) instanceof SectCultivator npc)
                || !nearby(player, npc) || (page == 4 && !npc.isMaster()))
            return;
        if (!activate) {
            // A request without activate just redraws the page with no feedback.
            open(player, npc, page, "");
            return;
        }
        if (page == 4) {
            // The covenant page hands off fully to QilinHuntService, and no NPC page is sent from
            // here.
            QilinHuntService.open(player, npc);
            return;
        }
        // The introduction has no action, so activating it does nothing, not even a redraw.
        if (page == 0)
            return;
        List<String> feedback = new ArrayList<>();
        boolean started = false;
        FEEDBACK.set(feedback);
        // Page 3 always runs an alchemy submission. Pages 1 and 2 try a courtyard only after the
        // membership and cooldown checks for service index page-1 pass. started can become true
        // only from SectCourtyards.start.
        try {
            if (page == 3)
                SectActivities.alchemy(player, npc.path(), true);
            else if (SectActivities.member(player, npc.path()) && SectActivities.ready(player, page - 1))
                started = SectCourtyards.start(player, npc, page - 1);
        } finally {
            // Clearing in finally keeps an exception from leaving FEEDBACK set, which would divert
            // later messages on this thread away from chat.
            FEEDBACK.remove();
        }
        // A started exercise gets the page -1 payload with empty texts instead of a page. Every
        // other outcome, including a refused start, redraws the page with the collected messages
        // joined by blank lines.
        if (started) {
            PacketDistributor.sendToPlayer(player, new SectNpcPayload(id, npc.path().ordinal(), npc.isMaster(),
                    -1, 0, "", "", "", false));
        } else {
            open(player, npc, page, String.join("\n\n", feedback));
        }
    }

    /**
     * LEADER and any role outside OUTER to VENERABLE fall through to the default line.
     */
    private static String rankGreeting(SectCultivator npc) {
        return switch (npc.role()) {
            case SectCultivator.OUTER -> "I am an outer disciple. Our first duty is to strengthen our foundations and gather herbs for the sect.";
            case SectCultivator.INSTRUCTOR -> "I oversee courtyard training. Bring a usable combat art and enough Ki; I will arrange your practice.";
            case SectCultivator.ALCHEMIST -> "I prepare the sect's medicines. The alchemy ledger lists the roots and herbs needed for my next batch.";
            case SectCultivator.INNER -> "As an inner disciple, I train our combat arts and help newer disciples prepare for the courtyard.";
            case SectCultivator.ELDER -> "I serve as a sect elder. Prepare your arts before practice; a steady formation matters as much as a powerful strike.";
            case SectCultivator.VENERABLE -> "I am a venerable of this sect. Cultivation is measured in patient practice, not a single victory. The leader oversees our guardian covenants.";
            default -> "The elders and venerables guide this sect; its guardian covenants remain my responsibility.";
        };
    }
}
