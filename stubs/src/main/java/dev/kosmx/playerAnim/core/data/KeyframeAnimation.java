// Stand-in for PlayerAnimator's KeyframeAnimation (dev.kosmx.playerAnim.core.data): a named clip of fixed length; playing it counts ticks.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IActualAnimation;

/**
 * Represents a clip by only its name, length and loop flag, and playing it only counts ticks,
 * unlike PlayerAnimator, which also moves body parts from keyframes.
 */
public class KeyframeAnimation implements IPlayable {
    private final String name;
    private final int endTick;
    private final boolean loop;

    public KeyframeAnimation(String name, int endTick, boolean loop) {
        this.name = name;
        this.endTick = endTick;
        this.loop = loop;
    }

    @Override public String getName() { return name; }
    public int getEndTick() { return endTick; }
    public boolean isLooped() { return loop; }

    @Override
    public Player playAnimation() { return new Player(this); }

    /** A running copy of the clip. */
    public static class Player implements IActualAnimation<Player> {
        private final KeyframeAnimation data;
        private int tick;
        private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
        private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

        public Player(KeyframeAnimation data) { this.data = data; }

        public KeyframeAnimation getData() { return data; }
        public int getTick() { return tick; }

        @Override public boolean isActive() { return data.loop || tick <= data.endTick; }
        @Override public void tick() { if (isActive()) tick++; }
        @Override public Player setFirstPersonMode(FirstPersonMode mode) { firstPersonMode = mode; return this; }
        @Override public FirstPersonMode getFirstPersonMode() { return firstPersonMode; }
        @Override public Player setFirstPersonConfiguration(FirstPersonConfiguration c) { firstPersonConfiguration = c; return this; }
        @Override public FirstPersonConfiguration getFirstPersonConfiguration() { return firstPersonConfiguration; }
    }
}
