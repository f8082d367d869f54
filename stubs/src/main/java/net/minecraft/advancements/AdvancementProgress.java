// Stand-in for Minecraft's AdvancementProgress (net.minecraft.advancements): which criteria of one advancement are done.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress implements Comparable<AdvancementProgress> {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public void update(AdvancementRequirements newRequirements) {
        this.requirements = newRequirements;
        criteria.keySet().retainAll(newRequirements.names());
        for (String name : newRequirements.names()) criteria.computeIfAbsent(name, n -> new CriterionProgress());
    }

    public boolean isDone() {
        return requirements.test(this::isCriterionDone);
    }

    public boolean hasProgress() {
        return criteria.values().stream().anyMatch(CriterionProgress::isDone);
    }

    public boolean grantProgress(String name) {
        CriterionProgress progress = criteria.get(name);
        if (progress == null || progress.isDone()) return false;
        progress.grant();
        return true;
    }

    public boolean revokeProgress(String name) {
        CriterionProgress progress = criteria.get(name);
        if (progress == null || !progress.isDone()) return false;
        progress.revoke();
        return true;
    }

    public CriterionProgress getCriterion(String name) {
        return criteria.get(name);
    }

    private boolean isCriterionDone(String name) {
        CriterionProgress progress = criteria.get(name);
        return progress != null && progress.isDone();
    }

    public float getPercent() {
        return requirements.isEmpty() ? 0.0F : (float) requirements.count(this::isCriterionDone) / requirements.size();
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        criteria.forEach((name, progress) -> { if (!progress.isDone()) remaining.add(name); });
        return remaining;
    }

    public Iterable<String> getCompletedCriteria() {
        List<String> completed = new ArrayList<>();
        criteria.forEach((name, progress) -> { if (progress.isDone()) completed.add(name); });
        return completed;
    }

    /**
     * Orders by completed share of requirement groups, whereas Minecraft orders progress by the
     * earliest date a criterion was obtained.
     */
    @Override
    public int compareTo(AdvancementProgress other) {
        return Float.compare(getPercent(), other.getPercent());
    }

    @Override
    public String toString() {
        return "AdvancementProgress{criteria=" + criteria.keySet() + ", done=" + isDone() + "}";
    }
}
