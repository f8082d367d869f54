// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player): a player as seen by the client, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, null, null, PlayerSkin.Model.WIDE, true);

    public final ClientLevel clientLevel;
    private PlayerSkin skin = DEFAULT_SKIN;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.clientLevel = level;
    }

    /** playerAnimator hooks the client player's tick: its animation layers (and their fades) advance with it. */
    @Override
    public void tick() {
        super.tick();
        dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess.tick(this);
    }

    public PlayerSkin getSkin() { return skin; }
    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
