/*
 * Unit-tests CultivationData without booting the game. It covers a codec round trip, clamping of
 * out-of-range JSON, the breakthrough rule, and learning a technique that needs no sect before
 * taking a path.
 */
package com.altarel.eternalcultivation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

class CultivationDataTest {
    @Test
    void codecRoundTripKeepsEveryField() {
        // Several non-default fields are set so that the round trip fails if the codec drops any
        // of them.
        CultivationData data = CultivationData.initial().withKi(40).withDualPathAccess(true)
                .learnTechnique(TechniqueDefinition.VOID_STEPS);
        JsonElement json = CultivationData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow();
        assertEquals(data, CultivationData.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
    }

    @Test
    void decodingClampsOutOfRangeValues() {
        // Realm 99 clamps to 10, the highest realm index allowed, stage 0 to 1, and ki -5 to 0.
        // Fields missing from the JSON must still decode.
        JsonObject json = JsonParser.parseString("{\"realm\": 99, \"stage\": 0, \"ki\": -5}").getAsJsonObject();
        CultivationData data = CultivationData.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(10, data.realmIndex());
        assertEquals(1, data.stage());
        assertEquals(0, data.ki());
    }

    @Test
    void breakthroughOnlyFromThePeakToTheNextRealm() {
        CultivationData start = CultivationData.initial();
        assertFalse(start.canBreakThroughTo(1));
        // Stage 9 with a large cultivation value reaches the realm peak. From there only realm 1,
        // the next one, is allowed, not 2.
        CultivationData peak = start.setStageForTesting(9).withCultivation(100000);
        assertTrue(peak.isAtRealmPeak());
        assertTrue(peak.canBreakThroughTo(1));
        assertFalse(peak.canBreakThroughTo(2));
    }

    @Test
    void sectIndependentArtsNeedNoOathAndOutlastOne() {
        CultivationData unpledged = CultivationData.initial();
        // Without a path, Firefly Fist can be learned from a manual but Heaven Shattering Fist
        // cannot.
        assertTrue(unpledged.canLearnTechniqueFromManual(TechniqueDefinition.FIREFLY_FIST));
        assertFalse(unpledged.canLearnTechniqueFromManual(TechniqueDefinition.HEAVEN_SHATTERING_FIST));
        // Taking the Orthodox path after learning Firefly Fist keeps the technique.
        CultivationData sworn = unpledged.learnTechnique(TechniqueDefinition.FIREFLY_FIST).withPath(CultivationPath.ORTHODOX);
        assertTrue(sworn.hasTechnique(TechniqueDefinition.FIREFLY_FIST));
    }
}
