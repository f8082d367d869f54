// Stand-in for the game's loot tables: rolls a shipped data/<ns>/loot_table/<path>.json (pools, rolls, one item entry per roll); a missing file drops nothing.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class HostLoot {
    private HostLoot() {}

    /** The stacks one roll of the table gives. Each roll picks one of the pool's item entries; parts of the loot format no shipped table uses (conditions, functions, weights, other entry types) are refused. */
    public static List<ItemStack> roll(ResourceLocation table, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        JsonElement file = Host.data.files.get(table.getNamespace() + "/loot_table/" + table.getPath() + ".json");
        if (file == null) return out;
        for (JsonElement p : file.getAsJsonObject().getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (pool.has("conditions") || pool.has("functions")) throw new UnsupportedOperationException("loot pool conditions/functions in " + table);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (!entry.get("type").getAsString().equals("minecraft:item") || entry.size() > 2) throw new UnsupportedOperationException("loot entry " + entry + " in " + table);
                entries.add(entry);
            }
            for (int roll = pool.get("rolls").getAsInt(); roll > 0 && !entries.isEmpty(); roll--) {
                String name = entries.get(random.nextInt(entries.size())).get("name").getAsString();
                out.add(new ItemStack(Items.lookup(ResourceLocation.parse(name))));
            }
        }
        return out;
    }

    /** A block a player broke drops from its table blocks/<id> as item entities at its place; a noLootTable block has none. */
    public static void dropBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.getBlock().properties().hasLootTable()) return;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        for (ItemStack stack : roll(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()), level.getRandom())) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }
}
