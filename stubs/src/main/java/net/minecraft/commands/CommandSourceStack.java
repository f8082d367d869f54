// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): who/where/with what permission a command runs; keeps its feedback.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    /** Feedback shared by a stack and every stack derived from it. */
    private static final class Feedback {
        final List<Component> messages = new ArrayList<>();
        final List<Component> failures = new ArrayList<>();
    }

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    /**
     * Handed unchanged to every stack made by copy, so all derived stacks append to the same
     * lists; Minecraft's stack records no feedback at all.
     */
    private final Feedback feedback;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false, new Feedback());
    }

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, Vec2.ZERO, level, permissionLevel, textName, displayName, server, entity);
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                               String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent,
                               Feedback feedback) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.feedback = feedback;
    }

    private CommandSourceStack copy(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, Entity entity,
                                    boolean silent) {
        return new CommandSourceStack(source, pos, rot, level, permission, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack withSource(CommandSource newSource) {
        return copy(newSource, worldPosition, rotation, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withEntity(Entity newEntity) {
        return copy(source, worldPosition, rotation, level, permissionLevel, newEntity, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return copy(source, pos, rotation, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withRotation(Vec2 rot) {
        return copy(source, worldPosition, rot, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel newLevel) {
        return copy(source, worldPosition, rotation, newLevel, permissionLevel, entity, silent);
    }

    public CommandSourceStack withPermission(int permission) {
        return copy(source, worldPosition, rotation, level, permission, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int permission) {
        return permission <= permissionLevel ? this : withPermission(permission);
    }

    public CommandSourceStack withSuppressedOutput() {
        return copy(source, worldPosition, rotation, level, permissionLevel, entity, true);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() { return permissionLevel; }
    public Vec3 getPosition() { return worldPosition; }
    public Vec2 getRotation() { return rotation; }
    public ServerLevel getLevel() { return level; }
    public String getTextName() { return textName; }
    public Component getDisplayName() { return displayName; }
    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public CommandSource getSource() { return source; }
    public boolean isSilent() { return silent; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    /**
     * broadcastToAdmins is ignored here; in Minecraft a true value also relays the message to
     * online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) return;
        Component text = message.get();
        feedback.messages.add(text);
        if (source.acceptsSuccess()) source.sendSystemMessage(text);
    }

    public void sendFailure(Component message) {
        if (silent) return;
        feedback.failures.add(message);
        feedback.messages.add(message);
        // Sent as given; Minecraft styles a failure red before sending it.
        if (source.acceptsFailure()) source.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (silent) return;
        feedback.messages.add(message);
        source.sendSystemMessage(message);
    }

    /** Every success, failure and system message sent through this stack (and stacks derived from it). */
    public List<Component> getMessages() {
        return Collections.unmodifiableList(feedback.messages);
    }

    public List<Component> getFailures() {
        return Collections.unmodifiableList(feedback.failures);
    }
}
