/*
 * Registers every custom payload with NeoForge when the RegisterPayloadHandlersEvent fires. Each
 * entry pairs a payload's type id with its codec and its static handle method. playToClient marks
 * packets the server sends to clients, and playToServer marks packets clients send to the server.
 * Several features use one payload in each direction: a server-bound action answered by a
 * client-bound snapshot.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.innerworld.InnerWorldAction;
import com.altarel.eternalcultivation.innerworld.InnerWorldSnapshot;
import com.altarel.eternalcultivation.sect.GuardianHuntActionPayload;
import com.altarel.eternalcultivation.sect.GuardianHuntPayload;
import com.altarel.eternalcultivation.sect.QilinHuntActionPayload;
import com.altarel.eternalcultivation.sect.QilinHuntPayload;
import com.altarel.eternalcultivation.sect.SectActionPayload;
import com.altarel.eternalcultivation.sect.SectNpcActionPayload;
import com.altarel.eternalcultivation.sect.SectNpcPayload;
import com.altarel.eternalcultivation.sect.SectPayload;
import com.altarel.eternalcultivation.world.RealmDestinationsPayload;
import com.altarel.eternalcultivation.world.RealmTravelPayload;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    /**
     * Holds only static registration code and is never instantiated.
     */
    private ModNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server when they connect, so it
        // has to change whenever any payload's wire format changes.
        PayloadRegistrar registrar = event.registrar("30");
        // Client-bound only; the server never accepts this payload.
        registrar.playToClient(KiAuraPayload.TYPE, KiAuraPayload.CODEC,
                (payload, context) -> KiAuraPayload.handle(payload, context));
        // Server-bound request; the server's reply goes back as the TechniqueStudySnapshot
        // registered next.
        registrar.playToServer(TechniqueStudyPayload.TYPE, TechniqueStudyPayload.CODEC,
                (payload, context) -> TechniqueStudyPayload.handle(payload, context));
        registrar.playToClient(TechniqueStudySnapshot.TYPE, TechniqueStudySnapshot.CODEC,
                (payload, context) -> TechniqueStudySnapshot.handle(payload, context));
        // Inner world traffic is split between a server-bound action and a client-bound snapshot.
        registrar.playToServer(InnerWorldAction.TYPE, InnerWorldAction.CODEC,
                (payload, context) -> InnerWorldAction.handle(payload, context));
        registrar.playToClient(InnerWorldSnapshot.TYPE, InnerWorldSnapshot.CODEC,
                (payload, context) -> InnerWorldSnapshot.handle(payload, context));
        // Sect NPC data goes to the client, and NPC actions come back through the paired
        // server-bound payload.
        registrar.playToClient(SectNpcPayload.TYPE, SectNpcPayload.CODEC,
                (payload, context) -> SectNpcPayload.handle(payload, context));
        registrar.playToServer(SectNpcActionPayload.TYPE, SectNpcActionPayload.CODEC,
                (payload, context) -> SectNpcActionPayload.handle(payload, context));
        // Destinations are pushed to the client; the chosen travel request returns through
        // RealmTravelPayload.
        registrar.playToClient(RealmDestinationsPayload.TYPE, RealmDestinationsPayload.CODEC,
                (payload, context) -> RealmDestinationsPayload.handle(payload, context));
        registrar.playToServer(RealmTravelPayload.TYPE, RealmTravelPayload.CODEC,
                (payload, context) -> RealmTravelPayload.handle(payload, context));
        // The guardian and qilin hunts each follow the same pattern: a client-bound state payload
        // plus a server-bound action payload.
        registrar.playToClient(GuardianHuntPayload.TYPE, GuardianHuntPayload.CODEC,
                (payload, context) -> GuardianHuntPayload.handle(payload, context));
        registrar.playToServer(GuardianHuntActionPayload.TYPE, GuardianHuntActionPayload.CODEC,
                (payload, context) -> GuardianHuntActionPayload.handle(payload, context));
        registrar.playToClient(QilinHuntPayload.TYPE, QilinHuntPayload.CODEC,
                (payload, context) -> QilinHuntPayload.handle(payload, context));
        registrar.playToServer(QilinHuntActionPayload.TYPE, QilinHuntActionPayload.CODEC,
                (payload, context) -> QilinHuntActionPayload.handle(payload, context));
        // Visual updates flow only from server to client, while formation actions flow only from
        // client to server.
        registrar.playToClient(CultivationVisualPayload.TYPE, CultivationVisualPayload.CODEC,
                (payload, context) -> CultivationVisualPayload.handle(payload, context));
        registrar.playToServer(FormationActionPayload.TYPE, FormationActionPayload.CODEC,
                (payload, context) -> FormationActionPayload.handle(payload, context));
        // Sect actions and sect state form another server-bound and client-bound pair.
        registrar.playToServer(SectActionPayload.TYPE,
                SectActionPayload.CODEC,
                (payload, context) -> SectActionPayload.handle(payload, context));
        registrar.playToClient(SectPayload.TYPE,
                SectPayload.CODEC,
                (payload, context) -> SectPayload.handle(payload, context));
        // These payloads expose their codec as STREAM_CODEC instead of CODEC, so the field name
        // differs from the entries above.
        registrar.playToClient(
                SyncCultivationPayload.TYPE,
                SyncCultivationPayload.STREAM_CODEC,
                (payload, context) -> SyncCultivationPayload.handle(payload, context));
        registrar.playToClient(
                MeditationAnimationPayload.TYPE,
                MeditationAnimationPayload.STREAM_CODEC,
                (payload, context) -> MeditationAnimationPayload.handle(payload, context));
        registrar.playToClient(
                TechniqueAnimationPayload.TYPE,
                TechniqueAnimationPayload.STREAM_CODEC,
                (payload, context) -> TechniqueAnimationPayload.handle(payload, context));
        // Cultivation actions, technique selection and technique casting are all client requests
        // handled on the server.
        registrar.playToServer(
                CultivationActionPayload.TYPE,
                CultivationActionPayload.STREAM_CODEC,
                (payload, context) -> CultivationActionPayload.handle(payload, context));
        registrar.playToServer(
                TechniqueSelectionPayload.TYPE,
                TechniqueSelectionPayload.STREAM_CODEC,
                (payload, context) -> TechniqueSelectionPayload.handle(payload, context));
        registrar.playToServer(
                TechniqueCastPayload.TYPE,
                TechniqueCastPayload.STREAM_CODEC,
                (payload, context) -> TechniqueCastPayload.handle(payload, context));
    }
}
