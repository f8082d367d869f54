/*
 * Keeps a persistent per-player record of exact Source Stone balances and up to five income
 * plants, stored in the overworld's data storage. Income is not ticked. `settle` turns elapsed
 * game ticks into stones when a caller asks, at plant rates per 24000-tick day, and keeps the
 * remainder in `fraction` so no partial income is lost. `accelerate`, `addPlant` and `removePlant`
 * settle first, so past time is paid at the old rate. Every change calls `setDirty` to get saved,
 * and `load` clamps stored values and drops invalid, duplicate or excess plants.
 */
package com.altarel.eternalcultivation.source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Exact Source Stone balances and plant income per player; settlement happens on demand and is capped. */
public final class SourceLedger extends SavedData {
    public static final int LIMIT = 1_000_000_000;
    public static final int DAY = 24_000;
    /**
     * Stones per day for each plant tier, where tier t uses index t-1.
     */
    public static final int[] RATES = {1, 3, 9, 18, 36, 81, 162, 324, 729, 1_458};
    public record Plant(BlockPos pos, int tier) {}

    public static final class Account {
        public int balance, fraction;
        public long lastTick;
        public final List<Plant> plants = new ArrayList<>();
        public int rate() {
            // A tier outside 1..10 would throw here. `addPlant`, `accelerate` and `load` keep
            // tiers in range.
            return plants.stream().mapToInt(p -> RATES[p.tier() - 1]).sum();
        }
    }

    private final Map<UUID, Account> accounts = new HashMap<>();

    public static SourceLedger get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SourceLedger::new, SourceLedger::load), "eternal_source_stones");
    }

    public Account account(UUID owner, long now) {
        // A new account starts its clock at `now`, so it earns nothing for earlier time.
        return accounts.computeIfAbsent(owner, id -> {
            Account a = new Account();
            a.lastTick = now;
            setDirty();
            return a;
        });
    }

    public Collection<Account> accounts() { return Collections.unmodifiableCollection(accounts.values()); }

    /**
     * Scans every account and returns the first match. `addPlant` and `load` keep each position in
     * at most one account.
     */
    public Optional<UUID> ownerAt(BlockPos pos) {
        return accounts.entrySet().stream().filter(e -> e.getValue().plants.stream().anyMatch(p -> p.pos.equals(pos)))
                .map(Map.Entry::getKey).findFirst();
    }

    public void settle(Account a, long now) {
        // If the clock is earlier than `lastTick`, the clock is reset without paying anything, so
        // later settlements count only from the new point.
        if (now <= a.lastTick) {
            if (now < a.lastTick) { a.lastTick = now; setDirty(); }
            return;
        }
        // The cap bounds the multiplication: 24e12 ticks times the largest possible rate, 5 × 1458
        // = 7290, is about 1.75e17, which is well inside a long.
        long elapsed = Math.min(now - a.lastTick, 24_000_000_000_000L);
        long numerator = elapsed * a.rate() + a.fraction;
        // For example, at rate 4 (tiers 1 and 2), 10000 elapsed ticks with fraction 0 give
        // numerator 40000, so balance goes up by 1 and fraction becomes 16000. Capping at `LIMIT`
        // still keeps the fraction.
        a.balance = (int) Math.min((long) LIMIT, a.balance + numerator / DAY);
        a.fraction = (int) (numerator % DAY);
        a.lastTick = now;
        setDirty();
    }

    public boolean credit(Account a, int value) {
        // Compares against `LIMIT - balance` so that the check itself cannot overflow an int.
        if (value < 0 || value > LIMIT - a.balance) return false;
        a.balance += value;
        setDirty();
        return true;
    }

    public boolean debit(Account a, int value) {
        if (value < 0 || value > a.balance) return false;
        a.balance -= value;
        setDirty();
        return true;
    }

    /** Credits extraTicks worth of the plant's production at once, capped at LIMIT. */
    public boolean accelerate(BlockPos pos, int tier, int extraTicks, long now) {
        // Refuses non-positive ticks and tiers outside 1..10.
        if (extraTicks <= 0 || tier < 1 || tier > 10) return false;
        Optional<UUID> owner = ownerAt(pos);
        if (owner.isEmpty()) return false;
        Account a = account(owner.get(), now);
        // The caller's tier must match the tier registered for that position.
        if (a.plants.stream().noneMatch(p -> p.pos.equals(pos) && p.tier == tier)) return false;
        settle(a, now);
        // For example, 1200 extra ticks at tier 2 (rate 3) give 3600. That adds no whole stone,
        // but 3600 goes into the fraction.
        long numerator = (long) extraTicks * RATES[tier - 1] + a.fraction;
        a.balance = (int) Math.min((long) LIMIT, a.balance + numerator / DAY);
        a.fraction = (int) (numerator % DAY);
        setDirty();
        return true;
    }

    public boolean addPlant(UUID owner, BlockPos pos, int tier, long now) {
        // A position already owned by any account is refused.
        if (tier < 1 || tier > 10 || ownerAt(pos).isPresent()) return false;
        Account a = account(owner, now);
        // The account is created and settled even when the five-plant limit then refuses the
        // plant.
        settle(a, now);
        if (a.plants.size() >= 5) return false;
        a.plants.add(new Plant(pos.immutable(), tier));
        setDirty();
        return true;
    }

    public boolean removePlant(UUID owner, BlockPos pos, long now) {
        Account a = account(owner, now);
        settle(a, now);
        // Only plants in this owner's account are removed.
        boolean removed = a.plants.removeIf(p -> p.pos.equals(pos));
        if (removed) setDirty();
        return removed;
    }

    public static SourceLedger load(CompoundTag tag, HolderLookup.Provider registries) {
        SourceLedger data = new SourceLedger();
        ListTag rows = tag.getList("Accounts", Tag.TAG_COMPOUND);
        Set<BlockPos> positions = new HashSet<>();
        for (Tag row : rows) {
            // Rows that are not compounds or have no `Owner` are skipped.
            if (!(row instanceof CompoundTag n) || !n.hasUUID("Owner")) continue;
            Account a = new Account();
            a.balance = Math.clamp(n.getInt("Balance"), 0, LIMIT);
            a.fraction = Math.clamp(n.getInt("Fraction"), 0, DAY - 1);
            a.lastTick = Math.max(0L, n.getLong("LastTick"));
            for (Tag plantTag : n.getList("Plants", Tag.TAG_COMPOUND)) {
                if (!(plantTag instanceof CompoundTag p)) continue;
                int tier = p.getInt("Tier");
                BlockPos pos = BlockPos.of(p.getLong("Pos"));
                // `positions` is shared by all rows, so a position claimed by an earlier row is
                // dropped from later ones. Plants beyond five per account are also dropped.
                if (tier >= 1 && tier <= 10 && a.plants.size() < 5 && positions.add(pos)) a.plants.add(new Plant(pos, tier));
            }
            // For a duplicated owner, the first row is kept.
            data.accounts.putIfAbsent(n.getUUID("Owner"), a);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag rows = new ListTag();
        accounts.forEach((id, a) -> {
            CompoundTag n = new CompoundTag();
            n.putUUID("Owner", id);
            n.putInt("Balance", a.balance);
            n.putInt("Fraction", a.fraction);
            n.putLong("LastTick", a.lastTick);
            ListTag plants = new ListTag();
            for (Plant p : a.plants) {
                CompoundTag t = new CompoundTag();
                t.putLong("Pos", p.pos.asLong());
                t.putInt("Tier", p.tier);
                plants.add(t);
            }
            n.put("Plants", plants);
            rows.add(n);
        });
        tag.put("Accounts", rows);
        return tag;
    }
}
