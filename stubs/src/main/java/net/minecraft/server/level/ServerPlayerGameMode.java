// Stand-in for Minecraft's ServerPlayerGameMode (net.minecraft.server.level): the player's current game mode.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    @Nullable private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        updateAbilities(gameModeForPlayer);
    }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) {
            return false;
        }
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        updateAbilities(mode);
        // No game-mode packet or player-list update is sent, unlike Minecraft.
        player.onUpdateAbilities();
        return true;
    }

    private void updateAbilities(GameType mode) {
        net.minecraft.world.entity.player.Abilities abilities = player.getAbilities();
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.flying = mode == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = !mode.isBlockPlacingRestricted();
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

}
