// Stand-in for Vampirism's VampirePlayer (de.teamlapen.vampirism.entity.player.vampire): a player's vampire level, sun exposure and blood.
package de.teamlapen.vampirism.entity.player.vampire;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class VampirePlayer {
    public static final ResourceKey<DamageType> SUN_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("vampirism", "sun_damage"));
    private static final Map<Player, VampirePlayer> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Player player;
    private final BloodStats bloodStats;
    private int level;
    private int ticksInSun;

    private VampirePlayer(Player player) {
        this.player = player;
        this.bloodStats = new BloodStats(player);
    }

    public static VampirePlayer get(Player player) {
        return PLAYERS.computeIfAbsent(player, VampirePlayer::new);
    }

    public Player getRepresentingPlayer() { return player; }
    public BloodStats getBloodStats() { return bloodStats; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getTicksInSun() { return ticksInSun; }

    /** Vampirism's player tick: a vampire under the open day sky gathers sun exposure; out of it the exposure fades. */
    public void onUpdate() {
        if (level <= 0) return;
        Level world = player.level();
        if (world.isDay() && !world.isRaining() && world.canSeeSky(player.blockPosition().above())) {
            handleSunDamage(world.isClientSide());
        } else if (ticksInSun > 0) {
            ticksInSun--;
        }
    }

    /** Exposure builds up for two seconds; from then on every second in the sun burns the vampire (stand-in amounts). */
    private void handleSunDamage(boolean remote) {
        ticksInSun = Math.min(ticksInSun + 1, 100);
        if (!remote && ticksInSun >= 40 && ticksInSun % 20 == 0) {
            player.hurt(player.level().damageSources().source(SUN_DAMAGE), 2.0F);
        }
    }
}
