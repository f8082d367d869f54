// Stand-in for PlayerAnimator's Ease (dev.kosmx.playerAnim.core.util): easing curves over 0..1.
package dev.kosmx.playerAnim.core.util;

/**
 * Easing curves over 0..1, only five of PlayerAnimator's many.
 */
public enum Ease {
    LINEAR {
        @Override public float invoke(float t) { return t; }
    },
    INSINE {
        @Override public float invoke(float t) { return 1 - (float) Math.cos(t * Math.PI / 2); }
    },
    OUTSINE {
        @Override public float invoke(float t) { return (float) Math.sin(t * Math.PI / 2); }
    },
    INOUTSINE {
        @Override public float invoke(float t) { return -((float) Math.cos(Math.PI * t) - 1) / 2; }
    },
    CONSTANT {
        @Override public float invoke(float t) { return 0; }
    };

    public abstract float invoke(float t);
}
