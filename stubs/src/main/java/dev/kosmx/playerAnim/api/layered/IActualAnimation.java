// Stand-in for PlayerAnimator's IActualAnimation (dev.kosmx.playerAnim.api.layered): a playing animation with first-person settings.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

public interface IActualAnimation<T extends IActualAnimation<T>> extends IAnimation {
    T setFirstPersonMode(FirstPersonMode mode);

    FirstPersonMode getFirstPersonMode();

    T setFirstPersonConfiguration(FirstPersonConfiguration configuration);

    FirstPersonConfiguration getFirstPersonConfiguration();
}
