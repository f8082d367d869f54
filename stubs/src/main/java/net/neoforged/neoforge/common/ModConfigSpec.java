// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common): a small working config spec with typed values and a plain TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, List<String>> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, List<String>> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public List<ConfigValue<?>> getValues() { return values; }
    public Path getFile() { return file; }

    @Override
    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public void load(Path file) {
        this.file = file;
        if (file == null || !Files.exists(file)) {
            save();
            return;
        }
        try {
            Map<String, String> raw = new LinkedHashMap<>();
            String section = "";
            // This reads one key per line, but NeoForge parses full TOML through NightConfig, so a
            // multi-line array or inline table that it accepts is not understood here.
            for (String line : Files.readAllLines(file)) {
                String t = line.strip();
                if (t.isEmpty() || t.startsWith("#")) continue;
                if (t.startsWith("[") && t.endsWith("]")) {
                    section = t.substring(1, t.length() - 1).strip();
                    continue;
                }
                int eq = t.indexOf('=');
                if (eq < 0) continue;
                String key = t.substring(0, eq).strip();
                raw.put(section.isEmpty() ? key : section + "." + key, t.substring(eq + 1).strip());
            }
            boolean corrected = false;
            for (ConfigValue<?> value : values) {
                String text = raw.get(String.join(".", value.path));
                if (text != null) {
                    value.readText(text);
                } else {
                    value.resetToDefault();
                    corrected = true;
                }
            }
            // Only missing keys trigger a rewrite here; a present but invalid entry falls back to
            // its default in memory yet stays in the file, where NeoForge would correct and save
            // it.
            if (corrected) save();
        } catch (IOException e) {
            throw new RuntimeException("Failed to read config " + file, e);
        }
    }

    @Override
    public void save() {
        if (file == null) return;
        Map<String, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
        bySection.put("", new ArrayList<>());
        for (ConfigValue<?> value : values) {
            String sec = String.join(".", value.path.subList(0, value.path.size() - 1));
            bySection.computeIfAbsent(sec, k -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<ConfigValue<?>>> section : bySection.entrySet()) {
            if (!section.getKey().isEmpty()) {
                out.append('\n');
                for (String c : sectionComments.getOrDefault(section.getKey(), List.of())) out.append("# ").append(c).append('\n');
                out.append('[').append(section.getKey()).append("]\n");
            }
            for (ConfigValue<?> value : section.getValue()) {
                // Only the builder's comment lines are written; NeoForge also adds range or
                // allowed-value lines for ranged and enum values.
                for (String c : value.comment) out.append("# ").append(c).append('\n');
                out.append(value.path.get(value.path.size() - 1)).append(" = ").append(value.writeText()).append('\n');
            }
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new RuntimeException("Failed to write config " + file, e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final Map<String, List<String>> sectionComments = new LinkedHashMap<>();
        private List<String> pendingComment = List.of();

        public Builder comment(String comment) { return comment(new String[] {comment}); }

        public Builder comment(String... comment) {
            pendingComment = List.of(comment);
            return this;
        }

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            if (!pendingComment.isEmpty()) sectionComments.put(String.join(".", path), pendingComment);
            pendingComment = List.of();
            return this;
        }

        public Builder push(List<String> names) {
            return push(String.join(".", names));
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " elements remain");
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Arrays.asList(name.split("\\.")));
            value.path = Collections.unmodifiableList(full);
            value.comment = pendingComment;
            pendingComment = List.of();
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(name, new ConfigValue<>(defaultValue, validator));
        }

        public <T> ConfigValue<T> define(String name, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(name, new ConfigValue<>(defaultSupplier.get(), validator));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<>(defaultValue,
                    v -> v instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        List<String> path = List.of();
        List<String> comment = List.of();
        ModConfigSpec spec;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }
        /**
         * Before any load this returns the default, while NeoForge throws if a value is read
         * before its config is loaded.
         */
        @Override public T get() { return value; }
        public T getRaw() { return value; }
        public ModConfigSpec getSpec() { return spec; }

        /** Stores the value in memory; call save() to write it. Invalid values are corrected to the default on the next load. */
        public void set(T value) {
            this.value = value;
        }

        public boolean isValid(Object value) { return validator.test(value); }

        void resetToDefault() { value = defaultValue; }

        /** Writes the whole spec this value belongs to. */
        public void save() {
            if (spec != null) spec.save();
        }

        /**
         * Empty because get() reads the field directly with no cache; NeoForge's version drops a
         * cached value.
         */
        public void clearCache() {
        }

        String writeText() {
            return value instanceof String s ? quote(s) : value instanceof List<?> l ? listText(l) : String.valueOf(value);
        }

        @SuppressWarnings("unchecked")
        void readText(String text) {
            Object parsed = parse(text);
            if (defaultValue instanceof Integer && parsed instanceof Number n) parsed = n.intValue();
            if (defaultValue instanceof Long && parsed instanceof Number n) parsed = n.longValue();
            if (defaultValue instanceof Double && parsed instanceof Number n) parsed = n.doubleValue();
            value = validator.test(parsed) ? (T) parsed : defaultValue;
        }

        static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

        static String listText(List<?> l) {
            List<String> parts = new ArrayList<>();
            for (Object o : l) parts.add(o instanceof String s ? quote(s) : String.valueOf(o));
            return "[" + String.join(", ", parts) + "]";
        }

        static Object parse(String text) {
            String t = text.strip();
            if (t.startsWith("\"") && t.endsWith("\"") && t.length() >= 2)
                return t.substring(1, t.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            if (t.equals("true") || t.equals("false")) return Boolean.parseBoolean(t);
            if (t.startsWith("[") && t.endsWith("]")) {
                List<Object> list = new ArrayList<>();
                String inner = t.substring(1, t.length() - 1).strip();
                if (!inner.isEmpty()) for (String part : inner.split(",")) list.add(parse(part));
                return list;
            }
            try {
                if (t.matches("[-+]?\\d+")) return Long.parseLong(t);
                return Double.parseDouble(t);
            } catch (NumberFormatException e) {
                return t;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, v -> v instanceof Boolean); }
        public boolean getAsBoolean() { return get(); }
        public boolean isTrue() { return get(); }
        public boolean isFalse() { return !get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }
        public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, v -> v instanceof Long l && l >= min && l <= max);
        }
        public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }
        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(T defaultValue) {
            super(defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v));
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Override
        String writeText() { return quote(get().name()); }

        @Override
        void readText(String text) {
            Object parsed = parse(text);
            for (T constant : enumClass.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(String.valueOf(parsed))) {
                    set(constant);
                    return;
                }
            }
            set(getDefault());
        }
    }
}
