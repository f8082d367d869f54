/*
 * Holds the client's copy of cultivation state in static fields: the latest CultivationData
 * snapshot, a formation ordinal and an immortal-body flag. update replaces the snapshot and
 * records that one has arrived, so hasServerSnapshot tells callers whether get still returns the
 * CultivationData.initial() default. reset puts every field back to its starting value and also
 * calls InnerWorldScreen.reset().
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.client.innerworld.InnerWorldScreen;
import com.altarel.eternalcultivation.data.CultivationData;

public final class ClientCultivationState {
    private static CultivationData snapshot = CultivationData.initial();
    private static boolean serverSnapshotReceived;
    /**
     * -1 is the value before any setFormation call, and reset restores it.
     */
    private static int formation = -1;
    private static boolean immortalBody;
    public static boolean immortalBody() { return immortalBody; }
    public static void setImmortalBody(boolean value) { immortalBody = value; }
    public static int formation() { return formation; }
    public static void setFormation(int ordinal) { formation = ordinal; }

    private ClientCultivationState() {
    }

    public static CultivationData get() {
        return snapshot;
    }

    public static void update(CultivationData data) {
        snapshot = data;
        // Once set, this flag stays true until reset, even if later updates carry the initial
        // data.
        serverSnapshotReceived = true;
    }

    public static boolean hasServerSnapshot() {
        return serverSnapshotReceived;
    }

    public static void reset() {
        InnerWorldScreen.reset();
        snapshot = CultivationData.initial();
        formation = -1;
        immortalBody = false;
        serverSnapshotReceived = false;
    }
}
