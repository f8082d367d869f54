// Stand-in for NeoForge's TagsUpdatedEvent (net.neoforged.neoforge.event): tags were (re)loaded.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final UpdateCause updateCause;

    public TagsUpdatedEvent(UpdateCause updateCause) { this.updateCause = updateCause; }

    public UpdateCause getUpdateCause() { return updateCause; }
    /**
     * Unlike NeoForge, false for packets from a remote server.
     */
    public boolean shouldUpdateStaticData() { return updateCause == UpdateCause.SERVER_DATA_LOAD; }

    public enum UpdateCause { SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED }
}
