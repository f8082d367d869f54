/*
 * Runs the server side of personal cultivation trials: each entry point checks its own
 * requirements and then passes to one shared begin routine, which records a Trial in the ACTIVE
 * map under the player's UUID. The server tick handler advances every active Trial according to
 * its Pattern. It draws warning rings, strikes marked spots, runs ground-waves, or hands control
 * to MeridianReforging, and it calls phaseComplete when a stage is cleared. complete writes
 * breakthroughs and progress bits into a copy of the ASCENSION tag, while cancel and end tear down
 * the boss bar, the reflection and the arena. Death, logout, dimension travel and server stop all
 * go through cancel or end, so a trial never outlives its player's session.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.effect.FormationFields;
import com.altarel.eternalcultivation.effect.MeditationEffects;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.item.BreakthroughPillItem;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.MeditationAnimationPayload;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.GuardianHuntService;
import com.altarel.eternalcultivation.sect.QilinHuntService;
import com.altarel.eternalcultivation.sect.SectNpcService;
import com.altarel.eternalcultivation.technique.FormationKind;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class CultivationTrials {
    /**
     * The order of the constants matters: beginMemory picks values()[memory], so LIGHTNING, ECHO,
     * CHANNEL and WARD are memory courts 0 to 3. Reordering the constants would change which court
     * each memory runs.
     */
    public enum Pattern {
        LIGHTNING,
        ECHO,
        CHANNEL,
        WARD,
        CONVERGENCE,
        REFORGING
    }

    /**
     * Mutable state for one attempt. It is only built inside begin and is removed from ACTIVE by
     * end. phaseStart is reset at each convergence round, so every age-based timer restarts per
     * round.
     */
    public static final class Trial {
        public final ServerPlayer player;
        public final ServerLevel level;
        public final Vec3 center;
        /**
         * realm is the pill's target realm index for breakthroughs and 0 otherwise. memory is 0 to
         * 3 for memory courts and -1 otherwise.
         */
        public final int realm, memory;
        /**
         * rematch is set only for an ascension rite by a player who has already ascended. It
         * shortens the lightning cycle from 60/40 ticks to 50/30 ticks.
         */
        public final boolean finale, rematch;
        final ServerBossEvent bar;
        public Pattern pattern;
        public long phaseStart;
        /**
         * phase indexes COVENANTS during CONVERGENCE and must stay within 0 to 2. mistakes counts
         * practice hits toward the limit of three. charges counts charged nodes from 0 to 4.
         */
        public int phase, mistakes, hits, charges;
        /**
         * Starts at -100 so that the first cast always clears onCast's 30-tick cooldown, because
         * the game time minus -100 is at least 100.
         */
        long lastCharge = -100L;
        /**
         * mark is the player position locked at tick 1 of each lightning interval. It is cleared
         * after the strike and when a convergence round changes, so a stale mark is never struck.
         */
        Vec3 mark, rayStart, rayEnd;
        public MeridianReflection echo;
        /**
         * -1 means the trial is not a sect activity. 0 runs ECHO and 1 runs WARD.
         */
        public int sectActivity = -1;
        public CultivationPath practicePath;
        /**
         * Memory courts and sect activities are practice, where hazard counts a mistake instead of
         * dealing damage.
         */
        public boolean practice() {
            return memory >= 0 || sectActivity >= 0;
        }
        public final MeridianReforging.State reforging = new MeridianReforging.State();
        Vec3 safePosition;
        /**
         * Stores the index of the 120-tick wave cycle that last hit the player, so each
         * ground-wave hits at most once. -1 means no wave has hit yet.
         */
        long lastWaveHit = -1L;

        Trial(ServerPlayer player, Vec3 center, int realm, int memory, boolean finale, boolean rematch, Pattern pattern) {
            this.player = player;
            level = player.serverLevel();
            this.center = center;
            // Records where the player stood when the trial began.
            safePosition = player.position();
            this.realm = realm;
            this.memory = memory;
            this.finale = finale;
            this.rematch = rematch;
            this.pattern = pattern;
            // Uses the same level clock that tick reads, so the age starts at 0 on the tick the
            // trial is created.
            phaseStart = level.getGameTime();
            // The bar is shown only to this player. tick rewrites its name every 5 ticks and its
            // progress every tick.
            bar = new ServerBossEvent(
                    Component.literal("Cultivation trial"),
                    BossEvent.BossBarColor.BLUE,
                    BossEvent.BossBarOverlay.PROGRESS
            );
            bar.addPlayer(player);
        }
    }

    /**
     * Holds at most one trial per player. begin refuses while an entry exists, and end is the only
     * place that removes one.
     */
    private static final Map<UUID, Trial> ACTIVE = new HashMap<>();
    /**
     * Overworld game time before which begin refuses a new attempt. cancel sets it, and tick drops
     * expired entries.
     */
    private static final Map<UUID, Long> RETRY = new HashMap<>();
    private static final DustParticleOptions TEAL = dust(0.12F, 0.9F, 0.72F);
    private static final DustParticleOptions WARNING = dust(1.0F, 0.35F, 0.12F);
    private static final DustParticleOptions GOLD = dust(1.0F, 0.8F, 0.2F);

    /**
     * Indexed by Trial.phase during CONVERGENCE for the round name, so it must hold one entry per
     * round.
     */
    private static final String[] COVENANTS = {
            "Round 1: Stormborn Shadow",
            "Round 2: Sundering Earth",
            "Round 3: Heaven and Earth"
    };

    private CultivationTrials() {
    }

    /**
     * Only these targets are accepted by beginPill, which maps 4 to LIGHTNING, 7 to REFORGING and
     * 10 to CONVERGENCE.
     */
    public static boolean majorRealm(int target) {
        return target == 4 || target == 7 || target == 10;
    }
    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }
    public static Trial current(ServerPlayer player) {
        return ACTIVE.get(player.getUUID());
    }
    /**
     * Reads the Ascended flag that complete sets after the first finale. The aura, the title and
     * the cosmetic toggles depend on it.
     */
    public static boolean ascended(ServerPlayer player) {
        return player.getData(ModAttachments.ASCENSION).getBoolean("Ascended");
    }
    /**
     * True only when the Qilin hunt and every GuardianKind hunt have reached stage 3.
     */
    public static boolean allCovenants(ServerPlayer player) {
        return QilinHuntService.stage(player) == 3 && Arrays.stream(GuardianKind.values()).allMatch(kind -> GuardianHuntService.stage(player, kind) == 3);
    }

    /**
     * For example, target 7 with canBreakThroughTo true starts REFORGING at the player's own feet
     * with memory -1. Any target other than 4, 7 or 10 returns false before any check or message.
     */
    public static boolean beginPill(ServerPlayer player, int targetRealmIndex) {
        if (!majorRealm(targetRealmIndex)
                || !player.getData(ModAttachments.CULTIVATION).canBreakThroughTo(targetRealmIndex)) {
            return false;
        }
        Pattern pattern = targetRealmIndex == 4 ? Pattern.LIGHTNING : targetRealmIndex == 7 ? Pattern.REFORGING : Pattern.CONVERGENCE;
        return begin(player, player.position(), targetRealmIndex, -1, false, false, pattern);
    }

    /**
     * Memory 0 runs LIGHTNING and memory 3 runs WARD. realm stays 0, so no pill is searched for or
     * spent.
     */
    public static boolean beginMemory(ServerPlayer player, Vec3 center, int memory) {
        if (memory < 0 || memory > 3) {
            return false;
        }
        Pattern pattern = Pattern.values()[memory];
        return begin(player, center, 0, memory, false, false, pattern);
    }

    /**
     * rematch is derived from the Ascended flag, so a repeat run uses faster lightning and awards
     * no rewards again.
     */
    public static boolean beginAscension(ServerPlayer player, Vec3 center) {
        if (player.getData(ModAttachments.CULTIVATION).realmIndex() < 10 || !allCovenants(player)) {
            tell(player, "Reach Martial God and finish all four guardian contracts: return each trophy to its sect master and claim the reward.");
            return false;
        }
        return begin(player, center, 0, -1, true, ascended(player), Pattern.CONVERGENCE);
    }

    /**
     * Activity 0 is ECHO and activity 1 is WARD. The path is stored on the trial so tick can
     * cancel if the player's path changes mid-run.
     */
    public static boolean beginSect(ServerPlayer player, Vec3 center, CultivationPath path, int activity) {
        if (activity < 0 || activity > 1 || !SectActivities.member(player, path) || !SectActivities.ready(player, activity)) {
            return false;
        }
        return begin(player, center, 0, -1, false, false, activity == 0 ? Pattern.ECHO : Pattern.WARD, path, activity);
    }

    private static boolean begin(ServerPlayer player, Vec3 center, int realm, int memory, boolean finale, boolean rematch, Pattern pattern) {
        return begin(player, center, realm, memory, finale, rematch, pattern, null, -1);
    }
    /**
     * The checks run from cheapest to most costly, and none of them changes any state. Only after
     * every check passes is the trial registered, the player stopped from meditating, and the pill
     * spent.
     */
    private static boolean begin(ServerPlayer player, Vec3 center, int realm, int memory, boolean finale, boolean rematch, Pattern pattern, CultivationPath practicePath, int sectActivity) {
        if (!player.isAlive() || player.isSpectator() || active(player) || GuardianArena.locked(player)) {
            tell(player, "Finish your current trial or guardian encounter first.");
            return false;
        }
        // Compared against the overworld clock, because cancel stores the cooldown on that clock
        // too, whatever dimension the player is in.
        if (RETRY.getOrDefault(player.getUUID(), 0L) > player.getServer().overworld().getGameTime()) {
            tell(player, "Rest briefly before trying again (20 seconds after cancellation).");
            return false;
        }
        // 2500 is 50 squared, so any active trial in the same level whose center is closer than 50
        // blocks blocks this one.
        if (ACTIVE.values().stream().anyMatch(trial -> trial.level == player.level() && trial.center.distanceToSqr(center) < 2500D)) {
            tell(player, "Another personal trial is nearby. Leave 50 blocks between training grounds.");
            return false;
        }
        if (!clearGround(player, center)) {
            tell(player, "Prepare a clear, flat training circle: 12-block radius, solid dry floor and 3 blocks of headroom. A dais/stele must be flush with the floor.");
            return false;
        }
        // WARD needs at least one FormationKind whose technique is learned and whose required
        // realm the player has reached.
        if (pattern == Pattern.WARD && Arrays.stream(FormationKind.values()).noneMatch(kind -> player.getData(ModAttachments.CULTIVATION).hasTechnique(kind.technique) && player.getData(ModAttachments.CULTIVATION).realmIndex() >= kind.technique.requiredRealm().index())) {
            tell(player, formationInstructions());
            return false;
        }
        // LIGHTNING and REFORGING need no art. Every other pattern needs a usable art from
        // MeridianReflection.availableArts.
        if (pattern != Pattern.LIGHTNING && pattern != Pattern.REFORGING && MeridianReflection.availableArts(player).isEmpty()) {
            tell(player, "Learn an active fist, palm or weapon art that your realm and path can use. Equip one in the cultivation menu and bring enough Ki.");
            return false;
        }
        // Searches the main inventory and the offhand for a pill whose target equals realm. When
        // realm is 0 the search still runs, but its result is ignored.
        ItemStack pill = Stream.concat(player.getInventory().items.stream(), player.getInventory().offhand.stream())
                .filter(stack -> stack.getItem() instanceof BreakthroughPillItem item && item.targetRealmIndex() == realm && !stack.isEmpty())
                .findFirst().orElse(ItemStack.EMPTY);
        if (realm > 0 && pill.isEmpty()) {
            tell(player, "Keep the matching breakthrough pill in your inventory.");
            return false;
        }
        // The trial is registered before announce, because announce may call cancel, and cancel
        // needs the ACTIVE entry in order to clean up.
        Trial trial = new Trial(player, center, realm, memory, finale, rematch, pattern);
        ACTIVE.put(player.getUUID(), trial);
        trial.practicePath = practicePath;
        trial.sectActivity = sectActivity;

        // Stops meditation, stores the result, and syncs both the data and the animation state, so
        // the client does not keep showing the meditation pose.
        var data = player.getData(ModAttachments.CULTIVATION).stopMeditating();
        player.setData(ModAttachments.CULTIVATION, data);
        CultivationActionPayload.sync(player, data);
        MeditationAnimationPayload.broadcast(player, false);

        announce(trial);
        // Becomes false if announce cancelled because the reflection could not be created or
        // spawned. Returning here skips the pill shrink, although cancel has already set the retry
        // cooldown.
        if (!active(player)) {
            return false;
        }
        // Creative-mode players (instabuild) keep their pill.
        if (realm > 0 && !player.getAbilities().instabuild) {
            pill.shrink(1);
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
        if (realm > 0) {
            player.sendSystemMessage(Component.literal("One breakthrough pill is spent for this attempt. Failure, death, cancellation or logout does NOT refund it. Your realm and cultivation are preserved on failure.").withStyle(ChatFormatting.RED));
        } else {
            tell(player, trial.practice() ? "Optional practice: no pill needed. Three marked hits end practice without damaging you. Outside hazards remain dangerous." : "Ascension combat deals real damage. No pill or crafting ingredients are spent on entry.");
        }
        if (sectActivity >= 0) {
            tell(player, practicePath == CultivationPath.ORTHODOX ? "Azure precision: finish with at most one marked hit to earn merit. Counterattack after a guard and keep your formation steady." : "Crimson pressure: finish within 90 seconds to earn merit. Alternate your cultivation attacks to build Fervor.");
        }
        tell(player, "The bright teal ward prevents flight and escape; trying either does not fail the trial. /cultivation_trial cancel concedes the attempt.");
        // Enforces and shows the arena at once, so the boundary exists before the first tick.
        TrialArena.enforce(trial);
        TrialArena.show(trial, 60);
        return true;
    }

    /**
     * The player must stand on dry ground, within 0.6 blocks of the center's height and within 13
     * blocks of it (169 is 13 squared).
     */
    public static boolean clearGround(ServerPlayer player, Vec3 center) {
        ServerLevel level = player.serverLevel();
        if (!player.onGround() || player.isInWaterOrBubble() || Math.abs(player.getY() - center.y) > 0.6D || player.distanceToSqr(center) > 169D) {
            return false;
        }
        return clearCourt(level, center);
    }

    /**
     * Checks a disc of radius 12 around the origin. Each column needs a floor whose top face is
     * sturdy and holds no fluid, plus three blocks of non-colliding, fluid-free space above it.
     * The chunk check covers ±13 so that every lookup below lands in loaded chunks. For example,
     * dx 8 and dz 9 give 145, which is over 144, so that column is skipped.
     */
    public static boolean clearCourt(ServerLevel level, Vec3 center) {
        BlockPos origin = BlockPos.containing(center);
        if (!level.hasChunksAt(origin.offset(-13, -1, -13), origin.offset(13, 3, 13))) {
            return false;
        }
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                if (dx * dx + dz * dz > 144) {
                    continue;
                }
                BlockPos floor = origin.offset(dx, 0, dz);
                if (!level.getBlockState(floor.below()).isFaceSturdy(level, floor.below(), Direction.UP)
                        || !level.getFluidState(floor.below()).isEmpty()) {
                    return false;
                }
                for (int height = 0; height < 3; height++) {
                    if (!level.getBlockState(floor.above(height)).getCollisionShape(level, floor.above(height)).isEmpty()
                            || !level.getFluidState(floor.above(height)).isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void announce(Trial trial) {
        // CONVERGENCE reads trial.phase, which is why phaseComplete calls announce again for each
        // new round.
        String message = switch (trial.pattern) {
            case LIGHTNING -> "Heavenly Lightning: survive six strikes. An orange circle locks onto your position; move outside it before lightning lands two seconds later. " + (trial.memory >= 0 ? "In this court, a marked hit counts as a practice mistake instead of dealing damage." : "The bolt deals heavy damage. Bring healing and keep moving.");
            case ECHO -> "Inner Demon: defeat your double with cultivation attacks. It moves, casts every usable combat art you have learned, and copies learned defenses. Orange marks show where its next attack will land; attack it whenever you can.";
            case CHANNEL -> "Tidal Convergence: move into each gold node and cast a cultivation technique to channel Ki. Four nodes.";
            case WARD -> "Formation Practice: " + formationInstructions() + " Stand at the central stele to activate it, then walk to each of four gold circles and cast an equipped fist, palm or weapon art. Avoid the orange lightning marks.";
            case CONVERGENCE -> COVENANTS[trial.phase] + ": defeat the inner demon with cultivation attacks. " + (trial.phase == 0 ? "Leave orange lightning circles before they strike." : trial.phase == 1 ? "Jump over expanding gold ground-waves; watch the center for the warning pulse." : "Lightning and jumpable ground-waves overlap. Keep moving and choose openings to attack.") + " Three rounds, two minutes per round. No formation is required.";
            case REFORGING -> "Meridian Tempering: survive 30 seconds of internal Qi damage, once every second. Moving or jumping cannot avoid it. Use golden apples, regeneration and other healing to stay alive. Absorption and defensive abilities help too. Watch the live countdown; surviving the final pulse completes the breakthrough. No attacks, seals, formation or Ki payment required.";
        };
        // Sect activities skip this text because begin sends them their own path-specific
        // instructions.
        if (trial.sectActivity < 0) {
            tell(trial.player, message);
        }
        trial.level.playSound(null, BlockPos.containing(trial.center), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6F, 1.2F);
        if (trial.pattern == Pattern.REFORGING) {
            // REFORGING sets up its own state and display here, before the first tick reaches
            // MeridianReforging.tick.
            MeridianReforging.prepare(trial);
            MeridianReforging.show(trial, 0L, 15);
        }
        // Each round of ECHO or CONVERGENCE gets a fresh reflection, 6 blocks along +x from the
        // center and bound to the player. On failure, cancel ends the trial, and begin sees it as
        // inactive.
        if (trial.pattern == Pattern.ECHO || trial.pattern == Pattern.CONVERGENCE) {
            MeridianReflection created = ModEntities.MERIDIAN_REFLECTION.get().create(trial.level);
            trial.echo = created;
            if (created == null) {
                cancel(trial.player, "Could not form the reflection. Nothing was consumed.");
                return;
            }
            created.moveTo(trial.center.x + 6.0D, trial.center.y, trial.center.z, 90F, 0F);
            created.bind(trial.player);
            if (!trial.level.addFreshEntity(created)) {
                cancel(trial.player, "Reflection spawning was blocked. Nothing was consumed.");
            }
        }
    }

    public static String formationInstructions() {
        return "Learn Three-Talisman Gathering Array or Eight Trigrams Spirit Formation (Orthodox), or Prismatic Reversal Ward (Demonic). Equip it in Cultivation > Techniques > Formation. Close the menu and press Cast Formation (default V) to deploy it. Hexagonal Qi Bulwark and Mirror-Rebound Aegis are automatic shields, not deployable fields.";
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        for (Trial trial : List.copyOf(ACTIVE.values())) {
            ServerPlayer player = trial.player;
            // The last condition catches the case where the player list no longer holds this exact
            // ServerPlayer object, for example after a respawn or relog.
            if (!player.isAlive() || player.isRemoved() || player.isSpectator() || player.level() != trial.level || GuardianArena.locked(player) || event.getServer().getPlayerList().getPlayer(player.getUUID()) != player) {
                cancel(player, "Trial interrupted. Cultivation progress is preserved.");
                continue;
            }
            long age = trial.level.getGameTime() - trial.phaseStart;
            if (trial.sectActivity >= 0 && player.getData(ModAttachments.CULTIVATION).path() != trial.practicePath) {
                cancel(player, "Your sect allegiance changed; training cancelled.");
                continue;
            }
            TrialArena.enforce(trial);
            // A hard cap of 2400 ticks, or 120 seconds, per phase. Because phaseStart resets each
            // round, CONVERGENCE gets two minutes per round.
            if (age > 2400L) {
                cancel(player, "Time ran out. Recover your health and Ki before trying again.");
                continue;
            }
            if (age % 20L == 0L) {
                TrialArena.show(trial, 60);
            }
            // limit drives only the sect timeout and the countdown text. A Demonic sect activity
            // gets 1800 ticks, which is 90 seconds.
            int limit = trial.pattern == Pattern.REFORGING ? MeridianReforging.DURATION_TICKS : 2400;
            if (trial.sectActivity >= 0 && trial.practicePath == CultivationPath.DEMONIC) {
                limit = 1800;
            }
            if (trial.sectActivity >= 0 && age > limit) {
                cancel(player, "Sect training time ran out. No merit awarded.");
                continue;
            }
            if (age % 5L == 0L) {
                // Seconds left are rounded up by adding 19 before dividing by 20. With limit 2400,
                // age 2379 shows 2s and age 2381 shows 1s.
                trial.bar.setName(Component.literal(progress(trial, age) + " | " + Math.max(0L, (limit - age + 19L) / 20L) + "s left" + (trial.practice() ? " | practice hits " + trial.mistakes + "/3" : "")));
            }
            // Progress for LIGHTNING is age out of 370, the completion tick of a normal run.
            // Reflection patterns show the demon's health fraction, REFORGING shows elapsed time,
            // and the rest show charges out of 4, all clamped to 0 to 1.
            trial.bar.setProgress(Math.max(0F, Math.min(1F,
                    trial.pattern == Pattern.LIGHTNING ? age / 370F :
                            trial.pattern == Pattern.ECHO || trial.pattern == Pattern.CONVERGENCE ? (trial.echo == null ? 0F : trial.echo.getHealth() / trial.echo.getMaxHealth()) :
                                    trial.pattern == Pattern.REFORGING ? age / (float) MeridianReforging.DURATION_TICKS :
                                            trial.charges / 4F)));
            // REFORGING is driven entirely by MeridianReforging.tick, so the hazard logic below is
            // skipped.
            if (trial.pattern == Pattern.REFORGING) {
                if (MeridianReforging.tick(trial, age)) {
                    phaseComplete(trial);
                }
                continue;
            }
            // A removed reflection cancels the trial, while a dead but present one completes the
            // phase.
            if (trial.pattern == Pattern.ECHO || trial.pattern == Pattern.CONVERGENCE) {
                if (trial.echo == null || trial.echo.isRemoved()) {
                    cancel(player, "The inner demon was interrupted.");
                    continue;
                }
                if (!trial.echo.isAlive()) {
                    phaseComplete(trial);
                    continue;
                }
            }
            // The lightning cycle runs for LIGHTNING, for WARD, and for CONVERGENCE rounds 0 and
            // 2. With a normal 60/40 cycle, the mark locks at tick 1, warning rings redraw every 5
            // ticks, and the bolt lands at tick 40, about two seconds later. A rematch uses 50/30.
            if (trial.pattern == Pattern.LIGHTNING || trial.pattern == Pattern.WARD || trial.pattern == Pattern.CONVERGENCE && trial.phase != 1) {
                int interval = trial.rematch ? 50 : 60;
                int strike = trial.rematch ? 30 : 40;
                long mod = age % interval;
                if (mod == 1L) {
                    trial.mark = player.position();
                    sound(trial, SoundEvents.NOTE_BLOCK_CHIME.value(), 0.7F);
                }
                if (trial.mark != null && mod < strike && age % 5L == 0L) {
                    ring(trial, trial.mark, 2.4D, WARNING);
                }
                if (mod == strike && trial.mark != null) {
                    strikeLightning(trial, trial.mark);
                    trial.mark = null;
                }
                // Normal strikes land at ages 40, 100 and so on up to 340, and completion follows
                // at 370. In a rematch they end at 280, with completion at 310. The active check
                // matters because a strike may have just cancelled the trial on a third practice
                // hit.
                if (trial.pattern == Pattern.LIGHTNING && age >= interval * 6 + 10 && active(player)) {
                    phaseComplete(trial);
                }
            }
            // Ground-waves run only in rounds 1 and 2, and round 1 has no lightning.
            if (trial.pattern == Pattern.CONVERGENCE && trial.phase >= 1) {
                shockwave(trial, age);
            }
            // Redraws the current gold node, and for WARD also the teal stele ring, every 5 ticks.
            if ((trial.pattern == Pattern.CHANNEL || trial.pattern == Pattern.WARD) && age % 5L == 0L) {
                ring(trial, node(trial), 1.5D, GOLD);
                if (trial.pattern == Pattern.WARD) ring(trial, trial.center, 3.0D, TEAL);
            }
        }

        // Runs for every online player, in a trial or not. Pending rewards are retried every 20
        // ticks, and ascended players get four gold particles orbiting at 0.65 blocks and heights
        // 0.5 to 1.25.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (player.tickCount % 20 == 0) deliverRewards(player);
            if (player.tickCount % 10 == 0 && ascended(player) && !player.getData(ModAttachments.ASCENSION).getBoolean("HideAura") && !player.isSpectator()) {
                for (int i = 0; i < 4; i++) {
                    double angle = player.tickCount * 0.035D + i * Math.PI / 2D;
                    Vec3 at = player.position().add(Math.cos(angle) * 0.65D, 0.5D + i * 0.25D, Math.sin(angle) * 0.65D);
                    ((ServerLevel) player.level()).sendParticles(GOLD, at.x, at.y, at.z, 1, 0D, 0D, 0D, 0D);
                }
            }
        }
        // Drops expired cooldowns so that RETRY only holds players still waiting.
        RETRY.values().removeIf(time -> time <= event.getServer().overworld().getGameTime());
    }

    /**
     * The strike count is derived from age, not from bolts actually landed. For example, age 130
     * on a normal run shows 2/6. CHANNEL and WARD fall into the default case.
     */
    private static String progress(Trial trial, long age) {
        return switch (trial.pattern) {
            case LIGHTNING -> "Heavenly Lightning: " + Math.min(6L, age / (trial.rematch ? 50 : 60)) + "/6 strikes";
            case ECHO -> "Defeat your Inner Demon";
            case CONVERGENCE -> COVENANTS[trial.phase] + " — defeat the demon";
            case REFORGING -> "Meridian Tempering — survive and heal";
            default -> trial.charges + "/4 circles charged";
        };
    }

    /**
     * Node positions step 90 degrees per charge at 6 blocks from the center. For example, charges
     * 1 gives the center plus about (0, 0, 6), so the target moves around the circle after each
     * charge.
     */
    private static Vec3 node(Trial trial) {
        double angle = trial.charges * Math.PI / 2D;
        return trial.center.add(Math.cos(angle) * 6.0D, 0D, Math.sin(angle) * 6.0D);
    }

    /**
     * The bolt is visual only, so damage comes solely from hazard. The hit radius is 2.4 blocks
     * (5.76 is 2.4 squared), which matches the warning ring's radius.
     */
    public static void strikeLightning(Trial trial, Vec3 at) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(trial.level);
        if (bolt != null) {
            bolt.moveTo(at);
            bolt.setVisualOnly(true);
            trial.level.addFreshEntity(bolt);
        }
        if (trial.player.position().subtract(at).horizontalDistanceSqr() < 5.76D) {
            hazard(trial, 0.65F);
        }
    }

    /**
     * Inactive trials are ignored, and practice trials count a mistake. Otherwise the damage is
     * max health times the fraction, divided by (1 - reduction) with a floor of 0.1, and capped at
     * 20000. For example, 40 max health, 0.65 and 50% reduction give 26 / 0.5 = 52.
     */
    public static void hazard(Trial trial, float healthFractionBeforeReductions) {
        if (!active(trial.player)) {
            return;
        }
        if (trial.practice()) {
            mistake(trial);
            return;
        }
        double reduction = trial.player.getData(ModAttachments.CULTIVATION).damageReductionPercent() / 100D;
        float damage = (float) Math.min(20_000D, trial.player.getMaxHealth() * healthFractionBeforeReductions / Math.max(0.1D, 1D - reduction));
        trial.player.hurt(trial.player.damageSources().lightningBolt(), damage);
    }

    /**
     * A 120-tick cycle. Ticks 0 to 29 pulse a warning ring that grows from radius 1. Ticks 30 to
     * 75 expand a gold wave at 0.28 blocks per tick, up to 12.6. The remaining ticks are quiet.
     */
    private static void shockwave(Trial trial, long age) {
        long activity = age % 120L;
        if (activity < 30L) {
            if (activity % 5L == 0L) ring(trial, trial.center, 1D + activity * 0.03D, WARNING);
            return;
        }
        if (activity > 75L) {
            return;
        }
        double radius = (activity - 30L) * 0.28D;
        if (activity % 2L == 0L) ring(trial, trial.center, radius, GOLD);
        // A hit needs the player within 0.65 blocks of the wave radius and less than 0.65 blocks
        // above the center, so jumping over it avoids damage. For example, at activity 50 the
        // radius is 5.6 and a grounded player at 5.2 is hit.
        if (trial.lastWaveHit != age / 120L) {
            double distance = Math.sqrt(trial.player.position().subtract(trial.center).horizontalDistanceSqr());
            if (Math.abs(distance - radius) < 0.65D && trial.player.getY() - trial.center.y < 0.65D) {
                trial.lastWaveHit = age / 120L;
                hazard(trial, 0.38F);
            }
        }
    }

    /**
     * True only when reflectionId is the reflection bound to this player's current trial.
     */
    public static boolean ownsReflection(UUID playerId, UUID reflectionId) {
        Trial trial = ACTIVE.get(playerId);
        return trial != null && trial.echo != null && trial.echo.getUUID().equals(reflectionId);
    }

    /**
     * True while the player's trial has a reflection pattern, whether or not the reflection has
     * spawned yet.
     */
    public static boolean echoExposed(ServerPlayer player) {
        Trial trial = ACTIVE.get(player.getUUID());
        return trial != null && (trial.pattern == Pattern.ECHO || trial.pattern == Pattern.CONVERGENCE);
    }

    /**
     * A charge counts only for CHANNEL or WARD, at least 30 ticks after the previous charge, and
     * within 2.5 blocks of the current node (6.25 is 2.5 squared). WARD also requires the
     * formation to be anchored at the center. The fourth charge finishes the trial.
     */
    public static void onCast(ServerPlayer player) {
        Trial trial = ACTIVE.get(player.getUUID());
        if (trial == null || trial.pattern != Pattern.CHANNEL && trial.pattern != Pattern.WARD
                || trial.level.getGameTime() - trial.lastCharge < 30L || player.position().distanceToSqr(node(trial)) > 6.25D) {
            return;
        }
        if (trial.pattern == Pattern.WARD && !FormationFields.anchoredAt(player, trial.center)) {
            tell(player, "Return to the central stele and cast your equipped formation (default V), then return to this gold circle. Equip a learned field in Cultivation > Techniques > Formation if needed.");
            return;
        }
        trial.lastCharge = trial.level.getGameTime();
        trial.charges++;
        sound(trial, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1F + trial.charges * 0.15F);
        if (trial.charges >= 4) {
            phaseComplete(trial);
        }
    }

    /**
     * The third hit cancels the practice, which also applies the 20-second retry cooldown.
     */
    private static void mistake(Trial trial) {
        trial.mistakes++;
        if (trial.mistakes >= 3) {
            cancel(trial.player, "Practice ended after three hits. Retry after 20 seconds.");
        } else {
            tell(trial.player, "Practice hit " + trial.mistakes + "/3. Move clear of the orange warning before the attack lands.");
        }
    }

    /**
     * The guard skips trials that a hazard or cancel has already ended this tick. CONVERGENCE
     * moves from phase 0 to 1 to 2, resetting its timers and re-announcing, which spawns a new
     * reflection. Clearing the last round, or any other pattern, leads to complete.
     */
    private static void phaseComplete(Trial trial) {
        if (!active(trial.player)) {
            return;
        }
        if (trial.echo != null) {
            trial.echo.discard();
            trial.echo = null;
        }
        if (trial.pattern == Pattern.CONVERGENCE && trial.phase < 2) {
            trial.phase++;
            trial.phaseStart = trial.level.getGameTime();
            trial.mark = null;
            trial.lastWaveHit = -1L;
            announce(trial);
            return;
        }
        complete(trial);
    }

    /**
     * Works on a copy of the ASCENSION tag, which is written back once after the branches, so an
     * early cancel leaves the tag untouched.
     */
    private static void complete(Trial trial) {
        ServerPlayer player = trial.player;
        CompoundTag progress = player.getData(ModAttachments.ASCENSION).copy();
        boolean randomMemoryAwarded = false;
        if (trial.realm > 0) {
            CultivationData current = player.getData(ModAttachments.CULTIVATION);
            // The pill is already spent, so a realm change during the trial ends it as a
            // cancellation.
            if (!current.canBreakThroughTo(trial.realm)) {
                cancel(player, "Your realm or cultivation changed during the trial; the breakthrough cannot complete.");
                return;
            }
            CultivationData upgraded = current.breakThroughTo(trial.realm);
            player.setData(ModAttachments.CULTIVATION, upgraded);
            CultivationStatEffects.applyNow(player);
            CultivationActionPayload.sync(player, upgraded);
            MeditationAnimationPayload.broadcast(player, false);
            MeditationEffects.spawnBreakthrough(player);
            // Sets one bit per realm reached through a trial. For example, realm 7 sets bit 128.
            progress.putInt("Trials", progress.getInt("Trials") | (1 << trial.realm));
            tell(player, "Tribulation overcome — " + upgraded.realm().displayName() + " reached!");
        } else if (trial.memory >= 0) {
            // Only the first completion of a memory court sets its Memories bit and queues a
            // MemoryRewards bit. randomMemoryAwarded is false on repeats.
            int bit = 1 << trial.memory;
            randomMemoryAwarded = (progress.getInt("Memories") & bit) == 0;
            if (randomMemoryAwarded) {
                progress.putInt("Memories", progress.getInt("Memories") | bit);
                progress.putInt("MemoryRewards", progress.getInt("MemoryRewards") | bit);
            }
        } else if (trial.finale) {
            // The first finale sets Ascended and queues the insignia. Later runs only count
            // Rematches.
            if (!ascended(player)) {
                progress.putBoolean("Ascended", true);
                progress.putBoolean("AscensionReward", true);
                player.sendSystemMessage(Component.literal("You are an Ascendant of the Four Covenants. Life, renewal, movement and stability now coexist within your Dao. Your journey through the ten realms is complete."));
            } else {
                progress.putInt("Rematches", progress.getInt("Rematches") + 1);
                tell(player, "Ascendant challenge completed. No power or material rewards are repeated.");
            }
            MeditationEffects.spawnBreakthrough(player);
        }
        player.setData(ModAttachments.ASCENSION, progress);
        // An Orthodox activity pays merit only with at most one practice hit, and either path pays
        // only if the player's path still matches.
        if (trial.sectActivity >= 0) {
            if (trial.practicePath == CultivationPath.ORTHODOX && trial.mistakes > 1) {
                tell(player, "Practice completed, but the Azure precision commission allows at most one marked hit. No merit awarded; try again.");
            } else if (player.getData(ModAttachments.CULTIVATION).path() == trial.practicePath) {
                SectActivities.reward(player, trial.sectActivity);
            }
        }
        if (trial.memory >= 0) {
            MemoryInheritance.onCourtCompleted(player, trial.memory, randomMemoryAwarded);
        }
        // Advancement IDs follow the mode: trial_<realm>, memory_<index>, or ascension versus
        // ascendant_rematch.
        if (trial.realm > 0) award(player, "trial_" + trial.realm);
        else if (trial.memory >= 0) award(player, "memory_" + trial.memory);
        else if (trial.finale) award(player, trial.rematch ? "ascendant_rematch" : "ascension");
        // Refreshes the names so the Ascendant title appears right away.
        player.refreshDisplayName();
        player.refreshTabListName();
        // end runs before deliverRewards, so the reward items are handed over within the same
        // tick.
        end(trial);
        deliverRewards(player);
    }

    /**
     * Looks up eternal_cultivation:ascension/<id> and awards its "completed" criterion. A missing
     * advancement is skipped silently.
     */
    private static void award(ServerPlayer player, String id) {
        AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "ascension/" + id));
        if (advancement != null) {
            player.getAdvancements().award(advancement, "completed");
        }
    }

    /**
     * Each pending flag is paid only while a free slot exists. A flag that is not paid stays set
     * and is retried every 20 ticks by tick. Paying the insignia queues the monument, which is
     * given in the same call if another slot is free. Each pending memory bit gives four of its
     * lantern.
     */
    public static void deliverRewards(ServerPlayer player) {
        CompoundTag progress = player.getData(ModAttachments.ASCENSION).copy();
        boolean changed = false;
        if (progress.getBoolean("AscensionReward") && player.getInventory().getFreeSlot() >= 0) {
            player.getInventory().add(new ItemStack(AscensionContent.ASCENDANT_INSIGNIA.get()));
            progress.putBoolean("AscensionReward", false);
            progress.putBoolean("MonumentReward", true);
            changed = true;
        }
        if (progress.getBoolean("MonumentReward") && player.getInventory().getFreeSlot() >= 0) {
            player.getInventory().add(new ItemStack(AscensionContent.ASCENDANT_MONUMENT.get()));
            progress.putBoolean("MonumentReward", false);
            changed = true;
        }
        for (int i = 0; i < 4; i++) {
            if ((progress.getInt("MemoryRewards") & (1 << i)) != 0 && player.getInventory().getFreeSlot() >= 0) {
                player.getInventory().add(new ItemStack(AscensionContent.MEMORY_LANTERNS.get(i).get(), 4));
                progress.putInt("MemoryRewards", progress.getInt("MemoryRewards") & ~(1 << i));
                changed = true;
            }
        }
        if (changed) {
            player.setData(ModAttachments.ASCENSION, progress);
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Does nothing when no trial is active. Otherwise it sets a 400-tick cooldown, 20 seconds on
     * the overworld clock, which begin checks.
     */
    public static void cancel(ServerPlayer player, String reason) {
        Trial trial = ACTIVE.get(player.getUUID());
        if (trial == null) {
            return;
        }
        end(trial);
        RETRY.put(player.getUUID(), player.getServer().overworld().getGameTime() + 400L);
        tell(player, reason);
        if (trial.realm > 0) {
            player.sendSystemMessage(Component.literal("Attempt failed: the breakthrough pill is consumed. Your realm and cultivation are unchanged. Retry after 20 seconds.").withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Removing the trial from ACTIVE first makes active() false for any later hazard,
     * phaseComplete or cancel on this trial.
     */
    private static void end(Trial trial) {
        ACTIVE.remove(trial.player.getUUID());
        trial.bar.removeAllPlayers();
        if (trial.echo != null) {
            trial.echo.discard();
        }
        if (trial.pattern == Pattern.REFORGING) MeridianReforging.show(trial, 0L, 0);
        TrialArena.show(trial, 0);
        TrialArena.restore(trial.player);
    }

    /**
     * Builds a dust particle of the given RGB colour with size 1.2.
     */
    private static DustParticleOptions dust(float r, float g, float b) {
        return new DustParticleOptions(new Vector3f(r, g, b), 1.2F);
    }

    /**
     * Draws 32 points spaced π/16 apart, 0.12 blocks above the given center.
     */
    private static void ring(Trial trial, Vec3 center, double radius, DustParticleOptions color) {
        for (int i = 0; i < 32; i++) {
            double angle = i * Math.PI / 16D;
            particles(trial, color, center.add(Math.cos(angle) * radius, 0.12D, Math.sin(angle) * radius), 1, 0D);
        }
    }

    /**
     * Places one point per block of length, with at least one segment, and includes both ends.
     */
    private static void beam(Trial trial, Vec3 start, Vec3 end, DustParticleOptions color) {
        Vec3 delta = end.subtract(start);
        int points = Math.max(1, (int) delta.length());
        for (int i = 0; i <= points; i++) {
            particles(trial, color, start.add(delta.scale((double) i / points)), 1, 0D);
        }
    }

    /**
     * Sends the particles only to the trial's player, with the long-distance override set.
     */
    private static <T extends ParticleOptions> void particles(Trial trial, T type, Vec3 at, int count, double spread) {
        trial.level.sendParticles(trial.player, type, true, at.x, at.y, at.z, count, spread, spread, spread, 0D);
    }

    /**
     * playNotifySound plays the sound for this player only.
     */
    private static void sound(Trial trial, SoundEvent sound, float pitch) {
        trial.player.playNotifySound(sound, SoundSource.PLAYERS, 0.6F, pitch);
    }

    /**
     * All player text goes through SectNpcService.message.
     */
    private static void tell(ServerPlayer player, String message) {
        SectNpcService.message(player, message);
    }

    /**
     * Runs at lowest priority, after the other death listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, "Trial interrupted; cultivation progress is preserved.");
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, "Trial cancelled on logout.");
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, "Trial cancelled on dimension travel.");
        }
    }

    /**
     * Ends every trial without a cooldown, then clears RETRY, because the static maps outlive a
     * single server instance in the same JVM.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        for (Trial trial : List.copyOf(ACTIVE.values())) {
            end(trial);
        }
        RETRY.clear();
    }

    /**
     * Registers /cultivation_trial, which shows help, plus the subcommands cancel, aura and title.
     * The player lookup throws for non-player sources.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("cultivation_trial")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            tell(player, "Lord, Emperor and God pills begin dangerous breakthrough trials. Prepare a flat 25-block-wide circle. One pill per attempt, including failure. /cultivation_trial cancel | aura | title. Formations: V by default.");
                            return 1;
                        })
                        .then(Commands.literal("cancel").executes(context -> {
                            cancel(context.getSource().getPlayerOrException(), "You conceded the trial.");
                            return 1;
                        }))
                        .then(Commands.literal("aura").executes(context -> {
                            toggle(context.getSource().getPlayerOrException(), "HideAura");
                            return 1;
                        }))
                        .then(Commands.literal("title").executes(context -> {
                            toggle(context.getSource().getPlayerOrException(), "HideTitle");
                            return 1;
                        }))
        );
    }

    /**
     * Only ascended players may flip a flag. The names are refreshed so that HideTitle takes
     * effect at once through the title handler.
     */
    private static void toggle(ServerPlayer player, String key) {
        if (!ascended(player)) {
            tell(player, "Complete the Ascension Dais rite to unlock this cosmetic.");
            return;
        }
        CompoundTag progress = player.getData(ModAttachments.ASCENSION).copy();
        progress.putBoolean(key, !progress.getBoolean(key));
        player.setData(ModAttachments.ASCENSION, progress);
        player.refreshDisplayName();
        player.refreshTabListName();
        tell(player, key + ": " + progress.getBoolean(key));
    }

    /**
     * Adds a gold [Ascendant] prefix to ascended players unless HideTitle is set.
     */
    @SubscribeEvent
    public static void title(PlayerEvent.NameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player && ascended(player) && !player.getData(ModAttachments.ASCENSION).getBoolean("HideTitle")) {
            event.setDisplayname(Component.literal("[Ascendant] ").withStyle(ChatFormatting.GOLD).append(event.getUsername()));
        }
    }
}
