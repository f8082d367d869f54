// Stand-in for PlayerAnimator's AbstractFadeModifier (dev.kosmx.playerAnim.api.layered.modifier): a timed cross-fade between animations.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier {
    protected final int length;
    protected int time;

    protected AbstractFadeModifier(int length) { this.length = length; }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(float progress) { return ease.invoke(progress); }
        };
    }

    /**
     * Here the function gets only the progress, while playerAnimator's easing function also gets
     * the model part name and transform type.
     */
    public static AbstractFadeModifier functionalFadeIn(int length, java.util.function.Function<Float, Float> function) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(float progress) { return function.apply(progress); }
        };
    }

    protected abstract float getAlpha(float progress);

    public int getLength() { return length; }
    public boolean isActive() { return time <= length; }
    public void tick() { if (isActive()) time++; }

    /** Current weight of the new animation, 0..1. */
    public float alpha() { return length <= 0 ? 1 : getAlpha(Math.min(1, time / (float) length)); }
}
