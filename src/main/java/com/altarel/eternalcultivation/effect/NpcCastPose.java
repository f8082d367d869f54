/*
 * Cast-pose accessors on NPCs; a technique art of -1 means no pose.
 */
package com.altarel.eternalcultivation.effect;

public interface NpcCastPose {
    int castArt();
    long castStarted();
    void castPose(int techniqueOrdinal);
}
