// Stand-in for NeoForge's payload direction (net.neoforged.neoforge.network.registration): which side receives a payload.
package net.neoforged.neoforge.network.registration;

public enum PayloadFlow {
    /** Sent by the server, handled on the client. */
    CLIENTBOUND,
    /** Sent by the client, handled on the server. */
    SERVERBOUND
}
