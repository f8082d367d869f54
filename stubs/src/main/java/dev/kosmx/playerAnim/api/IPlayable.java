// Stand-in for PlayerAnimator's IPlayable (dev.kosmx.playerAnim.api): an animation definition that can be started.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.IActualAnimation;

public interface IPlayable {
    IActualAnimation<?> playAnimation();

    String getName();
}
