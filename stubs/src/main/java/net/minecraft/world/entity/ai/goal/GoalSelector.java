// Stand-in for Minecraft's GoalSelector (net.minecraft.world.entity.ai.goal): runs goals by priority with flag locks.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(wrapped -> {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                lockedFlags.values().removeIf(w -> w == wrapped);
                return true;
            }
            return false;
        });
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    private boolean usable(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (disabledFlags.contains(flag)) {
                return false;
            }
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != goal && !holder.canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal goal : List.copyOf(availableGoals)) {
            if (goal.isRunning() && (!goal.canContinueToUse() || goalContainsAnyFlags(goal, disabledFlags))) {
                goal.stop();
            }
        }
        lockedFlags.values().removeIf(goal -> !goal.isRunning());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // Goals are tried in priority order, lowest number first, unlike vanilla, which tries them
        // in insertion order.
        sorted.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal goal : sorted) {
            if (!goal.isRunning() && usable(goal) && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal old = lockedFlags.get(flag);
                    if (old != null && old != goal) {
                        old.stop();
                    }
                    lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        tickRunningGoals(true);
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * tickAll is ignored and every running goal ticks, where vanilla ticks only goals that require
     * an update every tick when it is false.
     */
    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal goal : List.copyOf(availableGoals)) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning);
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            enableControlFlag(flag);
        } else {
            disableControlFlag(flag);
        }
    }
}
