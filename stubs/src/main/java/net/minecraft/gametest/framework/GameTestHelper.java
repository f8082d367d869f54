// Stand-in for Minecraft's GameTestHelper (net.minecraft.gametest.framework): a running test's level, mock players and assertions.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;
    private String failure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin.immutable();
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getOrigin() { return origin; }
    public boolean hasSucceeded() { return succeeded; }
    public boolean hasFailed() { return failure != null; }
    public String getFailure() { return failure; }
    public boolean isDone() { return succeeded || failure != null; }

    /**
     * Adds the relative position to the origin without turning it, whereas Minecraft also applies
     * the test structure's rotation.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    /** A player not added to the level, whose spectator/creative state follows the given game type. */
    public Player makeMockPlayer(GameType gameType) {
        // The mock player is placed at the test origin, while Minecraft creates it at the zero
        // block position.
        return new Player(level, origin, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }

            @Override
            public boolean isCreative() {
                return gameType == GameType.CREATIVE;
            }

            @Override
            public boolean isLocalPlayer() {
                return true;
            }
        };
    }

    public void succeed() {
        if (failure == null) succeeded = true;
    }

    public void fail(String message) {
        failure = message;
        throw new GameTestAssertException(message);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) fail(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) fail(message);
    }

    public <N> void assertValueEqual(N actual, N expected, String name) {
        if (!Objects.equals(actual, expected)) fail(name + ": expected " + expected + " but was " + actual);
    }
}
