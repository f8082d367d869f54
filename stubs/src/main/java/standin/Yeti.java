// Stand-in for Block Factory's Bosses' Yeti entity: a plain mob that only stores the enraged value, state, bar and music it is given.
package standin;

import java.util.Locale;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Yeti extends PathfinderMob {
    public static final EntityDataAccessor<Integer> DATA_IS_ENRAGED = SynchedEntityData.defineId(Yeti.class, EntityDataSerializers.INT);
    private State state = State.IDLE;
    private boolean barVisible;
    private boolean playingMusic;

    public Yeti(EntityType<? extends Yeti> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_IS_ENRAGED, 0);
    }

    public State getState() { return state; }
    public void setState(String name) { state = State.valueOf(name.toUpperCase(Locale.ROOT)); }
    public void setBarVisible(boolean barVisible) { this.barVisible = barVisible; }
    public void setPlayingMusic(boolean playingMusic) { this.playingMusic = playingMusic; }

    public enum State { IDLE, DEATH }
}
