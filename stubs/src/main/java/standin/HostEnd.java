// Stand-in for the game's End dimension: a level with its dragon fight record, made when first needed, and the fight's dragon.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.end.EndDragonFight;

public final class HostEnd {
    private HostEnd() {}

    /** The End (minecraft:the_end, y 0..256) with its fight record and an obsidian landing at the origin (top at y 64). */
    public static ServerLevel theEnd() {
        ServerLevel end = Host.level(Level.END);
        if (end == null) {
            end = new ServerLevel(Host.server(), Level.END, 0L, 0, 256);
            end.setDragonFight(new EndDragonFight());
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) end.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.OBSIDIAN.defaultBlockState());
            Host.server().addLevel(end);
        }
        return end;
    }

    /** The fight spawns its dragon: the fight records the dragon's UUID and the dragon knows its fight. */
    public static EnderDragon spawnFightDragon(double x, double y, double z) {
        ServerLevel end = theEnd();
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(end);
        dragon.moveTo(x, y, z, 0.0F, 0.0F);
        dragon.setDragonFight(end.getDragonFight());
        dragon.setFightOrigin(BlockPos.ZERO);
        end.getDragonFight().setDragonUUID(dragon.getUUID());
        end.addFreshEntity(dragon);
        return dragon;
    }
}
