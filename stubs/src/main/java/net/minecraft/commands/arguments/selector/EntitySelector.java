// Stand-in for Minecraft's EntitySelector (net.minecraft.commands.arguments.selector): a parsed @p/@a/@r/@s/@e, name or UUID target.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = simple("No entity was found");
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = simple("No player was found");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY =
            simple("Only one entity is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            simple("Only one player is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED =
            simple("Only players may be affected by this command, but the provided selector includes entities");
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = simple("Invalid name or UUID");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> new LiteralMessage("Unknown selector type '" + type + "'"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> new LiteralMessage("Unknown option '" + option + "'"));

    private final char kind;
    private final String playerName;
    private final UUID entityUUID;
    private final int limit;
    private final String nameFilter;

    private EntitySelector(char kind, String playerName, UUID entityUUID, int limit, String nameFilter) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.limit = limit;
        this.nameFilter = nameFilter;
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public static EntitySelector parse(StringReader reader, boolean single, boolean playersOnly) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "");
            int typeStart = reader.getCursor();
            char kind = reader.read();
            if ("parse".indexOf(kind) < 0) {
                reader.setCursor(typeStart);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + kind);
            }
            int limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
            String name = null;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                reader.skipWhitespace();
                while (reader.canRead() && reader.peek() != ']') {
                    int optionStart = reader.getCursor();
                    String option = reader.readUnquotedString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    // Only limit and name are understood; every other option Minecraft accepts,
                    // such as type, distance, tag or sort, fails as unknown here.
                    switch (option) {
                        // Any integer is taken here, while Minecraft rejects a limit below 1.
                        case "limit" -> limit = reader.readInt();
                        case "name" -> name = reader.readString();
                        default -> {
                            reader.setCursor(optionStart);
                            throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
                        }
                    }
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') {
                        reader.skip();
                        reader.skipWhitespace();
                    }
                }
                reader.expect(']');
            }
            return new EntitySelector(kind, null, null, limit, name);
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty() || text.length() > 16 && text.chars().filter(c -> c == '-').count() != 4) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        try {
            if (text.chars().filter(c -> c == '-').count() == 4) {
                return new EntitySelector('u', null, UUID.fromString(text), 1, null);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return new EntitySelector('n', text, null, 1, null);
    }

    public int getMaxResults() { return limit; }
    public boolean includesEntities() { return kind == 'e' || kind == 'u' || kind == 's'; }
    public boolean isSelfSelector() { return kind == 's'; }

    /**
     * No permission check is made; Minecraft throws when @-selectors are used by a source below
     * permission level 2.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case 's' -> {
                if (source.getEntity() != null) found.add(source.getEntity());
            }
            case 'n' -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(playerName);
                if (player != null) found.add(player);
            }
            case 'u' -> {
                ServerPlayer player = server.getPlayerList().getPlayer(entityUUID);
                if (player != null) {
                    found.add(player);
                } else {
                    for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                        Entity entity = level.getEntity(entityUUID);
                        if (entity != null) {
                            found.add(entity);
                            break;
                        }
                    }
                }
            }
            case 'e' -> {
                for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                    for (Entity entity : level.getAllEntities()) if (entity.isAlive()) found.add(entity);
                }
            }
            default -> found.addAll(server.getPlayerList().getPlayers());
        }
        if (nameFilter != null) found.removeIf(e -> !nameFilter.equals(e.getName().getString()));
        Vec3 origin = source.getPosition();
        switch (kind) {
            case 'p' -> found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(origin)));
            case 'r' -> java.util.Collections.shuffle(found, ThreadLocalRandom.current());
            default -> { }
        }
        return found.size() > limit ? found.subList(0, limit) : found;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw ERROR_NOT_SINGLE_ENTITY.create();
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw NO_PLAYERS_FOUND.create();
        return found.get(0);
    }
}
