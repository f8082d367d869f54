/*
 * Describes a sect mission: its path, text, realm, target, reward, kind and delivery item. The
 * explicit canonical constructor checks bounds, so every way of creating a contract is validated,
 * including network reads. Contracts can be built from a SectMission constant and written to or
 * read from a buffer in a fixed field order. They can also be matched against an entity by finding
 * the mission whose derived id equals this id.
 */
package com.altarel.eternalcultivation.sect;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** A sect mission identified by a resource id. The constructor rejects ids, paths and values
 *  outside the accepted bounds. */
public record SectContract(
        String id, CultivationPath path, String title, String description, int realm, int target,
        int reward, SectMission.Kind kind, String itemId, boolean repeatable) {
    public SectContract(
            String id, CultivationPath path, String title, String description, int realm,
            int target, int reward, SectMission.Kind kind, String itemId, boolean repeatable) {
        // Called only for validation: a malformed id makes ResourceLocation.parse throw before any
        // field is assigned.
        ResourceLocation.parse(id);
        // Accepted ranges are realm 0 to 10, target and reward 1 to 100000, title up to 256
        // characters and description up to 2048 characters; the UNPLEDGED path is refused.
        if (path == CultivationPath.UNPLEDGED || realm < 0 || realm > 10 || target < 1
                || target > 100000 || reward < 1 || reward > 100000 || title.length() > 256
                || description.length() > 2048) {
            throw new IllegalArgumentException("Invalid sect contract: " + id);
        }
        // Only delivery contracts must carry a parseable item id; for other kinds itemId is stored
        // without checks.
        if (kind == SectMission.Kind.DELIVERY) ResourceLocation.parse(itemId);
        this.id = id;
        this.path = path;
        this.title = title;
        this.description = description;
        this.realm = realm;
        this.target = target;
        this.reward = reward;
        this.kind = kind;
        this.itemId = itemId;
        this.repeatable = repeatable;
    }

    /**
     * The id is the namespace plus the lowercased constant name, so a constant named X_Y becomes
     * eternal_cultivation:x_y, the same form that matches looks for; contracts built here are
     * always repeatable.
     */
    public static SectContract standalone(SectMission mission) {
        return new SectContract(
                "eternal_cultivation:" + mission.name().toLowerCase(Locale.ROOT),
                mission.path, mission.title, mission.description, mission.realm, mission.target,
                mission.reward, mission.kind,
                mission.delivery == null ? "" : BuiltInRegistries.ITEM
                        .getKey(mission.delivery).toString(), true);
    }

    /**
     * Non-delivery kinds return null; delivery kinds look up the item registered under itemId.
     */
    public Item delivery() {
        return kind == SectMission.Kind.DELIVERY
                ? BuiltInRegistries.ITEM
                        .get(ResourceLocation.parse(itemId)) : null;
    }

    /**
     * Only an id equal to one derived from a SectMission constant can match; any other id returns
     * false for every entity.
     */
    public boolean matches(LivingEntity entity) {
        for (SectMission mission : SectMission.values()) {
            if (id.equals("eternal_cultivation:" + mission.name().toLowerCase(Locale.ROOT))) {
                return mission.matches(entity);
            }
        }
        return false;
    }

    public void write(RegistryFriendlyByteBuf buffer) {
        // Field order must mirror read, and the string caps equal the constructor's limits, so any
        // value that can be written can also be read back.
        buffer.writeUtf(id, 256); buffer.writeEnum(path); buffer.writeUtf(this.title, 256);
        buffer.writeUtf(this.description, 2048);
        buffer.writeVarInt(realm); buffer.writeVarInt(target); buffer.writeVarInt(reward);
        buffer.writeEnum(kind); buffer.writeUtf(itemId, 256); buffer.writeBoolean(repeatable);
    }

    public static SectContract read(RegistryFriendlyByteBuf buffer) {
        // Reading goes through the validating constructor, so a bad id or out-of-range numbers in
        // the buffer throw instead of yielding a contract.
        return new SectContract(
                buffer.readUtf(256), buffer.readEnum(CultivationPath.class), buffer.readUtf(256),
                buffer.readUtf(2048), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readEnum(SectMission.Kind.class), buffer.readUtf(256), buffer.readBoolean());
    }
}
