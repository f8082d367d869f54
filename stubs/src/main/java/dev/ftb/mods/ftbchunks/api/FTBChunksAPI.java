// Stand-in for FTB Chunks' FTBChunksAPI (dev.ftb.mods.ftbchunks.api): access to the claim manager.
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static final API INSTANCE = new API();

    private FTBChunksAPI() {}

    public static API api() { return INSTANCE; }

    public static class API {
        private ClaimedChunkManager manager;

        public boolean isManagerLoaded() { return manager != null; }
        public ClaimedChunkManager getManager() { return manager; }
        /**
         * FTB Chunks has no such setter, and in this stub the manager stays null until it is
         * called.
         */
        public void setManager(ClaimedChunkManager manager) { this.manager = manager; }
    }
}
