// Stand-in for PlayerAnimator's IAnimation (dev.kosmx.playerAnim.api.layered): something that animates the player each tick.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    default void tick() {}
}
