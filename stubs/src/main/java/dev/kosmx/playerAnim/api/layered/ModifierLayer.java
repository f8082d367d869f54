// Stand-in for PlayerAnimator's ModifierLayer (dev.kosmx.playerAnim.api.layered): a layer holding the current animation, with optional fade.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;
    private T fadingFrom;
    private AbstractFadeModifier fade;

    public ModifierLayer() {}

    public ModifierLayer(T animation) { this.animation = animation; }

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) {
        this.animation = animation;
        this.fade = null;
        this.fadingFrom = null;
    }

    /** Switches to the new animation (null = none), fading from the current one. */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, T newAnimation) {
        this.fadingFrom = animation;
        this.animation = newAnimation;
        this.fade = fadeModifier;
    }

    public AbstractFadeModifier getFade() { return fade; }
    public T getFadingFrom() { return fadingFrom; }

    @Override
    public boolean isActive() { return animation != null && animation.isActive() || fade != null && fade.isActive(); }

    @Override
    public void tick() {
        if (fade != null) {
            fade.tick();
            if (!fade.isActive()) {
                fade = null;
                fadingFrom = null;
            }
        }
        if (animation != null) animation.tick();
    }
}
