// Stand-in for Block Factory's Bosses' Underworld Knight entity: a plain mob that only stores the cinematic, immunity, intro, phase, state, bar and music values it is given.
package standin;

import java.util.Locale;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class UnderworldKnight extends PathfinderMob {
    public static final EntityDataAccessor<Boolean> DATA_CINEMATIC = SynchedEntityData.defineId(UnderworldKnight.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<Integer> DATA_UNDEAD_CINEMATIC = SynchedEntityData.defineId(UnderworldKnight.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> DATA_IMMUNE_STACKS = SynchedEntityData.defineId(UnderworldKnight.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> DATA_IMMUNE_MAX = SynchedEntityData.defineId(UnderworldKnight.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> DATA_INTRO_ATTACK = SynchedEntityData.defineId(UnderworldKnight.class, EntityDataSerializers.INT);
    private State state = State.IDLE;
    private int bossPhase;
    private boolean barVisible;
    private boolean playingMusic;

    public UnderworldKnight(EntityType<? extends UnderworldKnight> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CINEMATIC, false);
        builder.define(DATA_UNDEAD_CINEMATIC, 0);
        builder.define(DATA_IMMUNE_STACKS, 0);
        builder.define(DATA_IMMUNE_MAX, 0);
        builder.define(DATA_INTRO_ATTACK, 0);
    }

    public State getState() { return state; }
    public void setState(String name) { state = State.valueOf(name.toUpperCase(Locale.ROOT)); }
    public void setBossPhase(int bossPhase) { this.bossPhase = bossPhase; }
    public void setBarVisible(boolean barVisible) { this.barVisible = barVisible; }
    public void setPlayingMusic(boolean playingMusic) { this.playingMusic = playingMusic; }

    public enum State { IDLE, DEAD, FAKE_DEAD, RESURRECT }
}
